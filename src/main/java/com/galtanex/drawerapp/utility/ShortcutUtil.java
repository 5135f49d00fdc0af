/*
 * Turns a stored JSON record into an ActionEntity for a launcher shortcut: the record's
 * action_item field holds a Base64-encoded, marshalled Bundle of shortcut extras, which is rebuilt
 * into an Intent and read for the launch intent, name and icon. getInstance must be called first,
 * since it stores the Context every later call uses.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutUtil {
    /**
     * Static and overwritten on every getInstance call, so getShortcutEntity uses the Context
     * passed most recently.
     */
    private static Context mContext;
    private static ShortcutUtil shortcutUtil;

    public static ShortcutUtil getInstance(Context context) {
        mContext = context;

        if (shortcutUtil == null) {
            shortcutUtil = new ShortcutUtil();
        }
        return shortcutUtil;
    }


    public ActionEntity getShortcutEntity(String actionItemJsonString) {
        String action_item = "";
        Intent data = new Intent();
        try {
            JSONObject object = new JSONObject(actionItemJsonString);
            // A parse failure is only printed; decoding then proceeds with the initial value of
            // action_item.
            action_item = object.getString("action_item");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] dataByte = Base64.decode(action_item, Base64.DEFAULT);
        Bundle mBundle = new Bundle();
        Parcel tempParcel = Parcel.obtain();
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // the Bundle is read; the Parcel goes back to its pool after the Bundle is copied into the
        // Intent.
        tempParcel.unmarshall(dataByte, 0, dataByte.length);
        tempParcel.setDataPosition(0);
        mBundle.readFromParcel(tempParcel);
        data.putExtras(mBundle);
        tempParcel.recycle();

        ActionEntity entity = new ActionEntity();
        entity.setType(TypeEnum.SHORTCUT);

        final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The package name comes from the first activity that resolves the launch intent and stays
        // unset when none does.
        List<ResolveInfo> intentResolveList = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (intentResolveList != null && intentResolveList.size() > 0) {
            entity.setPackageName(intentResolveList.get(0).activityInfo.applicationInfo.packageName);
        }

        System.out.println(intent + "::::action_");
        System.out.println(intent.toUri(0) + "::::action_");
        entity.setName(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        final Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The launch intent is kept in its URI string form as the entity's action.
        entity.setAction(intent.toUri(0));
        Drawable icon = null;
        // Icon order: the bitmap extra, else a ShortcutIconResource looked up by its full resource
        // name in the owning app's resources, with any failure there logged; the default activity
        // icon is used when neither gives an icon.
        if (bitmap != null) {
            icon = new BitmapDrawable(mContext.getResources(), bitmap);
        } else { // no bitmap, try the icon resource instead
            final Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                try {
                    final Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
                    final PackageManager packageManager = mContext.getPackageManager();
                    Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
                    final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                    icon = resources.getDrawable(id);
                } catch (Exception e) {
                    Log.w("shortcut icon", "Could not load shortcut icon: " + extra);
                }
            }
        }
        entity.setIcon(icon == null ? mContext.getPackageManager().getDefaultActivityIcon() : icon);

        return entity;
    }
}
