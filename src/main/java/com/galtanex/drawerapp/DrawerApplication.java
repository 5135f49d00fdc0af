package com.galtanex.drawerapp;

import android.app.Application;
import android.graphics.Typeface;

import com.firebase.client.Firebase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;

/**
 * Holds app-wide state as statics. The typefaces and the tracker are set in onCreate.
 */
public class DrawerApplication extends Application {

    public static Typeface FONT_AWESOME;
    public static Typeface MATERIAL_ICONS;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both utilities are set up before any activity runs, because other classes read their
        // results statically, e.g. SystemInformationUtil.SDK.
        DataStoreUtil.getInstance(this);
        SystemInformationUtil.initSystemDetails(this);
        // The icon fonts are needed by any first screen, including search opened through ASSIST.
        FONT_AWESOME = Typeface.createFromAsset(getAssets(), "font/FontAwesome.otf");
        MATERIAL_ICONS = Typeface.createFromAsset(getAssets(), "font/MaterialIcons-Regular.ttf");

        //We initialize the firebase android context
        Firebase.setAndroidContext(this);


        analytics = GoogleAnalytics.getInstance(this);
        // The value is in seconds, so queued hits are sent every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(getString(R.string.analytics_id));
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);



    }
}
