/*
 * Shows one hosted app widget over a transparent window, for the widget id passed in the intent
 * under the widget_id string resource. The host is created with the same host id GetResultActivity
 * uses when allocating widget ids. The widget view is added to a bar whose width depends on the
 * provider's minimum width, and two ad views are loaded alongside it. Tapping the surrounding
 * container closes the screen, and the host listens for widget updates only between onStart and
 * onStop.
 */
package com.galtanex.drawerapp.activity;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

public class WidgetActivity extends Activity {

    private AppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    Context mContext;
    private RelativeLayout widgetLayout;
    private AppWidgetHostView hostView;
    private RelativeLayout widgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.initTheme(this, false);
        Window window = getWindow();
        // The window background is made transparent before the content is set, so whatever lies
        // beneath shows around the widget.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_widget);


        int overlayBackground = mContext.getResources().getColor(R.color.overlayBackground);
        //status bar color
        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(overlayBackground);

        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mAppWidgetHost = new AppWidgetHost(mContext, R.id.APPWIDGET_HOST_ID);

        widgetLayout = (RelativeLayout) findViewById(R.id.widgetBar);

        widgetView = (RelativeLayout) findViewById(R.id.widgetContainer);

        int appWidgetId = getIntent().getIntExtra(getString(R.string.widget_id), -1);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // No provider for this id (none given, or its app was removed): nothing to show.
        if (appWidgetInfo == null) {
            finish();
            return;
        }

        getProFeatureUtils().loadAds(widgetView, R.id.adView1);
        getProFeatureUtils().loadAds(widgetView, R.id.adView2);
        // createView builds the host view for the id and provider info, and setAppWidget binds the
        // same pair to it before it is added to the bar.
        hostView = mAppWidgetHost.createView(mContext, appWidgetId, appWidgetInfo);
        hostView.setAppWidget(appWidgetId, appWidgetInfo);
        Log.i("Widget", "The widget size is: " + appWidgetInfo.minWidth + "*" + appWidgetInfo.minHeight);

        // Allows twice the provider's minimum width in pixels, capped at the screen width: a
        // minWidth of 300 on a 1080-wide screen gives 600, while a minWidth of 700 gives 1080
        // instead of 1400.
        widgetLayout.getLayoutParams().width = Math.min(appWidgetInfo.minWidth * 2, SystemInformationUtil.SCREEN_WIDTH);

        //Add the view
        widgetLayout.addView(hostView);

        // Clicks that reach the container, rather than the hosted widget, close the activity.
        widgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Each call asks ProFeatureUtils for an instance with a callback that shows the trial-expired
     * alert.
     */
    private ProFeatureUtils getProFeatureUtils() {
        return ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {
                WidgetActivity.this.displayProFeatureAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
            }
        });
    }

    final void displayProFeatureAlert(String title, String message) {
        Utils.showFeatureLimitAlert(title, message, mContext);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("WidgetActivity", "[ACTIVITY] onStart");
        // While listening, the host delivers provider updates to the hosted view; onStop stops
        // this again, so updates arrive only while the activity is visible.
        mAppWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("WidgetActivity", "[ACTIVITY] onStop");
        mAppWidgetHost.stopListening();
    }
}
