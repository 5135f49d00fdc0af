/*
 * Swaps app icons for those of the icon pack named in the preferences, falling back to the
 * caller's original icon. Each lookup reads the preference and calls `load` when the pack differs
 * from `loadedPack`; `load` then rebuilds `packResources` and a package-to-drawable map from the
 * pack's appfilter. The two `getDrawable` overloads share `getIconResId`, which yields 0 for "no
 * icon", so they can return a URI or a drawable from the same table. One shared instance holds
 * this cache for the whole app.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.galtanex.drawerapp.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Icons of apps from the icon pack chosen in pref_iconpack (stored by package name). A pack maps
 * components to drawables in its appfilter.xml (res/xml or assets), as launcher icon packs do.
 * An app the pack has no icon for keeps its original icon.
 */
public class IconPackManager {

    /**
     * Created by the first `getInstance` call; contexts passed in later calls are ignored.
     */
    private static IconPackManager iconPackManager;

    private Context mContext;
    /**
     * Package name of the pack the map was built for; null until the first lookup, so that lookup
     * always loads.
     */
    private String loadedPack;
    /**
     * Null when the pack could not be opened, which makes every lookup return 0.
     */
    private Resources packResources;
    /**
     * Package name of an app to the drawable name the pack gives it.
     */
    private final Map<String, String> packageDrawables = new HashMap<>();

    private IconPackManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static IconPackManager getInstance(Context context) {
        if (iconPackManager == null) {
            iconPackManager = new IconPackManager(context);
        }
        return iconPackManager;
    }

    /**
     * The resource URI of the pack's icon for pkg, or original.
     */
    public Uri getDrawable(String pkg, Uri original) {
        int resId = getIconResId(pkg);
        return resId == 0 ? original : Uri.parse("android.resource://" + loadedPack + "/" + resId);
    }

    /**
     * The pack's icon for pkg, or original as a drawable.
     */
    public Drawable getDrawable(String pkg, Bitmap original) {
        int resId = getIconResId(pkg);
        if (resId != 0) {
            try {
                return packResources.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
                Log.d("IconPackManager", "[ICONPACK] missing drawable for " + pkg);
            }
        }
        return new BitmapDrawable(mContext.getResources(), original);
    }

    private int getIconResId(String pkg) {
        // When no pack is chosen, the value is the system default label; `load` then opens it as a
        // package name, and if none is found, no icon is replaced.
        String pack = DataStoreUtil.getValue(mContext.getString(R.string.pref_iconpack), mContext.getString(R.string.system_default_label));
        if (!pack.equals(loadedPack)) {
            load(pack);
        }
        String drawableName = packageDrawables.get(pkg);
        if (packResources == null || drawableName == null) {
            return 0;
        }
        // Gives 0 when the pack lacks a drawable of that name, which callers treat as "no icon".
        return packResources.getIdentifier(drawableName, "drawable", loadedPack);
    }

    private void load(String pack) {
        // `loadedPack` is set before loading can fail, so a missing pack is not retried on each
        // lookup, only after the preference changes.
        loadedPack = pack;
        packResources = null;
        packageDrawables.clear();
        try {
            packResources = mContext.getPackageManager().getResourcesForApplication(pack);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("IconPackManager", "[ICONPACK] not installed: " + pack);
            return;
        }
        try {
            XmlPullParser parser;
            InputStream stream = null;
            // A compiled `res/xml/appfilter` is preferred; `assets/appfilter.xml` is read only
            // when it is absent.
            int xmlId = packResources.getIdentifier("appfilter", "xml", pack);
            if (xmlId != 0) {
                parser = packResources.getXml(xmlId);
            } else {
                stream = packResources.getAssets().open("appfilter.xml");
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(stream, "utf-8");
            }
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    String pkg = packageOf(component);
                    // The first item per package wins; a second activity of the same app does not
                    // overwrite it.
                    if (pkg != null && drawable != null && !packageDrawables.containsKey(pkg)) {
                        packageDrawables.put(pkg, drawable);
                    }
                }
            }
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // Entries parsed before the failure stay in the map and are still used.
            Log.d("IconPackManager", "[ICONPACK] no appfilter in " + pack + ": " + e);
        }
    }

    /**
     * "ComponentInfo{com.app/com.app.Main}" gives "com.app".
     */
    private static String packageOf(String component) {
        if (component == null) {
            return null;
        }
        int start = component.indexOf('{');
        int slash = component.indexOf('/');
        // Input without '{', or with no '/' after it, gives null, and that item is skipped.
        return start >= 0 && slash > start ? component.substring(start + 1, slash) : null;
    }
}
