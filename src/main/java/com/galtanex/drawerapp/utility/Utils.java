/*
 * Static helpers for the drawer app cover unit conversion, theming, icon and letter-tile
 * drawables, notifications and alarms, dialogs and snackbars, accessibility and usage-access
 * checks, loading tag elements as entities, ad placement in lists, swipe-to-dismiss wiring, and a
 * usage counter mirrored to a file in external storage. Most methods take a Context and read
 * preferences through DataStoreUtil, so their results depend on stored values such as the chosen
 * theme, icon pack and trial flag. The shared state is a handful of static fields: a cached
 * package name that prefixes the broadcast actions built here, and SWIPE_SERVICE_CONTEXT, which
 * startOverlayModeService reads to choose between starting the overlay service and signalling the
 * running one. The usage counter moves from updateUsageCounts to writeExpiryScenario, and
 * readExpiryScenario copies the file back into preferences. Ad support pairs randomAdIndex with
 * putAdPlaceholders, and the swipe callback keeps ad rows from being swiped.
 */
package com.galtanex.drawerapp.utility;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SwipeOpenActivity;
import com.galtanex.drawerapp.activity.WidgetActivity;
import com.galtanex.drawerapp.adapter.DropZoneAdapter;
import com.galtanex.drawerapp.adapter.MainAppContactAdapter;
import com.galtanex.drawerapp.adapter.ProProductAdapter;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEmail;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.ProProductEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.viewManager.SpacesItemDecoration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	public static SwipeOpenActivity SWIPE_ACTIVITY;
	/**
	 * Read by startOverlayModeService. When it is null, a fresh-start intent goes to
	 * SwipeWindowService. When it is set, the running overlay is signalled instead. Nothing in
	 * this class assigns it.
	 */
	public static Context SWIPE_SERVICE_CONTEXT;
	public static Context HOTSPOT_ACTIVITY;
	/**
	 * Cache for getPackageName. It is filled on the first call and reused after that. The
	 * FRESH_START, START_OVERLAY and RESTART actions built here are prefixed with it.
	 */
	public static String packageName;
	public static boolean disable_service_restart = false;
	public static long millis;
	/**
	 * Hidden file in the external storage root that writeExpiryScenario writes and
	 * readExpiryScenario reads back. It holds the usage count on its first line and the expiry
	 * start time on its second.
	 */
	private static final String FILE_NAME = ".ime564-id";

	public static int getToolbarHeight(Context context) {
		final int[] abSzAttr = new int[] { R.attr.actionBarSize };
		// Resolves actionBarSize from the current theme. getDimension returns pixels and falls
		// back to 0 when the attribute has no value. The TypedArray is recycled before returning
		// because styled arrays are pooled.
		TypedArray a = context.getTheme().obtainStyledAttributes(abSzAttr);
		int toolbarHeight = (int) a.getDimension(0, 0.0f);
		a.recycle();
		return toolbarHeight;
	}

	public static int getTabsHeight(Context context) {
		// Returns the same theme value as getToolbarHeight, so the two heights always match.
		return getToolbarHeight(context); // both are same height
	}

    /** Draws any drawable (bitmap, adaptive, vector) into a bitmap of its own size. */
    public static Bitmap toBitmap(Drawable drawable) {
        // The intrinsic width and height must both be positive, because createBitmap rejects zero
        // or negative sizes. Drawables with no intrinsic size, such as plain colors, report -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // The bounds must match the bitmap; otherwise the drawable paints at its old bounds and
        // can end up clipped or offset.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static InputStream getPhotoStream(Uri uri, Context context) {
        InputStream photo_stream = null;
        try {
            // Opens the content through an asset file descriptor in read mode. On IOException the
            // method returns null, so callers must check for it.
            photo_stream = context.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();

        } catch (IOException e) {
        }
        return photo_stream;
    }

    public static void launchAppOnStore(Context context, String packageName){
        // Always opens the web store page. redirectToPlayStorePage uses this as its fallback when
        // no app handles the market scheme.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
        // NEW_TASK lets a non-Activity context, such as a service, start the activity.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    public static HashMap<String,String> jsonToMap(String json) throws JSONException {
        HashMap<String,String> retMap = new HashMap<String,String>();

        // Malformed JSON throws JSONException here, before anything is added to the map.
        JSONObject jsonObject = new JSONObject(json);
        Iterator<?> keys = jsonObject.keys();

        while(keys.hasNext( )) {
            String key = (String)keys.next();
            // getString turns each value into text, so the number 5 becomes "5" and a nested
            // object becomes its JSON text.
            String value = jsonObject.getString(key);
            retMap.put(key, value);
        }
        return retMap;
    }

	public static int DPToPixels(Context context, int dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
		// 7.5 + 0.5 = 8 px.
		return (int) (dpValue * scale + 0.5f);
	}
    public static float SPToPixels(Context context, int spValue){
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting. The result is returned as an
        // unrounded float.
        return (spValue * scale);
    }
	public static int PixelToDP(Context context, int pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Subtracts 0.5 and then truncates: 8 px at density 1.5 gives 7.5 / 1.5 = 5 dp.
		return (int) ((pxValue - 0.5f)/scale);
	}
    /**
     * The optional flag chooses one of three actions. With no argument the service is only
     * started. true only stops the running instance. false stops it if it is running and then
     * starts it again. getInstance() is checked for null because there may be no running instance
     * to stop.
     */
    public static void restartHotSpotService(Context context, boolean... fresh_start){
        if(fresh_start.length == 0){
            Intent swipeIntent = new Intent(context, SwipeWindowService.class);
            context.startService(swipeIntent);
        }
        else{
            if(fresh_start[0]){
                if(SwipeWindowService.getInstance() != null){
                    SwipeWindowService.getInstance().stopSelf();
                }
            }
            else{
                if(!fresh_start[0]){
                    if(SwipeWindowService.getInstance() != null){
                        SwipeWindowService.getInstance().stopSelf();
                    }
                    Intent swipeIntent = new Intent(context, SwipeWindowService.class);
                    context.startService(swipeIntent);
                }
            }
        }
    }

    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        // The parent of the cache directory is the app's data directory. Every entry in it except
        // lib is removed, including the cache itself.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Deletes children before the directory, because File.delete only removes empty directories.
     * It returns false at the first child that fails and leaves the rest in place. A plain file is
     * deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    public static void startOverlayModeService(Context context, boolean withTutorial, boolean withProFeatureAlert){
        System.out.println(SwipeWindowService.getInstance());
        System.out.println(SWIPE_SERVICE_CONTEXT == null);
        // With no service context recorded, the service is started with the FRESH_START action and
        // both flags as extras, and the tutorial and alert are left to it.
        if(SWIPE_SERVICE_CONTEXT == null){
            Intent intent = new Intent(context, SwipeWindowService.class);
            intent.putExtra("WITH_TUTORIAL", withTutorial);
            intent.putExtra("WITH_PROFEATURE_ALERT", withProFeatureAlert);
            intent.setAction(getPackageName(context) + ".FRESH_START");
            context.startService(intent);
        }
        else{
            // Otherwise the overlay is already running. HelperService is started only when its
            // static context is null, which is the check used here for whether it runs.
            if(HelperService.mContext == null){
                Log.d("UTILS", "[HelperService] not running");
                Intent helperService = new Intent(context, HelperService.class);
                context.startService(helperService);
            }
            else{
                Log.d("UTILS", "[HelperService] already running");
            }
            // The hand animation plays only when a tutorial was requested and the hotspot
            // preference, which defaults to true, is on. For example, withTutorial true with the
            // hotspot off falls through to the broadcast.
            boolean playAnimation = (withTutorial && DataStoreUtil.getValue(context.getString(R.string.hotspot_enable),true));
            if(playAnimation){
                SwipeWindowService.getInstance().playHandAnimation(true, withProFeatureAlert);
            }
            else{
                // In this branch playAnimation is always false, so WITH_TUTORIAL always goes out
                // as false. Only the pro alert flag carries the caller's choice.
                Intent intent = new Intent(getPackageName(context)+ ".START_OVERLAY");
                intent.putExtra("WITH_TUTORIAL", playAnimation);
                intent.putExtra("WITH_PROFEATURE_ALERT", withProFeatureAlert);
                context.sendBroadcast(intent);
            }
        }
    }

    public static int calculateHotspotWidth(Context context, int thickness){
        // The width is the minimum thickness in pixels plus one tenth of it (integer division) for
        // each of thickness + 1 steps. If the minimum converts to 20 px, thickness 2 gives 20 + 2
        // * 3 = 26 px and thickness 0 gives 22 px.
        return DPToPixels(context, context.getResources().getInteger(R.integer.minimum_hotspot_thickness))+((DPToPixels(context, context.getResources().getInteger(R.integer.minimum_hotspot_thickness)))/10)*(thickness+1);
    }

    public static float calculateHotspotAlpha(int transparency){
        // Maps a tenths scale to an alpha value: 7 gives 0.7f.
        return ((float)transparency/10);
    }
    /**
     * initializing theming for every view
     */
    public static String[] initTheme(Context context, boolean withActionBar){
        // The theme and color scheme come from preferences and default to the light theme and the
        // default scheme.
        String theme = DataStoreUtil.getValue(context.getString(R.string.select_theme),context.getString(R.string.light_theme));
        String colorScheme = DataStoreUtil.getValue(context.getString(R.string.color_scheme),context.getString(R.string.default_theme));
        int index = 0;

        // The index into each theme array is built from two parts: +1 for the light theme and +2
        // for the action bar variant. That gives dark without a bar 0, light without a bar 1, dark
        // with a bar 2 and light with a bar 3. Each ConstantUtils array therefore needs four
        // entries in that order.
        if(theme.equals(context.getString(R.string.light_theme))) index = 1;
        if(withActionBar) index += 2;
        // A scheme that matches none of the labels leaves the context's theme unchanged, but the
        // stored names are still returned. setTheme must run before the caller inflates its layout
        // for the theme to take effect.
        if(colorScheme.equals(context.getString(R.string.default_theme)))
            context.setTheme(ConstantUtils.THEME_DEFAULT[index]);
        else if(colorScheme.equals(context.getString(R.string.brown_blue_grey))){
            context.setTheme(ConstantUtils.THEME_SCHEME_ONE[index]);
        }
        else if(colorScheme.equals(context.getString(R.string.teal_blue_grey))){
            context.setTheme(ConstantUtils.THEME_SCHEME_THREE[index]);
        }
        else if(colorScheme.equals(context.getString(R.string.indigo_blue))){
            context.setTheme(ConstantUtils.THEME_SCHEME_FOUR[index]);
        }
        else if(colorScheme.equals(context.getString(R.string.orange_orange))){
            context.setTheme(ConstantUtils.THEME_SCHEME_TWO[index]);
        }
        else if(colorScheme.equals(context.getString(R.string.light_orange))){
            context.setTheme(ConstantUtils.THEME_SCHEME_FIVE[index]);
        }
        // Returns the raw preference values as [theme, colorScheme], not the style resources that
        // were applied.
        return new String[]{theme,colorScheme};
    }

    /**
     * Overload that takes resource ids and resolves the ticker and title strings itself. sticky
     * sets the ongoing flag, which keeps the notification from being swiped away.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, int ticker, int icon, int title, String content, boolean sticky){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(context.getString(ticker))
                .setSmallIcon(icon)
                .setContentTitle(context.getString(title))
                .setContentText(content)
                .setOngoing(sticky);


        // The accent color is set only on Lollipop and later, where notifications support it.
        if(SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(ConstantUtils.notificationColor);
        return builder;
    }
    /**
     * Builds the same notification as the resource overload but from literal strings;
     * showNotification calls this one.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String ticker, int icon, String title, String content, boolean sticky){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(sticky);

        if(SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(ConstantUtils.notificationColor);
        return builder;
    }

	public static void doHapticFeedback(Vibrator v, boolean vibrate){
		// Vibrates for 20 ms, but only when the device has a vibrator and the caller's setting
		// allows it.
		if(v.hasVibrator() && vibrate) v.vibrate(20);
	}

    public static boolean isAppEntity(BaseEntity entity){
        return (entity.getType().equals(TypeEnum.APP));
    }

    public static boolean isContactEntity(BaseEntity entity){
        return (entity.getType().equals(TypeEnum.CONTACT));
    }

    public static boolean isShortcutEntity(BaseEntity entity){
        return (entity.getType().equals(TypeEnum.SHORTCUT));
    }

    public static boolean isWidgetEntity(BaseEntity entity){
        return (entity.getType().equals(TypeEnum.WIDGET));
    }

    public static long getEntityId(BaseEntity entity){
        // An app maps to its database row id, looked up by package name. A contact maps to its
        // _id. Every other type maps to 0.
        return isAppEntity(entity)?DBUtil.getAppDO(((AppEntity)entity).getPackageName()).getId():isContactEntity(entity)?((ContactEntity)entity).get_id():0;
    }
    public static Drawable getAppImageDefaultIconResource(String packageName, Context context) {

        Drawable appIcon = null;
        try {
            // Returns the system icon for the package, or null when the package is not installed.
            appIcon = context.getPackageManager().getApplicationIcon(packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }
    /**
     * Builds an android.resource URI from the owning package and an icon resource id. For app
     * entities the id comes from the installed ApplicationInfo; for other entities it comes from
     * the entity's own icon resource.
     */
    public static Uri getAppImageURI(AppEntity entity, Context context) {
        try {
            int resId = 0;
            if (isAppEntity(entity))
                resId = context.getPackageManager().getApplicationInfo(entity.getPackageName(), 0).icon;
            else resId = entity.getIconResource();
            // A resource id of zero means there is no icon, and the method then returns null.
            if (resId != 0) {
                String iconPackName = DataStoreUtil.getValue(context.getString(R.string.pref_iconpack),context.getString(R.string.system_default_label));
                String localPack = context.getString(R.string.system_default_label);
                // With the system default icon pack the plain resource URI is returned. Otherwise
                // IconPackManager maps it to the chosen pack's icon for that package.
                if (iconPackName.equals(localPack))
                    return Uri.parse("android.resource://"+entity.getPackageName()+"/"+resId);
                else{
                    Uri iconURI = Uri.parse("android.resource://"+entity.getPackageName()+"/"+resId);
                    iconURI = IconPackManager.getInstance(context).getDrawable(entity.getPackageName(), iconURI);
                    return iconURI;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static Drawable getAppImageDrawable(AppEntity entity, Context context){
        try {
            int resId = 0;
            if (isAppEntity(entity))
                resId = context.getPackageManager().getApplicationInfo(entity.getPackageName(), 0).icon;
            else resId = entity.getIconResource();
            if (resId != 0) {
                // Uses the same lookup as getAppImageURI, but decodes the icon from the resource
                // stream into a Drawable.
                Uri iconURI = Uri.parse("android.resource://"+entity.getPackageName()+"/"+resId);
                InputStream inputStream = context.getContentResolver().openInputStream(iconURI);
                Drawable iconDrawable = Drawable.createFromStream(inputStream, iconURI.toString());
                String iconPackName = DataStoreUtil.getValue(context.getString(R.string.pref_iconpack),context.getString(R.string.system_default_label));
                String localPack = context.getString(R.string.system_default_label);

                if (iconPackName.equals(localPack))
                    return iconDrawable;
                else{
                    // The icon pack path requires the decoded drawable to be a BitmapDrawable,
                    // because its bitmap is what gets passed to IconPackManager.
                    iconDrawable = IconPackManager.getInstance(context).getDrawable(entity.getPackageName(), ((BitmapDrawable) iconDrawable).getBitmap());
                    return iconDrawable;
                }
            }
        } catch (FileNotFoundException|PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return null;
    }

    public static Drawable getContextActionImage(Context context, String letter, int color){

        // Builds a 70 dp round tile with a 2 dp border and draws the text in the Material Icons
        // font, so letter may be an icon glyph rather than a letter.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(DPToPixels(context, 70))
                .height(DPToPixels(context, 70))
                .withBorder(DPToPixels(context, 2))
                .useFont(DrawerApplication.MATERIAL_ICONS)
                .endConfig()
                .buildRound(letter, color);

        return drawable;
    }

    public static Drawable getContextSquareActionImage(Context context, String letter, int color){

        // Rounded square variant: 70 dp, no border, a black glyph and a 2 dp corner radius.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(DPToPixels(context, 70))
                .height(DPToPixels(context, 70))
                .useFont(DrawerApplication.MATERIAL_ICONS)
                .textColor(Color.BLACK)
                .endConfig()
                .buildRoundRect(letter, color, DPToPixels(context, 2));
        return drawable;
    }

    public static Drawable getContextSquareActionImage(Context context, String letter, int color, int textColor, int size){

        // The caller chooses the background, the glyph color and the size in dp. The corner radius
        // stays at 5 dp.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(DPToPixels(context, size))
                .height(DPToPixels(context, size))
                .useFont(DrawerApplication.MATERIAL_ICONS)
                .textColor(textColor)
                .endConfig()
                .buildRoundRect(letter, color, DPToPixels(context, 5));
        return drawable;
    }

    public static Drawable getContextActionImage(Context context, String letter, int color, boolean withIcon){

        // Same round tile as the first overload but drawn in the Font Awesome font. The boolean
        // only serves to select this overload.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(DPToPixels(context, 70))
                .height(DPToPixels(context, 70))
                .withBorder(DPToPixels(context, 2))
                .useFont(DrawerApplication.FONT_AWESOME)
                .endConfig()
                .buildRound(letter, color);

        return drawable;
    }

    public static Drawable getContextActionImage(Context context, String letter) {
        // The color comes from pickColor, so the same text always gets the same tile color.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(DPToPixels(context, 70))
                .height(DPToPixels(context, 70))
                .withBorder(DPToPixels(context, 2))
                .useFont(DrawerApplication.MATERIAL_ICONS)
                .endConfig()
                .buildRound(letter, pickColor(letter, context));

        return drawable;
    }
    public static String getTrialExpireMessage(Context context){
        String message = context.getString(R.string.message_trial_expired);
        String proText = "";
        for (String text : context.getResources().getStringArray(R.array.pro_features_p01)){
            // Each feature line gets a <br> prefix, so the result is HTML shaped like
            // message<br>feature1<br>feature2.
            proText += "<br>"+text;
        }
        return message+proText;
    }

    public static void playDefaultNotificationSound(Context context){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Plays the user's default notification sound once through a Ringtone.
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }

    public static void setContextContactImage(ContactEntity contactEntity, final ImageView imageView, Context context){
        final Context fcontext = context;
        // When a contact has a thumbnail, Glide loads it as a 100 dp center-cropped bitmap, and
        // the blank drawable shows until it arrives.
        if(contactEntity.getPhotoThumb() != null){
            Glide.with(context)
                    .load(contactEntity.getPhotoThumb()).asBitmap()
                    .placeholder(R.drawable.blank)
                    .override(Utils.DPToPixels(context, 100), Utils.DPToPixels(context, 100))
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imageView){
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(fcontext.getResources(), resource);
                            // A corner radius of half the larger side turns the square bitmap into
                            // a circle.
                            circularBitmapDrawable.setCornerRadius(Math.max(resource.getWidth(), resource.getHeight()) / 2.0f);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        else{
            try{
                // Without a photo, the contact gets a letter tile that uses the first character of
                // the name and a color derived from the full name.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(DPToPixels(context, 70))
                        .height(DPToPixels(context, 70))
                        .withBorder(DPToPixels(context, 2))
                        .endConfig()
                        .buildRound(contactEntity.getName().substring(0, 1), pickColor(contactEntity.getName(), context));
                imageView.setImageDrawable(drawable);
            }
            catch(Exception e){
                e.printStackTrace();
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(DPToPixels(context, 70))
                        .height(DPToPixels(context, 70))
                        .withBorder(DPToPixels(context, 2))
                        .endConfig()
                        .buildRound(" ", pickColor(contactEntity.getName(), context));
                imageView.setImageDrawable(drawable);
            }
        }
    }
    /**
     * Turns stored tag elements into displayable entities in list order. It dispatches on each
     * element's type to the database or to the contact, action, shortcut or widget helpers. Empty
     * input or a non-positive limit returns an empty list.
     */
    public static List<BaseEntity> getTagEntities(Context context, List<TagElementEntity> tagElementEntityList, int limit) {
        System.out.println("fetching contacts...");
        List<BaseEntity> entities = new ArrayList<BaseEntity>();
        if((tagElementEntityList.size() != 0) && limit > 0){
            int counts = 0;
            for (TagElementEntity tagElement : tagElementEntityList) {
                // counts goes up for every element examined, not for every entity added, so
                // removed elements still use up the limit. With limit 3 and one missing app among
                // the first three, at most two entities come back.
                counts++;
                System.out.println(counts + "Counts");
                if (isAppEntity(tagElement)) {
                    try {
                        //could be null if DB not updated properly
                        AppEntity appEntity = DBUtil.getApp(tagElement.getDataId());
                        entities.add(appEntity);
                    } catch (NullPointerException e) {
                        try {
                            DBUtil.deleteTagElement(tagElement.getId());
                            System.out.println("App not found");
                        } catch (NullPointerException f) {
                            System.out.println("Nothing to delete too");
                        }
                    }
                } else if (isContactEntity(tagElement)) {
                    ContactEntity contactEntity = ContactUtil.getInstance(context).getContact(tagElement.getDataId());
                    // A contact whose name is null is treated as gone from the address book, and
                    // its tag element is removed.
                    if (contactEntity.getName() == null) {
                        DBUtil.deleteTagElement(tagElement.getId());
                        System.out.println("Contact not found");
                    } else {
                        entities.add(contactEntity);
                        System.out.println("Contacts found");
                    }
                }
                else if(isActionEntity(tagElement)){
                    // Actions, shortcuts and widgets are rebuilt from the element's default action
                    // value, with no database check.
                    entities.add(ActionUtil.getInstance(context).getActionEntity(tagElement.getDefaultAction()));
                }
                else if(isShortcutEntity(tagElement)){
                    entities.add(ShortcutUtil.getInstance(context).getShortcutEntity(tagElement.getDefaultAction()));
                }
                else if(isWidgetEntity(tagElement)){
                    entities.add(WidgetUtil.getInstance(context).getWidgetEntity(tagElement.getDefaultAction()));
                }
                if (counts == limit) break;
            }
        }
        return entities;
    }

    public static int updateTags(int tagId, String label, String typeEnum){
        // Reads the stored grid label list, finds the slot that holds tagId, renames it and sets
        // its type, then saves the whole list back. Returns the slot position.
        GridLabelList gridLabelList = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
        int position = gridLabelList.findByTagId(tagId);
        // position is used directly as a list index, so the tag must be present in the stored
        // list.
        gridLabelList.getLabels().get(position).setLabel(label);
        gridLabelList.getLabels().get(position).setType(typeEnum);
        DataStoreUtil.putValue("GRID_LABEL_LIST", gridLabelList);
        return position;
    }

    public static List<TagElementEntity> deleteTags(List<DropZoneItem> items, Context context, int tagId, String label, String typeEnum, DropZoneAdapter adapter){
        // Clears one grid slot. It updates the slot's stored label and type, deletes the tag from
        // the database, and replaces the slot in the adapter's list with an add placeholder keyed
        // by typeEnum + tagId. Returns the tag elements that deleteTag reports.
        int position = updateTags(tagId, label, typeEnum);
        List<TagElementEntity> tags = DBUtil.deleteTag(tagId);
        items.set(position, new DropZoneItem("", context.getString(R.string.mi_add), typeEnum + tagId, tagId, 0));
        // Only the changed slot is redrawn, because its position is known.
        adapter.notifyItemChanged(position);
        return tags;
    }
    public static int pickColor(String key, Context context) {
        TypedArray arr = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        // The hash modulo 38 picks a tile color, so equal keys always get the same color; for
        // example, a key whose hash is 100 takes index 24. getColor returns black for an index the
        // array does not hold.
        int index = Math.abs(key.hashCode()) % 38;
        try{
            return arr.getColor(index, Color.BLACK);
        }
        finally{
            // The finally block recycles the array only after the color has been read, even on the
            // return path.
            arr.recycle();
        }
    }
    public static String getPhoneType(ContactNumber contactNumber, Context context) {
        System.out.println();
        // Asks the platform for the localized label of the number's type. For a custom type, the
        // number's own label is returned.
        return (String)android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), contactNumber.getType(), contactNumber.getLabel());
    }

    public static String getEmailType(ContactEmail contactEmail, Context context){
        // Email counterpart of getPhoneType, resolved the same way from the email's type and
        // label.
        return (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), contactEmail.getType(), contactEmail.getLabel());
    }

    public static boolean isExpired(Context context){
        // Always reports not expired, so callers that branch on trial expiry take the not-expired
        // path.
        return false;
    }

    public static void showFeatureLimitAlert(String title, String message, final Context context){
        try {
            // The positive button opens the pro features flow through ProFeatureUtils. A
            // NoPermissionException from the dialog helper is only logged.
            AlertDialogUtil.showOkCancelAlert(context, title, message, context.getString(R.string.check_pro_feature), context.getString(R.string.later_label),
                    false,
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("Clicked");
                            ProFeatureUtils.getInstance(context).onCheckBoxClicked(false);
                        }
                    }
            );
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves a PopupMenu to the raw touch point by reaching its private inner popup through
     * reflection. First comes the helper field mPopup, where icons are forced on. Then comes that
     * helper's own mPopup window, which gets the horizontal offset and is shown again. Any
     * reflection failure is caught and logged, and the menu stays at its default place.
     */
    public static void repositionAnchor(PopupMenu popup, final int rawX, final int rawY) {
        try {
            System.out.println(rawX+"was null "+rawY);
            popup.setGravity(Gravity.NO_GRAVITY);
            // the inner popup is private, so icons and offsets are set through reflection
            Field popupParamField = PopupMenu.class.getDeclaredField("mPopup");
            popupParamField.setAccessible(true);
            final Object popupParam = popupParamField.get(popup);
            final Method setForceIcons = popupParam.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(popupParam, true);

            final Field mPopup = popupParam.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            final Object popupInner = mPopup.get(popupParam);
            final Class<? extends Object> cls = popupInner.getClass();
            if (popup.getDragToOpenListener() instanceof ListPopupWindow.ForwardingListener) {
                final ListPopupWindow.ForwardingListener listener = (ListPopupWindow.ForwardingListener) popup
                        .getDragToOpenListener();
                // Touch points in the lower half are pulled up so the menu fits: by half the
                // screen height in landscape and by a quarter in portrait. For example, in
                // portrait with a height of 1920, rawY 1500 becomes 1500 - 480 = 1020, while rawY
                // 600 stays 600.
                int yOffset = rawY;
                if(rawY > SystemInformationUtil.SCREEN_HEIGHT/2){
                    if(SystemInformationUtil.SCREEN_HEIGHT < SystemInformationUtil.SCREEN_WIDTH){
                        yOffset = rawY-SystemInformationUtil.SCREEN_HEIGHT /2;
                    }
                    else{
                        yOffset = rawY-SystemInformationUtil.SCREEN_HEIGHT /4;
                    }
                }
                listener.getPopup().setVerticalOffset(yOffset);
            }
            final Method setForceChangePos = cls.getDeclaredMethod(
                    "setHorizontalOffset", int.class);
            setForceChangePos.invoke(popupInner, rawX);
            // show is called again so the new offsets take effect on the window that already
            // exists.
            final Method updateView = cls.getDeclaredMethod("show");
            updateView.invoke(popupInner);
        } catch (final Exception e) {
            Log.w("ERROR", "error forcing menu icons to show", e);
        }

    }

    public static boolean isAccessibilityEnabled(Context context) {
        // Returns true only when accessibility is on globally and this app's HelperService is in
        // the enabled services list. If the setting is missing, the flag stays 0 and counts as
        // disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("isAccessibilityEnabled", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("isAccessibilityEnabled", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1) {
            Log.d("isAccessibilityEnabled", "***ACCESSIBILIY IS ENABLED***: ");
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("isAccessibilityEnabled", "Setting: " + settingValue);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // The setting is a colon-separated list of package/class names. Each entry is
                // compared case-insensitively with the HelperService component.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d("isAccessibilityEnabled", "Setting: " + accessibilityService);
                    if (accessibilityService
                            .equalsIgnoreCase("com.galtanex.drawerapp/com.galtanex.drawerapp.services.HelperService")) {
                        Log.d("isAccessibilityEnabled",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }

            Log.d("isAccessibilityEnabled", "***END***");
        } else {
            Log.d("isAccessibilityEnabled", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    public static String getGlobalAccessibilityActionLabel(Context context, int action){
        String label;
        // Maps a global accessibility action to its label. Unknown actions get the recents label.
        switch (action){
            case AccessibilityService.GLOBAL_ACTION_BACK: label = context.getString(R.string.label_back); break;
            case AccessibilityService.GLOBAL_ACTION_HOME: label = context.getString(R.string.label_home); break;
            case AccessibilityService.GLOBAL_ACTION_RECENTS: label = context.getString(R.string.label_recent); break;
            case AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS: label = context.getString(R.string.label_notification); break;
            case AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS: label = context.getString(R.string.label_quick_settings); break;
            case AccessibilityService.GLOBAL_ACTION_POWER_DIALOG: label = context.getString(R.string.label_power_button_menu); break;
            default: label = context.getString(R.string.label_recent); break;
        }
        return label;
    }

    public static int getGlobalAccessibilityAction(Context context, String label){
        int action;
        // Inverse of getGlobalAccessibilityActionLabel. A label that matches none of the six
        // returns 0.
        if(label.equals(context.getString(R.string.label_back)))action = AccessibilityService.GLOBAL_ACTION_BACK;
        else if(label.equals(context.getString(R.string.label_home)))action = AccessibilityService.GLOBAL_ACTION_HOME;
        else if(label.equals(context.getString(R.string.label_recent)))action = AccessibilityService.GLOBAL_ACTION_RECENTS;
        else if(label.equals(context.getString(R.string.label_power_button_menu)))action = AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
        else if(label.equals(context.getString(R.string.label_quick_settings)))action = AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
        else if(label.equals(context.getString(R.string.label_notification)))action = AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
        else action = 0;
        return action;
    }

    public static String getGlobalAccessibilityIcon(Context context, String label){
        String icon;
        // Picks the icon glyph string for a label. Besides the six global actions it also knows
        // the text message and last app labels; anything else gets the dial icon.
        if(label.equals(context.getString(R.string.label_back)))icon = context.getString(R.string.mi_back_arrow);
        else if(label.equals(context.getString(R.string.label_home)))icon = context.getString(R.string.mi_home_button);
        else if(label.equals(context.getString(R.string.label_recent)))icon = context.getString(R.string.mi_recent_button);
        else if(label.equals(context.getString(R.string.label_power_button_menu)))icon = context.getString(R.string.mi_power_button_menu);
        else if(label.equals(context.getString(R.string.label_quick_settings)))icon = context.getString(R.string.mi_quick_settings);
        else if(label.equals(context.getString(R.string.label_notification)))icon = context.getString(R.string.mi_notification);
        else if(label.equals(context.getString(R.string.label_text_message)))icon = context.getString(R.string.mi_text);
        else if(label.equals(context.getString(R.string.label_last_app))) icon = context.getString(R.string.mi_last_app);
        else icon = context.getString(R.string.mi_dial);
        return icon;
    }

    public static String getPackageName(Context context){
        // The first call stores the context's package name in the static field, and later calls
        // return that value even when given a different context.
        if(packageName == null){
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static int getThemeColor(Context context, int colorPallete){
        // Resolves one theme attribute to a color and falls back to the hotspot background color
        // when the theme does not define it.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { colorPallete });
        return typedArray.getColor(0, context.getResources().getColor(R.color.hotspot_bg));
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. The result stays 0 when the
        // resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void closeSoftKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        // if nothing has focus, use a dummy view
        if (v == null) v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showAppUsageRequiredScreen(final Context context){
        // The XXXX placeholder in the message is replaced by the app name.
        String msg = context.getString(R.string.show_switch_last_app_requirement).replace(context.getString(R.string.XXXX), context.getString(R.string.app_name));
        try {
            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), msg,
                    context.getString(R.string.label_allow), context.getString(R.string.later_label), true, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Any failure to start the settings screen shows a not-supported
                                // toast instead.
                                Intent intent = new Intent( Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                // NEW_TASK is set because the context may not be an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.label_not_supported, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }

    public static void showAccessibilityServiceRequiredScreen(final Context context){
        String msg = context.getString(R.string.accessibility_enable_notice).replace(context.getString(R.string.XXXX), context.getString(R.string.app_name));
        try {
            AlertDialogUtil.showOkCancelAlert(context, context.getString(R.string.app_name), msg,
                    context.getString(R.string.label_allow), context.getString(R.string.later_label), true, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent( Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.label_not_supported, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later, usage access is inferred from data. The query covers the last
     * 1,000,000 ms (about 16.7 minutes), and the permission counts as granted only if some package
     * shows up as used in that window. Without the permission the query returns no stats. Older
     * versions always report true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageStatsPermissionGranted(Context context){
        boolean hasPermission;
        String topPackageName = null;
        if(SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if(stats != null && stats.size() > 0) {
                // A TreeMap keyed by last-used time sorts the entries in ascending order, so
                // lastKey gives the most recently used package. Entries with equal times overwrite
                // each other, which makes no difference to the null check.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats)
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);


                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    topPackageName =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
            hasPermission = (topPackageName != null);
        }
        else hasPermission = true;
        return hasPermission;
    }

    public static Intent getDrawOverSettings(Context context){
        // The package URI makes the overlay settings screen open on this app's entry.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", getPackageName(context), null));
    }

    public static String getCurrentHomePackage(Context context){
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Resolves the activity that would handle the home intent under MATCH_DEFAULT_ONLY and
        // returns its package.
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return res.activityInfo.packageName;
    }

    public static boolean isAppEntity(TagElementEntity entity){
        // These overloads repeat the BaseEntity type checks for tag elements, which carry the same
        // TypeEnum.
        return (entity.getType().equals(TypeEnum.APP));
    }

    public static boolean isContactEntity(TagElementEntity entity){
        return (entity.getType().equals(TypeEnum.CONTACT));
    }

    public static boolean isActionEntity(TagElementEntity entity){
        return (entity.getType().equals(TypeEnum.ACTION));
    }

    public static boolean isShortcutEntity(TagElementEntity entity){
        return (entity.getType().equals(TypeEnum.SHORTCUT));
    }

    public static boolean isWidgetEntity(TagElementEntity entity){
        return (entity.getType().equals(TypeEnum.WIDGET));
    }

    public static boolean isActionEntity(BaseEntity entity){
        return (entity.getType().equals(TypeEnum.ACTION));
    }

    public static Snackbar showSnackbar(Context context, View parent, String title, int timeLength, String actionTitle, View.OnClickListener onClickListener){
        // The snackbar is styled but not shown; the caller must call show on the returned
        // instance.
        Snackbar snackbar = Snackbar.make(parent, title, timeLength).setAction(actionTitle, onClickListener);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.fav_star));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.primarySchemeTwo));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }

    public static Snackbar showHelpTips(final Context context, View parent, boolean infinite){
        String[] tips = context.getResources().getStringArray(R.array.tips_arr);
        // Picks a random tip. The index runs from 0 to length - 1 and is shown one-based, so index
        // 0 reads as Tip #1.
        int index = (int) (Math.random() * tips.length);
        final Snackbar snackbar = Snackbar.make(parent,"Tip #"+(index+1)+": "+ tips[index], infinite?Snackbar.LENGTH_INDEFINITE:Snackbar.LENGTH_LONG);
        // The action dismisses the snackbar, which is the only way to close the indefinite variant
        // since it has no timeout.
        snackbar.setAction(context.getString(R.string.label_got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(context.getResources().getColor(R.color.fav_star));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.primarySchemeTwo));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.WHITE);

        return snackbar;
    }

    public static void showBetaToReleaseAlert(Context context, DialogInterface.OnClickListener onClickListener){
        // The dialog cannot be cancelled, so it closes only through the got-it button and its
        // listener.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.beta_alert_title).replace("XXXX",context.getString(R.string.app_name)))
                .setMessage(context.getString(R.string.desc_beta_to_release_update))
                .setPositiveButton(context.getString(R.string.label_got_it), onClickListener)
                .setCancelable(false)
                .show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives null, which is reported as not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    public static ProProductAdapter showProProducts(final Context context, final BillingProcessor billingProcessor){
        // Builds and shows the in-app purchase dialog with a single-column list of four products,
        // and returns the adapter that backs the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.in_app_layout, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.list_view);
        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.popup_title);
        TextView textViewDescription = (TextView) dialogView.findViewById(R.id.description);
        String desc = DataStoreUtil.getValue(context.getString(R.string.offer_inapp),"");
        // A stored offer text replaces the default description. An empty string, the preference
        // default, keeps the built-in text.
        textViewDescription.setText(desc.equals("")?context.getString(R.string.get_pro_desc):desc);

        int[] textSizeAttr = new int[] { android.R.attr.textColorPrimary };

        textViewTitle.setText(context.getString(R.string.title_pro));
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.DPToPixels(context, 5)));
        List<ProProductEntity> products = new ArrayList<>();
        products.add(getProduct(context, context.getResources().getDrawable(R.drawable.facebook_box), context.getString(R.string.label_package_1), context.getString(R.string.package_1), R.array.pro_features_p1));
        products.add(getProduct(context, context.getResources().getDrawable(R.drawable.facebook_box), context.getString(R.string.label_package_2), context.getString(R.string.package_2), R.array.pro_features_p2));
        products.add(getProduct(context, context.getResources().getDrawable(R.drawable.facebook_box), context.getString(R.string.label_package_3), context.getString(R.string.package_3), R.array.pro_features_p3));
        // The fourth product has the same id either way but lists different features depending on
        // whether the trial has expired.
        boolean isExpired = DataStoreUtil.getValue(context.getString(R.string.trial_expired), false);
        if(isExpired){
            products.add(getProduct(context, context.getResources().getDrawable(R.drawable.facebook_box), context.getString(R.string.label_package_0), context.getString(R.string.package_0), R.array.pro_features_p01));
        }
        else products.add(getProduct(context, context.getResources().getDrawable(R.drawable.facebook_box), context.getString(R.string.label_package_0), context.getString(R.string.package_0), R.array.pro_features_p00));
        final ProProductAdapter proProductAdapter= new ProProductAdapter(products, context, billingProcessor);
        recyclerView.setAdapter(proProductAdapter);
        builder.setView(dialogView).setRecycleOnMeasureEnabled(true)
                .setNegativeButton(context.getString(R.string.label_close), null);
        builder.create().show();
        return proProductAdapter;
    }
    private static ProProductEntity getProduct(Context context, Drawable icon, String label, String prodId, int featuresId){
        // Arrays.asList wraps the string array as a fixed-size list.
        List<String> features = Arrays.asList(context.getResources().getStringArray(featuresId));
        return new ProProductEntity(icon, label, prodId, features);
    }

    public static String getLicenseKey(){
        // Builds the returned string by deleting 33 characters from the stored text, one per
        // pattern character, at positions i * 4 for i from 32 down to 0. Working from the highest
        // position down means each deletion leaves the lower positions unshifted. A position at or
        // past the end wraps by modulo length - 1.
        String key = "dMIIfBIjiANBegkqkhki4G9wD0BAoQEFeAAOKCAQJ8AM)IIBsCgKlCAQ3EAid50RkKkMdJGPoYAW4J6w31cmjEEdddvPf9DQjmhw4gG60MOoduYoklWndV4yjlEv#M58sLz03gY/4FgCL0vMnfqnpfHvLCw0mKfGqNQRss4kN50ph4ctVSyh5En2QRFP6g7Gmc/Sjd60fkkT78zdif3G64Umxdsdpmi8u9+mm0Dq1acv/cgWFWKxNhHoZxNRSTJc06P5flpbZfOzQ2wsV7l6h69+c3r5WD+wNsnyYebtzyO2i7qyMKSmjdZ3GpGIJuCtyWrFuoyVJlsi6TK2MiNOEzKMIwV80MtlwZGRulJt7kufW51S1jHX2IA60DgqPLxhw8uIXwBBGxskz/0dSK4bH+SqF6jNyRiOR+QIDAQAB";
        StringBuilder builder = new StringBuilder(key);

        String pattern = "RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR";
        for(int i = pattern.length() - 1; i >= 0; i--){
            int k = i*4;
            if(k >= builder.length())
                k = (k % (builder.length()-1));
            builder = builder.deleteCharAt(k);
        }
        return builder.toString();
    }

    public static String getMerchantId(){
        // Uses the same deletion scheme with 18 positions, i * 4 for i from 17 down to 0. The
        // first position, 68, is past the end of the 38-character string and wraps to 68 % 37 =
        // 31.
        String merchantId = "18054963462981389438454223722311873659";
        StringBuilder builder = new StringBuilder(merchantId);
        String pattern = "RRRRRRRRRRRRRRRRRR";
        for(int i = pattern.length() - 1; i >= 0; i--){
            int k = i*4;
            if(k >= builder.length())
                k = (k % (builder.length()-1));
            builder = builder.deleteCharAt(k);
        }
        return builder.toString();
    }

    /** Puts a dummy ad entity, in index order, at each ad index of the list that holds none yet. */
    public static void putAdPlaceholders(List<Integer> adIndices, List<BaseEntity> list) {
        // The indices are expected in ascending order, as randomAdIndex builds them. Each
        // insertion shifts later items by one, so every index names a position in the list after
        // the earlier ads are in. An index at or beyond the current size is skipped, and a slot
        // that already holds an ad is left alone, so repeated calls add no duplicates.
        for (Integer index : adIndices) {
            if (index < list.size() && !TypeEnum.AD.equals(list.get(index).getType())) {
                list.add(index, getDummyAdBaseEntity());
            }
        }
    }

    public static BaseEntity getDummyAdBaseEntity(){
        // An anonymous entity whose only real value is the AD type. Its name, identifiers, search
        // tags and matched string are null, its frequency is 0, and it is kept out of recents.
        BaseEntity adBaseEntity = new BaseEntity() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public TypeEnum getType() {
                return TypeEnum.AD;
            }

            @Override
            public String getUniqueIdentifier() {
                return null;
            }

            @Override
            public String getMainSearchTag() {
                return null;
            }

            @Override
            public String getSubSearchTag() {
                return null;
            }

            @Override
            public long getFrequency() {
                return 0;
            }

            @Override
            public SpannableString getSearchMatchedString() {
                return null;
            }

            @Override
            public void setSearchMatchedString(SpannableString searchMatchedString) {
            }

            @Override
            public boolean isIncludeInRecent() {
                return false;
            }
        };
        return adBaseEntity;
    }

    public static List<Integer> randomAdIndex(Context context, int size){
        List<Integer> retIndex = new ArrayList<>();
        // One ad per AD_REPEAT_INDEX items, rounded down. The first index is still added when that
        // count is 0.
        int adCount = size/ ConstantUtils.AD_REPEAT_INDEX;

        // The first ad goes at 0 or 3 with equal chance.
        int add = (Math.random() > 0.5? 3:0);
        retIndex.add(add);

        for(int i=1; i<adCount; i++){
            add = retIndex.get(i-1)+1;
            // Each later index is the previous one plus 1 plus two or three times AD_MIN_DISTANCE.
            // With a minimum distance of 5 and a previous index of 3, the next index is 14 or 19.
            add = add + (ConstantUtils.AD_MIN_DISTANCE * (Math.random() > 0.5? 3:2)); // added some randomness
            retIndex.add(add);
        }
        Log.d("INDICES", retIndex + " :list");
        return retIndex;
    }

    public static ItemTouchHelper.Callback getItemTouchHelperCallBackForSwipeDismiss(final Context context, final SwipeExcludeInterface excludeInterface) {
        // Swipe-to-dismiss callback: dragging is off, rows swipe left or right, and a swipe passes
        // the row's adapter position to excludeInterface. context must be an Activity, because
        // onSwiped casts it to close the keyboard.
        return new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Resets the card view inside the row, found by its id, rather than the row
                // itself.
                getDefaultUIUtil().clearView(viewHolder.itemView.findViewById(R.id.cardViewHolder));
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int index = viewHolder.getAdapterPosition();
                closeSoftKeyboard((Activity) context);
                excludeInterface.excludeOnSwipe(index);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null) {
                    Log.i("itemTouch", "selection:" + viewHolder.getAdapterPosition());
                }
            }


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if(viewHolder instanceof MainAppContactAdapter.AdViewHolder){
                    // Ad rows get direction flags only for the idle state and none for swiping, so
                    // they cannot be swiped away.
                    return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.START);
                }
                else{
                    return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }
            }
        };
    }

    /**
     * Returns a zero-size Rect at the view's top-left corner in screen coordinates, or null when
     * the view is null or has no location.
     */
    public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        Rect location = null;
        if (v == null) return location;
        try
        {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe)
        {
            //Happens when the view doesn't exist on screen anymore.
            return location;
        }
        location = new Rect();

        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left;
        location.bottom = location.top;

        return location;
    }

    public static void showWidget(Context context, int appWidgetId){
        // Removes the running service's empty view, if the service exists, before the widget
        // activity opens.
        if(SwipeWindowService.getInstance() != null)SwipeWindowService.getInstance().removeEmptyView();
        Intent intent = new Intent(context, WidgetActivity.class);
        intent.putExtra(context.getString(R.string.widget_id), appWidgetId);
        // Build and send an Event.
        DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Grid Usage")
                .setAction("Widget accessed")
                .setLabel("opened")
                .setValue(1)
                .build());
        // Opening a widget counts as a usage and increments the stored usage count.
        updateUsageCounts(context);
        // NEW_TASK lets a service or another non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void updateUsageCounts(Context context){
        // When no start time is stored, the current time is used for this write; this method does
        // not save it in preferences.
        int usageCount = DataStoreUtil.getValue(context.getString( R.string.usage_count), 0) + 1; // updating the counter for trial...
        long expiry_time_start = DataStoreUtil.getValue(context.getString(R.string.expiry_time_start), System.currentTimeMillis());

        // The file gets the new count before the preference does, so the file copy is updated
        // first on every call.
        writeExpiryScenario(context, usageCount, expiry_time_start);

        DataStoreUtil.putValue(context.getString( R.string.usage_count), usageCount);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Storage is writable only when fully mounted. MEDIA_MOUNTED_READ_ONLY counts as readable
        // but not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static void writeExpiryScenario(Context context, int usageCount, long expiry_time_start){

        // Needs both mounted storage and the write permission, checked through
        // PermissionController; otherwise nothing is written.
        if(isExternalStorageWritable() && PermissionController.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)){
            File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            try {
                // createNewFile does nothing when the file already exists. FileOutputStream then
                // truncates it, so the file holds just the two latest lines.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                PrintWriter pw = new PrintWriter(fos);
                pw.println(usageCount);
                pw.println(expiry_time_start);
                pw.flush();
                pw.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else System.out.println("can't be written to file");
    }

    // returns true if at least one line was read from the file
    public static boolean readExpiryScenario(Context context){
        // Uses the same checks as writeExpiryScenario, but with the read permission.
        if(isExternalStorageReadable() && PermissionController.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, true)){
            File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            try {
                // Creating the file first makes a missing file read as empty and return false,
                // instead of throwing FileNotFoundException.
                file.createNewFile();
                FileInputStream fin = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fin);
                BufferedReader br = new BufferedReader(inputStreamReader, 8192);
                String fileLine;
                int line = 0;
                while ((fileLine = br.readLine()) != null) {
                    System.out.println("FILE_LINE: "+fileLine);
                    // The first line restores the usage count and the second the expiry start
                    // time. Any further lines are read and ignored.
                    if(line == 0){
                        DataStoreUtil.putValue(context.getString( R.string.usage_count), Integer.parseInt(fileLine));
                    }
                    else if(line == 1){
                        DataStoreUtil.putValue(context.getString(R.string.expiry_time_start), Long.parseLong(fileLine));
                    }
                    line++;
                }
                inputStreamReader.close();
                fin.close();
                br.close();
                if(line != 0)
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else System.out.println("can't be written to file");
        return false;
    }

    /**
     * Preference flag set once the user dismissed the accessibility re-enable notice
     * (AccessibilityNotificationDismissActivity); the notice is not posted again after that.
     */
    public static final String TUTORIAL_SEEN = "TUTORIAL_SEEN";

    public static boolean isTutorialSeen() {
        // Defaults to false when the flag was never stored.
        return DataStoreUtil.getValue(TUTORIAL_SEEN, false);
    }

    /**
     * Builds a notification through createNotificationBuilder, lets the caller adjust the builder,
     * then posts it under id. withSound plays the default notification sound; the notification is
     * never ongoing, so callers may set a delete intent.
     */
    public static void showNotification(Context context, String title, String text, boolean withSound, int id, OnNotificationCreated onNotificationCreated) {
        // The title also serves as the ticker text, and the ongoing flag is false.
        NotificationCompat.Builder builder = createNotificationBuilder(context, title, R.drawable.ic_app_icon, title, text, false);
        if (withSound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        // The callback runs before build, so any change it makes to the builder, such as a delete
        // intent, is part of the posted notification.
        if (onNotificationCreated != null) {
            onNotificationCreated.OnBuilderReturned(builder);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    private static PendingIntent getRestartIntent(Context context) {
        // The fixed request code 3 and the RESTART action make every call return a matching
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it instead of creating a second one.
        // That is how cancelAlarm finds and removes the alarm that scheduleAlarm set.
        Intent intent = new Intent(getPackageName(context) + ".RESTART");
        return PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the RESTART broadcast (which shows the hotspot again) at the given wall-clock time.
     */
    public static void scheduleAlarm(Context context, long at) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, getRestartIntent(context));
    }

    /**
     * Cancels any pending RESTART alarm. When none is set, this does nothing.
     */
    public static void cancelAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getRestartIntent(context));
    }

    /**
     * Opens this app's store page, in the store app if there is one, else in the browser.
     */
    public static void redirectToPlayStorePage(Context context) {
        String pkg = getPackageName(context);
        // The market URI is handled only by a store app. When none exists, the catch passes the
        // same package to launchAppOnStore.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            launchAppOnStore(context, pkg);
        }
    }

    /**
     * An update is taken from the store page.
     */
    public static void issueUpdateRequest(Context context) {
        redirectToPlayStorePage(context);
    }

    public static void fadeAView(View view, float alpha, int duration) {
        // Animates alpha from its current value to the target over duration milliseconds. The view
        // stays in the layout even at alpha 0.
        view.animate().alpha(alpha).setDuration(duration).start();
    }

    public static boolean validatePhoneNumber(String number){
        // matches requires the whole string to fit a pattern. The accepted forms are ten digits
        // (5551234567), 3-3-4 groups split by a dash, dot or space (555.123.4567), the dashed form
        // with an x or ext extension of 3 to 5 digits (555-123-4567 ext123), and (555)-123-4567.
        // Anything else, including a leading + or a country code, returns false.
        if(number.matches("\\d{10}")) return true;
        else if(number.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}")) return true;
        else if(number.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}")) return true;
        else if(number.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}")) return true;
        return false;
    }
}
