/*
 * Runs as a long-lived Android service that owns the edge hotspot drawn over other apps, the
 * full-screen overlay opened from it, and the notifications that report the hotspot's state.
 * onCreate wires up shared state (static context fields, Firebase listeners, the database, the
 * contacts list, a broadcast receiver), computes the hotspot's size and position from stored
 * preferences and adds it through FloatingViewManager; listener helper classes then call back into
 * methods such as swipeVerticalAction, doubleTapAction and showOverlayInService. Whether the
 * hotspot shows is driven by two stored values, hotspot_enable and hotspot_re_enable, which
 * setHotspotVisibility, addFloatingView, doubleTapAction and ReEnableCountDownTimer read and
 * rewrite together. onDestroy undoes the registrations made in onCreate.
 */
package com.galtanex.drawerapp.services;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.AccessibilityNotificationDismissActivity;
import com.galtanex.drawerapp.activity.EnableDrawOverAppsActivity;
import com.galtanex.drawerapp.activity.PermissionScreenActivity;
import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.activity.SwipeOpenActivity;
import com.galtanex.drawerapp.broadcastReceiver.ContactContentObserver;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.controller.PermissionStringAndFragments;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.QuickActionList;
import com.galtanex.drawerapp.exception.NoPermissionException;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.floatingview.FloatingViewListener;
import com.galtanex.drawerapp.floatingview.FloatingViewManager;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.FirebaseUtil;
import com.galtanex.drawerapp.utility.OnNotificationCreated;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.OverlayView;
import com.shamanland.fonticon.FontIconTypefaceHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class SwipeWindowService extends Service {

    public static final int MAIN_GRID_MODE = 1;
    public static final int TOGGLE_GRID_MODE = 2;
    public static final int NO_GRID_MODE = 3;
    /**
     * Top edge of the hotspot in pixels; getHotspotVerticalOffset scales it for landscape, and
     * updateHeightAndVerticalOffset adjusts it and saves it to pref_hotspot_top when the height
     * changes.
     */
    int hotspotVerticalOffset;
    /**
     * Hotspot size in pixels. dragOverHeight must be set before getHotspotVerticalOffset runs,
     * because the default position there is half the screen height minus this height; a zero
     * height marks that no height has been computed yet.
     */
    private int dragOverHeight, dragOverWidth;
    /**
     * Either 0 for a left-edge hotspot or SCREEN_WIDTH for a right-edge one; callers pass
     * hotspotHorizontalOffset != 0 to FloatingViewManager as the right-side flag, and
     * playHandAnimation uses the value both as a side test and as a pixel position.
     */
    int hotspotHorizontalOffset;
    Vibrator vibrator;
    int overlayMode;
    OverlayView emptyView;
    Context mContext;
    CheckBox hideBatteryBarCheckBox;
    Handler handler;
    NotificationManager mNotificationManager;
    WindowManager windowManager;
    /**
     * Notification ids. The disabled-hotspot id is reused for the update, pro-feature and
     * accessibility notices in onCreate, so each replaces whatever is showing under that id, and
     * ReEnableCountDownTimer.onFinish cancels it.
     */
    int HOTSPOT_DISABLED_NOTIFICATION_TAG = 100;
    int PERMISSION_REQUIRED_NOTIFICATION_TAG = 120;
    boolean swipeActive;
    /**
     * Only touched in onStartCommand here, where a fresh start runs its onFinish at once and then
     * drops the reference.
     */
    CountDownTimer drawOverDownTimer;
    /**
     * Non-null once a re-enable countdown has been started; setHotspotVisibility and
     * addFloatingView treat a non-null timer as a countdown already in progress, and onDestroy
     * cancels it.
     */
    CountDownTimer reEnableCountDownTimer;
    private int HOTSPOT_FOREGROUND_NOTIFICATION_TAG = 110;
    private int PERMISSION_REQUIRED_NOTIFICATION_TAG_2 = 121;
    private Firebase myFirebaseRef;
    /**
     * Handles returned by addValueEventListener, kept so onDestroy can remove each one from the
     * same child path it was added to.
     */
    private ValueEventListener inAppOfferListener, notificationOneListener, notificationTwoListener, dailyStatusListener;
    private String CONTACT_READ_PERMISSION = "android.permission.READ_CONTACTS";
    private Button closeView;
    private FloatingViewManager mFloatingViewManager;
    private ImageView floatingViewContentView;
    /**
     * Set by saveLastApp when the newest foreground package was not handled as a normal app; while
     * true, a later sighting of an unknown app or of the home screen leaves the stored pair
     * unchanged.
     */
    private boolean lastAppWasNotRunnable;
    private NotificationCompat.Builder mForeGroundBuilder;
    private ContactContentObserver myContactContentObserver;
    /**
     * Created with the field so the same receiver instance is registered in
     * registerReceiverAndContentObserver and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new SwipeWindowReceiver(this);
    private int hotspotVisibility;
    /**
     * Static handle to the newest instance, set as soon as the system constructs the service;
     * getInstance returns null before that, and onDestroy does not clear it.
     */
    private static SwipeWindowService mainServiceInstance;

    public SwipeWindowService() {
        mainServiceInstance = this;
    }

    public static SwipeWindowService getInstance() {
        return mainServiceInstance;
    }

    public int getOverlayMode() {
        return overlayMode;
    }

    public void setOverlayMode(int overlayMode) {
        this.overlayMode = overlayMode;
    }

    public boolean isSwipeActive() {
        return swipeActive;
    }

    /**
     * Posts OverlayRemover on the overlay view's own message queue with a 100 ms delay instead of
     * removing it at once; does nothing when no overlay has been created yet.
     */
    public void removeEmptyView() {
        if (emptyView != null) {
            Log.d("SwipeWindowService", "[EMPTY_VIEW] removeEmptyView");
            emptyView.postDelayed(new OverlayRemover(this), 100);
        }
    }

    /**
     * Applies one changed hotspot setting to the live hotspot without recreating it, after
     * resetting any drop-zone state on the overlay. For width, 20 dp is added to the computed
     * thickness and the side flag is passed again; for height, updateHeightAndVerticalOffset
     * recomputes both height and top so the hotspot keeps its center. An unknown command, or a
     * call before addFloatingView has created the manager, changes nothing.
     */
    public void updateFloatingViewConfig(int command) {
        Log.d("SwipeWindowService", "[HOTSPOT] HOTSPOT CONFIG UPDATED");
        if (mFloatingViewManager != null) {
            if (emptyView != null) {
                emptyView.resetDropZoneView();
            }
            Log.d("SwipeWindowService", "[HOTSPOT] HOTSPOT CONFIG UPDATED-->Remove view and re-add after re-calculating its attributes");

            switch (command) {
                case ConstantUtils.HOTSPOT_UPDATE_BUTTON:
                    mFloatingViewManager.updateText(getStoredHotspotButton());
                    break;
                case ConstantUtils.HOTSPOT_UPDATE_ALPHA:
                    // The float from calculateHotspotAlpha is multiplied by 255 and truncated by
                    // the int cast, so 0.5 becomes 127.
                    float alpha = Utils.calculateHotspotAlpha(DataStoreUtil.getValue(mContext.getString(R.string.hotspot_alpha), getResources().getInteger(R.integer.default_hotspot_alpha)));
                    mFloatingViewManager.updateHotspotAlpha((int) (alpha * 255.0f));
                    break;
                case ConstantUtils.HOTSPOT_UPDATE_WIDTH:
                    dragOverWidth = getHotspotWidth();
                    mFloatingViewManager.updateFloatingViewWidth(dragOverWidth + Utils.DPToPixels(mContext, 20), hotspotHorizontalOffset != 0);
                    break;
                case ConstantUtils.HOTSPOT_UPDATE_HEIGHT:
                    updateHeightAndVerticalOffset();
                    mFloatingViewManager.updateFloatingViewHeight(dragOverHeight, hotspotVerticalOffset);
                    break;
            }
        }
    }

    /**
     * Reads the chosen hotspot button label, defaulting to the Back label when none is stored, and
     * converts it through Utils.getGlobalAccessibilityIcon into the text the hotspot displays.
     */
    public String getStoredHotspotButton() {
        String defaultButton = getString(R.string.label_back);
        String buttonName = DataStoreUtil.getValue(getString(R.string.pref_navigation_assistant_button), defaultButton);
        return Utils.getGlobalAccessibilityIcon(mContext, buttonName);
    }

    /**
     * After rotation or another configuration change, restarts the hotspot through Utils and
     * refreshes the shared screen size, so later size and position calculations use the new width
     * and height; any open overlay is removed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("SwipeWindowService", "[Service] onConfigurationChanged-->restart hotspot");
        Utils.restartHotSpotService(mContext, false);
        SystemInformationUtil.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SystemInformationUtil.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        removeEmptyView();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts HelperService whenever its static context is null, then handles only the FRESH_START
     * action: a pending temporary hide is ended by running its finish logic directly, and either
     * the tutorial hand animation or the overlay is shown. A null intent or any other action only
     * gets the HelperService check. START_NOT_STICKY means the system does not recreate the
     * service after killing it unless it is started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SwipeWindowService", "[Service] onStartCommand");
        if (HelperService.mContext == null) {
            mContext.startService(new Intent(mContext, HelperService.class));
        } else {
            Log.d("SwipeWindowService", "[HelperService] already running");
        }
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Utils.getPackageName(mContext) + ".FRESH_START")) {
            if (drawOverDownTimer != null) {
                Log.d("SwipeWindowService", "[Service] onStartCommand-->Temporary hidden hotspot is re-enabled(hidden time is flushed)");
                // onFinish is invoked directly so the re-enable work happens right now; the
                // reference is then nulled so a later fresh start skips this step.
                drawOverDownTimer.onFinish();
                drawOverDownTimer = null;
            }
            if (intent.getBooleanExtra("WITH_TUTORIAL", false)) {
                Log.d("SwipeWindowService", "[Service] onStartCommand-->Starting hand animation");
                playHandAnimation(true, intent.getBooleanExtra("WITH_PROFEATURE_ALERT", false));
            } else {
                showOverlay(true, false);
            }
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    /**
     * Shows a bottom-centered tip window, only while the hotspot or the battery bar is enabled
     * (both default to true), holding the app icon scaled to 120x120 px, a hint and a
     * temporary-disable button handled by PermissionTipButtonListener.
     */
    public void showPermissionTip() {
        if (DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true) || DataStoreUtil.getValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), true)) {
            final LinearLayout layout = new LinearLayout(this);
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap();
            BitmapDrawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 120, 120, false));
            layout.setPadding(10, 10, 10, 10);
            TextView textView = new TextView(mContext);
            textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(10, 10, 10, 10);
            // XXXX in the string resource is a placeholder replaced with the app name, as with the
            // other user-facing labels built in this service.
            textView.setText(mContext.getString(R.string.overlay_hint).replace("XXXX", mContext.getString(R.string.app_name)));
            layout.setBackground(getResources().getDrawable(R.drawable.round_notification));
            textView.setCompoundDrawablePadding(30);
            ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.PermissionThemeButton);
            Button button = new Button(wrapper);
            button.setText(getString(R.string.disable_temp).replace("XXXX", mContext.getString(R.string.app_name)));

            button.setOnClickListener(new PermissionTipButtonListener(this, layout));
            layout.addView(textView);
            layout.addView(button);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL leaves key input, and touches outside
            // the tip, with the app underneath.
            WindowManager.LayoutParams LParam = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            LParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Scaling from 1 to 1 changes nothing on screen; the animation only serves as a
            // 10-second timer whose end is handled by PermissionTipAnimationListener.
            Animation anim = new ScaleAnimation(1f, 1f, 1f, 1f);
            anim.setAnimationListener(new PermissionTipAnimationListener(this, layout));
            anim.setDuration(10000);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = layout.getTop();
                    // Slides the tip down by 500 px minus its top position over one second and
                    // removes the window when the slide ends; with a top of 0 that is a straight
                    // 500 px drop.
                    TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, 500 - start);
                    slideDown.setDuration(1000);
                    slideDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            windowManager.removeView(layout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layout.startAnimation(slideDown);
                }
            });

            windowManager.addView(layout, LParam);
            textView.startAnimation(anim);
        }
    }

    /**
     * Plays the onboarding gesture: a 100 dp hand image placed beside the hotspot in a full-screen
     * window slides one third of the screen width toward the screen center over one second, and
     * HandAnimationListener decides what follows. Without the draw-over-apps permission it falls
     * back to showOverlay.
     */
    public void playHandAnimation(final boolean dontShowAgain, final boolean withProFeatureAlert) {
        Log.d("SwipeWindowService", "[HOTSPOT] playHandAnimation");
        if (PermissionController.checkSystemAlertPermission(mContext)) {
            Log.d("SwipeWindowService", "[HOTSPOT] playHandAnimation-->Starting hand animation(if permitted to draw over other apps)");
            final LinearLayout layout = new LinearLayout(this);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.hand);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (Utils.DPToPixels(mContext, 100), Utils.DPToPixels(mContext, 100));

            // Direction and inset depend on the side: on the right (offset > 0) the hand moves
            // left and starts 70 dp inside the edge, on the left it moves right with a leftMargin
            // of -30 dp. Example at density 3 on a 1080 px wide screen, right side: leftMargin =
            // 1080 - 210 = 870 and the slide is -360 px.
            int shift = hotspotHorizontalOffset > 0 ? -1 : 1, offset = hotspotHorizontalOffset > 0 ? 70 : 30;
            params.leftMargin = hotspotHorizontalOffset - Utils.DPToPixels(mContext, offset);
            // Places the hand a quarter of the way down the hotspot.
            params.topMargin = hotspotVerticalOffset + (dragOverHeight / 4);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            layout.addView(imageView);
            imageView.setLayoutParams(params);
            WindowManager.LayoutParams lap = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    dontShowAgain ? WindowManager.LayoutParams.TYPE_PRIORITY_PHONE : WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(layout, lap);
            layout.setOnClickListener(new HandLayoutClickListener(this, layout));
            TranslateAnimation anim = new TranslateAnimation(0, shift * SystemInformationUtil.SCREEN_WIDTH * 1 / 3, 0, 0);
            anim.setAnimationListener(new HandAnimationListener(this, layout, dontShowAgain, withProFeatureAlert));
            anim.setDuration(1000);
            imageView.startAnimation(anim);
            String[] hotspotTexts = getResources().getStringArray(R.array.hotspot_demo_texts);
            // Picks one demo string uniformly at random; Math.random() is always below 1, so the
            // index stays below the array length.
            Toast.makeText(mContext, hotspotTexts[(int) (Math.random() * hotspotTexts.length)], Toast.LENGTH_SHORT).show();
        } else {
            showOverlay(true, withProFeatureAlert);
        }
    }

    /**
     * Returns a new listener bound to this service on every call.
     */
    public FloatingViewListener getFloatingViewListener() {
        return new SwipeFloatingViewListener(this);
    }

    /**
     * Routes a hotspot action label. Utils maps the label to an accessibility global action id,
     * where 0 means it is not one and QuickActionList handles it as a custom switch instead. A
     * global action runs through the HelperService instance only while that service is alive and
     * accessibility is enabled; if the system refuses it, accessibility settings open with a
     * re-enable notice, and without accessibility the required-screen is shown. The overlay is
     * removed on the refusal, missing-accessibility and custom-switch paths.
     */
    public void performGlobalAction(String globalAction) {
        int action = Utils.getGlobalAccessibilityAction(mContext, globalAction);
        if (action != 0) {
            if (HelperService.mContext != null && Utils.isAccessibilityEnabled(mContext)) {
                try {
                    // The static context is cast to HelperService, so it must hold that service
                    // instance; any exception from this call is only printed.
                    if (!((HelperService) HelperService.mContext).performGlobalAction(action)) {
                        removeEmptyView();
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        Toast.makeText(mContext, getString(R.string.accessibility_re_enable_notice), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                removeEmptyView();
                Utils.showAccessibilityServiceRequiredScreen(mContext);
            }
        } else {
            removeEmptyView();
            QuickActionList.performCustomSwitchAction(mContext, globalAction);
        }
    }

    /**
     * Records foreground-app history in two stored values, current_app_foreground and
     * last_app_foreground, which the last-app hotspot button relies on, and returns true when
     * those values were rewritten. The newest package comes from usage stats on Lollipop and
     * later, or from the top running task before that.
     */
    @SuppressWarnings("ResourceType")
    final boolean saveLastApp() {
        boolean toastSent;
        String packageName = null;
        String lastAppPackage;
        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Queries the last 1,000,000 ms (about 16.7 minutes) and keys entries by last-used
            // time in a TreeMap, so lastKey is the most recently used package. Entries with a
            // last-used time of 1500 or less are dropped, and two packages with the same time keep
            // only the later one in list order. An empty result leaves packageName null.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000000, time);
            if (stats != null && stats.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    if (usageStats.getLastTimeUsed() > 1500) {
                        mySortedMap.put(usageStats.getLastTimeUsed(),
                                usageStats);
                    }
                }

                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            lastAppPackage = taskInfo.get(0).topActivity.getPackageName();
            packageName = lastAppPackage;
        }
        String currentAppForeground = DataStoreUtil.getValue(mContext.getString(R.string.current_app_foreground), "");
        String lastAppForeground = DataStoreUtil.getValue(mContext.getString(R.string.last_app_foreground), "");
        String homeScreen = "";
        try {
            // A NullPointerException from the home lookup leaves homeScreen empty, so it matches
            // no package name.
            homeScreen = Utils.getCurrentHomePackage(mContext);
        } catch (NullPointerException e) {
            //do nothing
        }
        AppEntity appEntity = null;
        if (packageName != null) {
            appEntity = DBUtil.getApp(packageName);
        }
        // Nothing changes when the newest package is this app, is already the stored current app,
        // or is an unknown app (DBUtil.getApp returned null) or the home screen right after a
        // non-runnable step. A null package reaches the next branch unless lastAppWasNotRunnable
        // is set, since it equals none of the stored strings.
        if (getPackageName().equals(packageName) || currentAppForeground.equals(packageName) || (appEntity == null && lastAppWasNotRunnable) || (homeScreen.equals(packageName) && lastAppWasNotRunnable)) {
            toastSent = false;
        } else if (appEntity == null || homeScreen.equals(packageName) || lastAppForeground.equals(packageName)) {
            lastAppWasNotRunnable = !lastAppForeground.equals(packageName);
            if (!lastAppForeground.equals("")) {
                DataStoreUtil.putValue(mContext.getString(R.string.current_app_foreground), lastAppForeground);
            }
            DataStoreUtil.putValue(mContext.getString(R.string.last_app_foreground), currentAppForeground);
            // The hotspot label is refreshed only when the chosen button is the last-app action
            // and the hotspot exists.
            if (DataStoreUtil.getValue(getString(R.string.pref_navigation_assistant_button), getString(R.string.label_back)).equals(getString(R.string.label_last_app)) && mFloatingViewManager != null) {
                mFloatingViewManager.updateText(getString(R.string.mi_last_app));
            }
            toastSent = true;
        } else {
            DataStoreUtil.putValue(mContext.getString(R.string.current_app_foreground), packageName);
            if (!lastAppWasNotRunnable) {
                DataStoreUtil.putValue(mContext.getString(R.string.last_app_foreground), currentAppForeground);
            }
            lastAppWasNotRunnable = false;
            if (DataStoreUtil.getValue(getString(R.string.pref_navigation_assistant_button), getString(R.string.label_back)).equals(getString(R.string.label_last_app)) && mFloatingViewManager != null) {
                mFloatingViewManager.updateText(getString(R.string.mi_last_app));
            }
            toastSent = true;
        }
        return toastSent;
    }

    /**
     * Order matters here: the static context and mContext are set before anything reads them, the
     * database is opened before the contacts list loads, and calculateHotspotPosition runs before
     * addFloatingView, which hands the computed offsets and sizes to FloatingViewManager. Without
     * contacts access the permission screen opens in a new cleared task and stopSelf is requested,
     * but the rest of onCreate still runs. Two tasks are posted 500 ms later: the notification and
     * alarm checks below and LastAppSaver.
     */
    @Override
    public void onCreate() {
        Log.d("SwipeWindowService", "[SERVICE] onCreate");
        Utils.SWIPE_SERVICE_CONTEXT = this;
        mContext = this;
        myFirebaseRef = new Firebase("https://your-firebase-app.firebaseio.example/");
        // Each listener comes from FirebaseUtil and is stored in a field so onDestroy can detach
        // it.
        inAppOfferListener = myFirebaseRef.child(getString(R.string.firebase_inapp_offer)).addValueEventListener(getFirebaseUtilInstance().inAppOfferEventListener());
        notificationOneListener = myFirebaseRef.child(getString(R.string.firebase_notification1)).addValueEventListener(getFirebaseUtilInstance().notificationOneEventListener());
        notificationTwoListener = myFirebaseRef.child(getString(R.string.firebase_notification2)).addValueEventListener(getFirebaseUtilInstance().notificationTwoEventListener());
        dailyStatusListener = myFirebaseRef.child(getString(R.string.firebase_daily_status)).addValueEventListener(getFirebaseUtilInstance().dailyStatusEventListener());
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        SystemInformationUtil.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SystemInformationUtil.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        // The two typefaces live in static fields and are loaded from assets only when either is
        // missing, so a service recreated in the same process reuses them.
        if (DrawerApplication.FONT_AWESOME == null || DrawerApplication.MATERIAL_ICONS == null) {
            DrawerApplication.FONT_AWESOME = Typeface.createFromAsset(getAssets(), "font/FontAwesome.otf");
            DrawerApplication.MATERIAL_ICONS = Typeface.createFromAsset(getAssets(), "font/MaterialIcons-Regular.ttf");
        }
        FontIconTypefaceHolder.init(getAssets(), "font/MaterialIcons-Regular.ttf");

        DBUtil.openDB(mContext);

        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("cool");
            EntityProviderUtil.getInstance(mContext).loadList();
        } else {
            System.out.println("not cool");
            Intent intent = new Intent(mContext, PermissionScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            stopSelf();
        }
        Utils.initTheme(this, false);
        super.onCreate();
        removeEmptyView();
        registerReceiverAndContentObserver();
        calculateHotspotPosition();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        if (!PermissionController.checkSystemAlertPermission(mContext)) {
            Log.d("SwipeWindowService", "[SERVICE] onCreate-->show permission alert if not permitted to draw over top");
            showDrawOverOtherAppsNotPermitted();
        } else {
            Log.d("SwipeWindowService", "[SERVICE] onCreate-->show hotspot if permitted to draw over top");
            addFloatingView();
        }

        // A Handler made with no arguments binds to the thread running onCreate, the main thread,
        // so both posted tasks and refreshDropZones' work run there.
        handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                {
                    // With accessibility enabled and google_play_update_time still 0, a pending
                    // first-launch tutorial list triggers a one-time update notice, and
                    // LAUNCHED_FIRST_TIME is stored so it counts as done; otherwise, when any of
                    // the four runtime permissions has never been requested, a pro-features notice
                    // appears with one chance in three, because nextInt(3) returns 0, 1 or 2.
                    boolean hasPermission = Utils.isAccessibilityEnabled(mContext);
                    if (hasPermission) {
                        if (DataStoreUtil.getValue(mContext.getString(R.string.google_play_update_time), 0L) == 0L) {
                            final Map<String, PermissionStringAndFragments> fragmentsMap = PermissionController.getEachPermission(mContext);
                            if (fragmentsMap.get("LAUNCHED_FIRST_TIME") != null && fragmentsMap.get("LAUNCHED_FIRST_TIME").getTutorialLists().size() != 0) {
                                PermissionController.setTutorialList(mContext, fragmentsMap.get("LAUNCHED_FIRST_TIME").getTutorialLists());

                                Map<String, Boolean> checks = new HashMap<String, Boolean>();
                                checks.put("LAUNCHED_FIRST_TIME", true);
                                (new PermissionController()).setMap(mContext, checks);

                                Utils.showNotification(mContext, getString(R.string.hotspot_update), getString(R.string.hotspot_update_desc), true, HOTSPOT_DISABLED_NOTIFICATION_TAG, new OnNotificationCreated() {
                                    @Override
                                    public void OnBuilderReturned(NotificationCompat.Builder builder) {
                                        // Tapping broadcasts the RESTART action, which the
                                        // receiver registered in
                                        // registerReceiverAndContentObserver listens for; when
                                        // camera, phone, contacts or storage permission is still
                                        // missing, the tap opens the permission screen instead,
                                        // because the later setContentIntent replaces the first.
                                        builder.setAutoCancel(false);
                                        Intent intent = new Intent(Utils.getPackageName(mContext) + ".RESTART");
                                        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        builder.setContentIntent(pIntent);
                                        if (!PermissionController.hasPermission(mContext, Manifest.permission.CAMERA) ||
                                                !PermissionController.hasPermission(mContext, Manifest.permission.CALL_PHONE) ||
                                                !PermissionController.hasPermission(mContext, Manifest.permission.READ_CONTACTS) ||
                                                !PermissionController.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                                                ) {
                                            Intent permissionIntent = new Intent(mContext, PermissionScreenActivity.class);
                                            PendingIntent permissionPendingIntent = PendingIntent.getActivity(mContext, 0, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            builder.setContentIntent(permissionPendingIntent);
                                        }
                                    }
                                });
                            } else if (fragmentsMap.get("NOTHING") != null && hasPermission && (!PermissionController.hasRequestedPermission(mContext, Manifest.permission.CAMERA) || !PermissionController.hasRequestedPermission(mContext, Manifest.permission.CALL_PHONE)
                                    || !PermissionController.hasRequestedPermission(mContext, Manifest.permission.READ_CONTACTS) || !PermissionController.hasRequestedPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                                if ((new Random()).nextInt(3) == 1) {
                                    Utils.showNotification(mContext, getString(R.string.pro_feaure_update_title), getString(R.string.pro_features_update_content), true, HOTSPOT_DISABLED_NOTIFICATION_TAG, new OnNotificationCreated() {
                                        @Override
                                        public void OnBuilderReturned(NotificationCompat.Builder builder) {
                                            builder.setAutoCancel(false);
                                            Intent intent = new Intent(Utils.getPackageName(mContext) + ".RESTART");
                                            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            builder.setContentIntent(pIntent);

                                            if (!PermissionController.hasPermission(mContext, Manifest.permission.CAMERA) ||
                                                    !PermissionController.hasPermission(mContext, Manifest.permission.CALL_PHONE) ||
                                                    !PermissionController.hasPermission(mContext, Manifest.permission.READ_CONTACTS) ||
                                                    !PermissionController.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    ) {
                                                Intent permissionIntent = new Intent(mContext, PermissionScreenActivity.class);
                                                PendingIntent permissionPendingIntent = PendingIntent.getActivity(mContext, 0, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                builder.setContentIntent(permissionPendingIntent);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if (!Utils.isTutorialSeen()) {
                        // Without accessibility, this notice appears only until the tutorial has
                        // been seen. Tapping starts the FROM_RE_ENABLE action and dismissing opens
                        // AccessibilityNotificationDismissActivity; both pending intents use
                        // request code 1 but wrap different intents, so neither replaces the
                        // other.
                        Utils.showNotification(mContext, getString(R.string.accessibility_re_enable_notice), getString(R.string.accessibility_re_enable_notice_desc), true, HOTSPOT_DISABLED_NOTIFICATION_TAG, new OnNotificationCreated() {
                            @Override
                            public void OnBuilderReturned(NotificationCompat.Builder builder) {
                                builder.setAutoCancel(true);
                                Intent intent = new Intent(AccessibilityNotificationDismissActivity.FROM_RE_ENABLE);
                                Intent delete = new Intent(mContext, AccessibilityNotificationDismissActivity.class);
                                delete.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                PendingIntent da = PendingIntent.getActivity(mContext, 1, delete, PendingIntent.FLAG_UPDATE_CURRENT);
                                builder.setDeleteIntent(da);
                                PendingIntent pIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                builder.setContentIntent(pIntent);
                            }
                        });
                    }

                    // Schedules the feedback broadcast 7 days ahead (7*24*60*60*1000 = 604,800,000
                    // ms, which still fits in an int) unless feedback was already given or
                    // declined; set replaces an earlier alarm with the same pending intent, so
                    // each service start moves the date forward.
                    if (PermissionController.checkSystemAlertPermission(mContext) && !DataStoreUtil.getValue("FEEDBACK", false) && !DataStoreUtil.getValue("DO_NOT_ASK", false)) {
                        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, PendingIntent.getBroadcast(mContext, 2, new Intent(Utils.getPackageName(mContext) + ".OPEN_FEEDBACK"), PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    // With a timed disable, a re-enable alarm is scheduled for the stored time
                    // only if that time is in the future and less than 7 days away; an enabled
                    // hotspot or a complete disable cancels the alarm, and a timed disable outside
                    // that window leaves any alarm as it is.
                    if (PermissionController.checkSystemAlertPermission(mContext)) {
                        if (!DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true) && !isDisabledCompletely()) {
                            long time = DataStoreUtil.getValue(getString(R.string.hotspot_re_enable), 0L);
                            Log.v("Re-enable time", "Remaining time for swipe drawer hotspot to restart" + time);
                            if (time - System.currentTimeMillis() < 7 * 24 * 60 * 60 * 1000 && time - System.currentTimeMillis() > 0) {
                                Utils.scheduleAlarm(mContext, time);
                            }
                        } else {
                            Utils.cancelAlarm(mContext);
                        }
                    }
                }
            }
        };
        handler.postDelayed(r, 500);
        handler.postDelayed(new LastAppSaver(this), 500);
    }

    /**
     * hotspot_re_enable holds -1 for a permanent disable, 0 when no re-enable is pending, and
     * otherwise the wall-clock time in milliseconds at which the hotspot should come back.
     */
    public boolean isDisabledCompletely() {
        Log.d("SwipeWindowService", "[HOTSPOT] isDisabledCompletely-->checking if hotspot is completely turned off, " + DataStoreUtil.getValue(getString(R.string.hotspot_re_enable), 0l));
        return DataStoreUtil.getValue(getString(R.string.hotspot_re_enable), 0l) == -1;
    }

    /**
     * Undoes onCreate's registrations: pending handler tasks are removed so the delayed checks and
     * LastAppSaver cannot run against a destroyed service, a running re-enable countdown is
     * cancelled, each Firebase listener is removed from the child it was added to, the shared
     * camera is released, and the hotspot windows are removed. Utils.SWIPE_SERVICE_CONTEXT is
     * cleared as well.
     */
    @Override
    public void onDestroy() {
        Log.d("SwipeWindowService", "[SERVICE] onDestroy");
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterContactObserver();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (reEnableCountDownTimer != null) {
            reEnableCountDownTimer.cancel();
        }
        myFirebaseRef.child(getString(R.string.firebase_inapp_offer)).removeEventListener(inAppOfferListener);
        myFirebaseRef.child(getString(R.string.firebase_notification1)).removeEventListener(notificationOneListener);
        myFirebaseRef.child(getString(R.string.firebase_notification2)).removeEventListener(notificationTwoListener);
        myFirebaseRef.child(getString(R.string.firebase_daily_status)).removeEventListener(dailyStatusListener);
        Utils.SWIPE_SERVICE_CONTEXT = null;

        if (ActionUtil.cam != null) {
            Log.d("SwipeWindowService", "[UTIL] onDestroy--> Release Camera");
            ActionUtil.cam.release();
            ActionUtil.cam = null;
        }
        if (mFloatingViewManager != null) {
            Log.d("SwipeWindowService", "[HOTSPOT] onDestroy--> Remove hotspot");
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("SwipeWindowService", "[SERVICE] stopService");
        return super.stopService(name);
    }

    /**
     * Asks how long to hide the hotspot, after haptic feedback when that preference is on. The
     * labels map index for index to minutes in times: 15, 30, 120, 360, and 0 for the forever
     * choice. selectedIndex is a one-element array so the choice listener can write the selection
     * and the confirm listener can read it. The hotspot is hidden before the dialog opens; if the
     * dialog cannot be drawn without overlay permission, the permission activity opens instead.
     */
    public void requestHotspotDisableAlert(final HotspotDisableResponse response) {
        Log.d("SwipeWindowService", "[NOTIFICATION] requestHotspotDisableAlert");
        Utils.doHapticFeedback(vibrator, DataStoreUtil.getValue(mContext.getString(R.string.haptic_feedback), true));
        final String[] timeArray = new String[]{"15 Minutes", "30 Minutes", "2 Hours", "6 Hours", getString(R.string.label_disable_forever)};
        final long[] times = new long[]{15, 30, 2 * 60, 6 * 60, 0};
        final int[] selectedIndex = {0};
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        hideBatteryBarCheckBox = new CheckBox(mContext);
        hideBatteryBarCheckBox.setText(getString(R.string.label_disable_for_battery_bar));
        hideBatteryBarCheckBox.setTextSize(15f);
        LinearLayout.LayoutParams H_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hideBatteryBarCheckBox.setLayoutParams(H_params);
        layout.addView(hideBatteryBarCheckBox);
        LinearLayout descriptionLayout = new LinearLayout(mContext);
        TextView tv = new TextView(mContext);
        tv.setText(getString(R.string.LABEL_ALERT_HOTSPOT_DISABLED_DESC));
        LinearLayout.LayoutParams layout_description = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionLayout.setLayoutParams(layout_description);
        // H_params is replaced here, and this new object ends up shared by the text and the
        // checkbox, so the centered gravity set below applies to both.
        H_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setPadding(14, 12, 4, 0);
        tv.setLayoutParams(H_params);
        descriptionLayout.addView(tv);
        layout.addView(descriptionLayout);
        H_params.gravity = Gravity.CENTER;
        hideBatteryBarCheckBox.setLayoutParams(H_params);
        tv.setLayoutParams(H_params);

        try {

            setHotspotVisibility(View.GONE);
            AlertDialogUtil.showSingleChoiceAlert(mContext, getString(R.string.LABEL_ALERT_DISABLE_HOTSPOT), getString(R.string.yes_label), getString(R.string.label_cancel), layout, timeArray, 0, true, true,
                    new HotspotDisableChoiceListener(this, selectedIndex), new HotspotDisableConfirmListener(this, times, selectedIndex, response), new HotspotDisableCancelListener(this, response));
        } catch (NoPermissionException e) {
            e.printStackTrace();
            showDrawOverOtherAppsNotPermitted();
        }
    }

    /**
     * Does nothing when no observer was created; it runs before each new observer is created and
     * from onDestroy.
     */
    public void unregisterContactObserver() {
        Log.d("SwipeWindowService", "[SERVICE] unregisterContactObserver");
        if (myContactContentObserver != null)
            this.getApplication().getContentResolver().unregisterContentObserver(myContactContentObserver);
    }

    /**
     * Reads keep_foreground, default false, which decides whether hotspot state is shown through
     * the foreground notification or a plain one.
     */
    public boolean isForeground() {
        Log.d("SwipeWindowService", "[SERVICE] isForeground");
        return DataStoreUtil.getValue(getString(R.string.keep_foreground), false);
    }

    /**
     * Applies a requested visibility against the stored state. If the hotspot is enabled and not
     * permanently disabled, a passed re-enable time (including 0, since 0 minus now is negative)
     * or a running countdown completes re-enabling: the disabled notice is cleared, both stored
     * values are reset and the battery bar is told to refresh. If the hotspot is disabled, a GONE
     * request posts a tap-to-restart notice and the hotspot is hidden. Enabled but permanently
     * disabled changes nothing.
     */
    public void setHotspotVisibility(int visibility) {
        PermissionStringAndFragments fragments = PermissionController.getAllRequiredPermission(mContext);
        Log.d("SwipeWindowService", "[HOTSPOT] setHotspotVisibility" + DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true) + "::" + (fragments.getTutorialLists().size() > 0 || fragments.getmPermissions().size() > 0));
        hotspotVisibility = visibility;
        if (DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true)) {
            if (!isDisabledCompletely()) {
                long timer = DataStoreUtil.getValue(getString(R.string.hotspot_re_enable), 0l) - System.currentTimeMillis();
                Log.v("Re-enable time", "Remaining time for swipe drawer hotspot to restart" + timer);
                if (timer <= 0 || reEnableCountDownTimer != null) {
                    Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->countdown was over");
                    mNotificationManager.cancel(HOTSPOT_DISABLED_NOTIFICATION_TAG);
                    Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_enable 2");
                    DataStoreUtil.putValue(mContext.getString(R.string.hotspot_enable), true);
                    Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 3");
                    DataStoreUtil.putValue(mContext.getString(R.string.hotspot_re_enable), 0L);
                    sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_CHANGED"));

                    Log.d("SwipeWindowService", "[HOTSPOT] setHotspotVisibility-->display if enabled");
                    if (isForeground()) {
                        Log.d("SwipeWindowService", "[HOTSPOT] setHotspotVisibility-->attach to foreground if enabled");
                        attachForegroundNotification(getString(R.string.hotspot_enabled_label).replace("XXXX", getString(R.string.app_name)), getString(R.string.tap_to_configure), NotificationCompat.PRIORITY_MIN, false);
                    }

                    // A VISIBLE request is held back while tutorials or permissions are
                    // outstanding: a permission notice is posted and the method returns before the
                    // hotspot is touched. Once nothing is outstanding, that notice is cleared and
                    // the battery bar is marked enabled.
                    if (hotspotVisibility == View.VISIBLE) {
                        if (fragments.getTutorialLists().size() > 0 || fragments.getmPermissions().size() > 0) {
                            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            NotificationCompat.Builder builder = Utils.createNotificationBuilder(mContext, getString(R.string.permissions_required).replace("XXXX", getString(R.string.app_name)), getNotificationIcon(), getString(R.string.permissions_required).replace("XXXX", getString(R.string.app_name)), getString(R.string.tap_to_configure), true);
                            Intent intent = new Intent(mContext, PermissionScreenActivity.class);
                            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pIntent);
                            mNotificationManager.notify(PERMISSION_REQUIRED_NOTIFICATION_TAG_2, builder.build());
                            return;
                        } else {
                            mNotificationManager.cancel(PERMISSION_REQUIRED_NOTIFICATION_TAG_2);
                            DataStoreUtil.putValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), true);
                        }
                    } else {
                        mNotificationManager.cancel(PERMISSION_REQUIRED_NOTIFICATION_TAG_2);
                    }
                    if (mFloatingViewManager != null) {
                        mFloatingViewManager.setHotspotVisibility(visibility);
                    }
                } else {
                    Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->continue countdown to re-enable hotspot");
                    // A future re-enable time with no countdown yet starts one for the remaining
                    // time with a tick of a tenth of it, which the timer constructor divides by 10
                    // again; 600,000 ms left gives 60,000 here and 6,000 ms ticks.
                    reEnableCountDownTimer = new ReEnableCountDownTimer(timer, timer / 10L).start();
                    setHotspotVisibility(View.GONE);
                }
            }
        } else {
            Log.d("SwipeWindowService", "[HOTSPOT] setHotspotVisibility-->not enabled");
            // The battery bar is told to hide only when it has also been switched off along with
            // the hotspot.
            if (!DataStoreUtil.getValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), true)) {
                System.out.println("Changing battery_bar_with_hotspot_enable false");
                sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_HIDDEN"));
            }
            // Skipped for a permanent disable or without overlay permission; otherwise the
            // disabled notice goes into the foreground notification when keep_foreground is on, or
            // into the disabled-hotspot notification whose tap broadcasts RESTART or opens the
            // permission screen.
            if (visibility == View.GONE && !isDisabledCompletely() && PermissionController.checkSystemAlertPermission(mContext)) {
                if (isForeground()) {
                    attachForegroundNotification(getString(R.string.hotspot_disabled_label).replace("XXXX", getString(R.string.app_name)), getString(R.string.tap_to_restart), NotificationCompat.PRIORITY_MIN, true);
                } else {
                    if (visibility == View.GONE && PermissionController.checkSystemAlertPermission(mContext)) {
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = Utils.createNotificationBuilder(mContext, getString(R.string.hotspot_disabled_label).replace("XXXX", getString(R.string.app_name)), getNotificationIcon(), getString(R.string.hotspot_disabled_label).replace("XXXX", getString(R.string.app_name)), getString(R.string.tap_to_restart), true);
                        Intent intent = new Intent(Utils.getPackageName(mContext) + ".RESTART");
                        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pIntent);
                        if (!PermissionController.hasPermission(mContext, Manifest.permission.CAMERA) ||
                                !PermissionController.hasPermission(mContext, Manifest.permission.CALL_PHONE) ||
                                !PermissionController.hasPermission(mContext, Manifest.permission.READ_CONTACTS) ||
                                !PermissionController.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                                ) {
                            Intent permissionIntent = new Intent(mContext, PermissionScreenActivity.class);
                            PendingIntent permissionPendingIntent = PendingIntent.getActivity(mContext, 0, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(permissionPendingIntent);
                        }
                        mNotificationManager.notify(HOTSPOT_DISABLED_NOTIFICATION_TAG, builder.build());
                    }
                }
            }
            // On this disabled path the hotspot is hidden whatever visibility was requested.
            if (mFloatingViewManager != null) {
                mFloatingViewManager.setHotspotVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the hotspot once: while mFloatingViewManager exists this does nothing. The view is
     * added with the alpha, position and size computed by calculateHotspotPosition, a 25 dp value,
     * the stored color (white by default) and the button label. Stored state then picks the first
     * visibility: enabled clears old notices and resets the re-enable time; a permanent disable
     * also turns the battery-bar setting off and hides the hotspot; a timed disable with no
     * countdown resumes the countdown or, once the time has passed, marks the hotspot enabled.
     */
    final void addFloatingView() {
        Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView");
        if (mFloatingViewManager == null) {
            mFloatingViewManager = new FloatingViewManager(mContext, getFloatingViewListener());
            floatingViewContentView = new ImageView(mContext);
            floatingViewContentView.setImageResource(R.drawable.logo_drag_handle);
            mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
            float alpha = Utils.calculateHotspotAlpha(DataStoreUtil.getValue(mContext.getString(R.string.hotspot_alpha), getResources().getInteger(R.integer.default_hotspot_alpha)));

            mFloatingViewManager.addViewToWindow(floatingViewContentView, 1,
                    (int) (alpha * 255f), hotspotVerticalOffset, hotspotHorizontalOffset != 0, dragOverHeight, dragOverWidth, Utils.DPToPixels(mContext, 25), DataStoreUtil.getValue(getString(R.string.hotspot_color), getResources().getColor(android.R.color.white)), getStoredHotspotButton());
            mNotificationManager.cancel(PERMISSION_REQUIRED_NOTIFICATION_TAG_2);
            if (DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true)) {
                Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->Clear notification if hotspot was previously disabled");
                mNotificationManager.cancel(HOTSPOT_DISABLED_NOTIFICATION_TAG);
                Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 4");
                DataStoreUtil.putValue(mContext.getString(R.string.hotspot_re_enable), 0L);
                if (isForeground()) {
                    Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->attach service to foreground notification if allowed");
                    attachForegroundNotification(getString(R.string.hotspot_enabled_label).replace("XXXX", getString(R.string.app_name)), getString(R.string.tap_to_configure), NotificationCompat.PRIORITY_MIN, false);
                } else {
                    mNotificationManager.cancel(HOTSPOT_FOREGROUND_NOTIFICATION_TAG);
                }
            } else if (isDisabledCompletely()) {
                Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->hotspot is gone because it is disabled");
                DataStoreUtil.putValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), false);
                setHotspotVisibility(View.GONE);
            } else if (reEnableCountDownTimer == null) {
                // Example: a re-enable time 5 minutes ahead gives timer 300,000 ms, so the hotspot
                // is hidden and a countdown started; a time in the past marks the hotspot enabled.
                // setHotspotVisibility(VISIBLE) follows in both cases and applies that method's
                // rules.
                long timer = DataStoreUtil.getValue(getString(R.string.hotspot_re_enable), 0l) - System.currentTimeMillis();
                Log.v("Re-enable time", "Remaining time for swipe drawer hotspot to restart" + timer);
                if (timer > 0) {
                    Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->continue countdown to re-enable hotspot");
                    setHotspotVisibility(View.GONE);
                    reEnableCountDownTimer = new ReEnableCountDownTimer(timer, timer / 10L).start();
                } else {
                    Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->countdown was over");
                    mNotificationManager.cancel(HOTSPOT_DISABLED_NOTIFICATION_TAG);
                    DataStoreUtil.putValue(mContext.getString(R.string.hotspot_enable), true);
                    DataStoreUtil.putValue(mContext.getString(R.string.hotspot_re_enable), 0L);
                }
                setHotspotVisibility(View.VISIBLE);
            } else if (!DataStoreUtil.getValue(mContext.getString(R.string.hotspot_enable), true)) {
                Log.d("SwipeWindowService", "[HOTSPOT] addFloatingView-->Wondering if this code is ever executed???");
                setHotspotVisibility(View.GONE);
            }
        }
    }

    private FirebaseUtil getFirebaseUtilInstance() {
        return FirebaseUtil.getInstance(mContext, new ServiceFirebaseEventController(this));
    }

    final int getNotificationIcon() {
        Log.d("SwipeWindowService", "[NOTIFICATION] getNotificationIcon");
        return R.drawable.ic_app_icon;
    }

    private void openOverlayPermissionActivity() {
        Intent intent = new Intent(mContext, EnableDrawOverAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens the overlay permission screen in a new, cleared task; used when onCreate or the
     * disable dialog finds drawing over other apps not permitted.
     */
    final void showDrawOverOtherAppsNotPermitted() {
        Log.d("SwipeWindowService", "[NOTIFICATION] showDrawOverOtherAppsNotPermitted");
        openOverlayPermissionActivity();
    }

    /**
     * Hides the hotspot for ConstantUtils.TEMP_HOTSPOT_HIDE_TIMER ms: it stores the return time as
     * now plus that value with hotspot_enable false, tells the battery bar to hide, and starts a
     * countdown whose finish restores both stored values and shows the hotspot again. The timer
     * gets the full time as its tick, which the constructor turns into a tenth.
     */
    final void doubleTapAction() {
        Log.d("SwipeWindowService", "[HOTSPOT] doubleTapAction");
        Toast.makeText(mContext, getString(R.string.hotspot_hidden_temp_toast) + "20 seconds", Toast.LENGTH_SHORT).show();
        setHotspotVisibility(View.GONE);
        Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 5");
        DataStoreUtil.putValue(mContext.getString(R.string.hotspot_re_enable), System.currentTimeMillis() + ConstantUtils.TEMP_HOTSPOT_HIDE_TIMER);
        Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_enable 3");
        DataStoreUtil.putValue(mContext.getString(R.string.hotspot_enable), false);
        sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_HIDDEN"));
        Log.d("SwipeWindowService", "[HOTSPOT] doubleTapAction-->CountDownTimer-->onDoubleTab-->");
        reEnableCountDownTimer = new ReEnableCountDownTimer(ConstantUtils.TEMP_HOTSPOT_HIDE_TIMER, ConstantUtils.TEMP_HOTSPOT_HIDE_TIMER).start();
    }

    /**
     * Handles a vertical swipe on the hotspot. First a version gate: DISABLE_UPTO_VERSION has its
     * dots removed and is parsed as an integer, so "1.2.3" becomes 123, and if this app's
     * versionCode is at most that number an update dialog is shown and nothing else happens. The
     * default "0" never blocks a positive versionCode. A stored value with characters other than
     * digits and dots makes Integer.parseInt throw, and that exception is not caught here.
     */
    final void swipeVerticalAction(int action, String trigger) {
        Log.d("SwipeWindowService", "[HOTSPOT] swipeVerticalAction");
        removeEmptyView();
        String maxVersion = DataStoreUtil.getValue("DISABLE_UPTO_VERSION", "0");
        int parentVersion = Integer.parseInt(maxVersion.replace(".", ""));
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo.versionCode <= parentVersion) {
                AlertDialogUtil.showOkCancelAlert(mContext, getString(R.string.app_disabled_title), getString(R.string.app_disabled_message), getString(R.string.update_now_label), getString(R.string.label_close), false, true, new StoreUpdateClickListener(this));
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }
        // Swipes need the folder-gesture pro feature; without it, settings open on section 2.
        // action 2 is up and 3 is down, and any other value does nothing. A trigger equal to
        // FloatingView.BUTTON_TAG selects the small-area mapping, any other trigger the large one.
        // Each handled swipe is also sent to the analytics tracker.
        boolean proFeatureAccessible = ProFeatureUtils.getInstance(mContext, new ServiceExpiryAlert(this)).isFolderGesture();
        if (proFeatureAccessible) {
            Log.d("SwipeWindowService", "[HOTSPOT] swipeVerticalAction-->swiped up");
            if (action == 2) {
                DrawerApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Hotspot usage").setAction("Hotspot Swiped").setLabel("Hotspot swiped up [" + trigger + "]").setValue(1).build());
                performSwipeTask(!trigger.equals(FloatingView.BUTTON_TAG), true);
            } else if (action == 3) {
                Log.d("SwipeWindowService", "[HOTSPOT] swipeVerticalAction-->swiped down");
                DrawerApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Hotspot usage").setAction("Hotspot Swiped").setLabel("Hotspot swiped down [" + trigger + "]").setValue(1).build());
                performSwipeTask(!trigger.equals(FloatingView.BUTTON_TAG), false);
            }
        } else {
            openActivityWithProFeatures(2);
        }
    }

    /**
     * Turns area and direction into one of four preference keys and its default (large area up
     * Settings, down Search; small area up and down the Utils labels for global actions 3 and 4),
     * then dispatches the stored label: known titles start ActionUtil actions or system settings,
     * and anything else goes to performGlobalAction as a global action or custom switch. The
     * chosen label is then shown in a toast with an ellipsis.
     */
    public void performSwipeTask(boolean largeSwipeArea, boolean direction) {
        int preference = 0;
        String defaultVal = null;
        if (largeSwipeArea && !direction) {
            preference = R.string.hotspot_upper_swipe_down;
            defaultVal = "Search";
        } else if (largeSwipeArea && direction) {
            preference = R.string.hotspot_upper_swipe_up;
            defaultVal = "Settings";
        } else if (!largeSwipeArea && direction) {
            preference = R.string.hotspot_lower_swipe_up;
            defaultVal = Utils.getGlobalAccessibilityActionLabel(mContext, 3);
        } else if (!largeSwipeArea && !direction) {
            preference = R.string.hotspot_lower_swipe_down;
            defaultVal = Utils.getGlobalAccessibilityActionLabel(mContext, 4);
        }
        String action = DataStoreUtil.getValue(mContext.getString(preference), defaultVal);
        System.out.println(action + "SwipeAction" + largeSwipeArea + direction);

        if (action.equals(getString(R.string.title_search))) {
            ActionUtil.getInstance(SwipeWindowService.this).startAction("SEARCH_BUTTON");
        } else if (action.equals(getString(R.string.title_frequent_app))) {
            ActionUtil.getInstance(SwipeWindowService.this).startAction("FREQUENT_APP_BUTTON");
        } else if (action.equals(getString(R.string.title_frequent_contact))) {
            ActionUtil.getInstance(SwipeWindowService.this).startAction("FREQUENT_CONTACT_BUTTON");
        } else if (action.equals(getString(R.string.title_call_logs))) {
            ActionUtil.getInstance(SwipeWindowService.this).startAction("CALL_LOGS_BUTTON");
        } else if (action.equals(getString(R.string.title_settings))) {
            ActionUtil.getInstance(SwipeWindowService.this).startAction("SETTING_BUTTON");
        } else if (action.equals(getString(R.string.title_system_settings))) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            performGlobalAction(action);
        }
        Toast.makeText(this, action + "...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens SettingActivity in a cleared task with the section to show in the intentShowAlert
     * extra, and records the launch time in Utils.millis.
     */
    final void openActivityWithProFeatures(final int sectionToShow) {

        Intent intent = new Intent(mContext, SettingActivity.class);
        intent.putExtra("intentShowAlert", sectionToShow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Utils.millis = System.currentTimeMillis();
    }

    /**
     * Puts the service in the foreground with a hotspot status notification, unless the hotspot is
     * permanently disabled, in which case foreground state and its notification are removed.
     * Priority is applied only from Jelly Bean on. With alertRestart the tap broadcasts RESTART;
     * otherwise it opens SwipeOpenActivity with the QUICK_HOTSPOT_CONFIG action. The notification
     * uses HOTSPOT_FOREGROUND_NOTIFICATION_TAG, which addFloatingView cancels when foreground mode
     * is off.
     */
    private void attachForegroundNotification(String title, String text, int priority, boolean alertRestart) {
        Log.d("SwipeWindowService", "[SERVICE] attachForegroundNotification");
        if (!isDisabledCompletely()) {
            Log.d("SwipeWindowService", "[SERVICE] attachForegroundNotification--> attaching to foreground if not disabled completely");
            mForeGroundBuilder = Utils.createNotificationBuilder(mContext, title, getNotificationIcon(), title, text, true);
            if (SystemInformationUtil.SDK >= Build.VERSION_CODES.JELLY_BEAN) {
                mForeGroundBuilder.setPriority(priority);
            }
            PendingIntent pIntent;
            if (alertRestart) {
                Intent intent = new Intent(Utils.getPackageName(mContext) + ".RESTART");
                pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mForeGroundBuilder.setContentIntent(pIntent);
            } else {
                Intent intent = new Intent(mContext, SwipeOpenActivity.class);
                intent.setAction(Utils.getPackageName(mContext) + ".QUICK_HOTSPOT_CONFIG");
                pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mForeGroundBuilder.setContentIntent(pIntent);
            startForeground(HOTSPOT_FOREGROUND_NOTIFICATION_TAG, mForeGroundBuilder.build());
        } else {
            Log.d("SwipeWindowService", "[SERVICE] attachForegroundNotification--> stopping foreground if disabled completely");
            stopForeground(true);
        }
    }

    /**
     * Registers one receiver for this app's package-prefixed actions (overlay, refresh, hide,
     * message, data reload, restart, torch) and for system events: closing system dialogs and
     * Bluetooth, Wi-Fi, Wi-Fi hotspot and ringer state changes. The contact observer is then
     * replaced.
     */
    private void registerReceiverAndContentObserver() {
        Log.d("SwipeWindowService", "[SERVICE] registerReceiverAndContentObserver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utils.getPackageName(mContext) + ".START_OVERLAY");
        filter.addAction(Utils.getPackageName(mContext) + ".REFRESH_SERVICE");
        filter.addAction(Utils.getPackageName(mContext) + ".HIDE_HOTSPOT");
        filter.addAction(Utils.getPackageName(mContext) + ".SHOW_OVERLAY_MESSAGE");
        filter.addAction(Utils.getPackageName(mContext) + ".INIT_DATA_RELOAD");
        filter.addAction(Utils.getPackageName(mContext) + ".RESTART");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction(Utils.getPackageName(mContext) + ".TURN_OFF_TORCH");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        registerContactObserver();
    }

    /**
     * Drops any existing observer before creating a new one, so a repeated call does not leave the
     * previous observer registered.
     */
    private void registerContactObserver() {
        unregisterContactObserver();
        myContactContentObserver = new ServiceContactObserver(this, mContext);
    }

    private void refreshDropZones(final RefreshComplete response) {
        Log.d("SwipeWindowService", "[CONTACTS] refreshDropZones");
        // loadList starts AsyncTasks, so it runs on the main thread, where the completion
        // callback may touch the overlay.
        handler.post(new DropZoneListLoader(this, response));
    }

    /**
     * Reloads drop-zone data and, through DropZoneResetOnRefresh, resets the overlay's drop zones
     * once the reload has finished.
     */
    final void initDataReload() {
        Log.d("SwipeWindowService", "[CONTACTS] initDataReload");
        refreshDropZones(new DropZoneResetOnRefresh(this));
    }

    /**
     * Delegates to showOverlayInService.
     */
    final void showOverlay(boolean dontShowAgain, boolean showProFeatureAlert) {
        Log.d("SwipeWindowService", "[SERVICE] showOverlay-->Starting OverlayActivity");
        showOverlayInService(true);
    }

    /**
     * Shows the full-screen overlay. The OverlayView is created once and reused, switching its
     * content and clearing its swipe-completed state on later calls; it is added to the window
     * manager only when not already shown, so repeated calls never add it twice. Without overlay
     * permission the permission screen opens instead. Unlike the tip windows, this one lacks
     * FLAG_NOT_FOCUSABLE, so it can take input focus.
     */
    final void showOverlayInService(boolean dontShowAgain) {
        if (PermissionController.checkSystemAlertPermission(mContext)) {
            if (emptyView == null) {
                emptyView = new OverlayView(mContext, new ServiceOverlayController(this), dontShowAgain);
            } else {
                emptyView.switchView(dontShowAgain);
                emptyView.setSwipeCompleted(false);
            }
            if (!emptyView.isShown()) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(emptyView, params);
            }
        } else {
            openOverlayPermissionActivity();
        }
    }

    /**
     * Converts the stored thickness setting, or the resource default, into a pixel width through
     * Utils.calculateHotspotWidth.
     */
    private int getHotspotWidth() {
        return Utils.calculateHotspotWidth(mContext, DataStoreUtil.getValue(getString(R.string.pref_hotspot_thickness), getResources().getInteger(R.integer.default_hotspot_thickness)));
    }

    /**
     * The base height is a fifth of the screen height in landscape (height below width) and a
     * tenth in portrait, and each unit of the setting adds a twentieth. A stored value is used as
     * is; only the resource default has 1 subtracted. Example: portrait 1920 px tall, stored 3
     * gives 192 + 192*3/2 = 480; landscape 1080 px tall gives 216 + 108*3/2 = 378.
     */
    private int getHotspotHeight() {
        if (SystemInformationUtil.SCREEN_HEIGHT < SystemInformationUtil.SCREEN_WIDTH) {
            System.out.println((SystemInformationUtil.SCREEN_HEIGHT / 5) + ((SystemInformationUtil.SCREEN_HEIGHT / 10) * (DataStoreUtil.getValue(getString(R.string.pref_hotspot_height), getResources().getInteger(R.integer.default_hotspot_height) - 1)) / 2));
            System.out.println(";;;;;;;;;;;;;;;;;;;;;;;2+");
            return (SystemInformationUtil.SCREEN_HEIGHT / 5) + ((SystemInformationUtil.SCREEN_HEIGHT / 10) * (DataStoreUtil.getValue(getString(R.string.pref_hotspot_height), getResources().getInteger(R.integer.default_hotspot_height) - 1)) / 2);
        } else {
            System.out.println((SystemInformationUtil.SCREEN_HEIGHT / 10) + ((SystemInformationUtil.SCREEN_HEIGHT / 10) * (DataStoreUtil.getValue(getString(R.string.pref_hotspot_height), getResources().getInteger(R.integer.default_hotspot_height) - 1)) / 2));
            System.out.println(";;;;;;;;;;;;;;;;;;;;;;;1");
            return (SystemInformationUtil.SCREEN_HEIGHT / 10) + ((SystemInformationUtil.SCREEN_HEIGHT / 10) * (DataStoreUtil.getValue(getString(R.string.pref_hotspot_height), getResources().getInteger(R.integer.default_hotspot_height) - 1)) / 2);
        }
    }

    /**
     * Reads the stored top, defaulting to half the screen height minus dragOverHeight, and in
     * landscape scales it by 0.8 times height over width. Example: 1920x1080 landscape gives
     * 0.8*1080/1920 = 0.45, so a stored top of 800 becomes 360.
     */
    private int getHotspotVerticalOffset() {
        float screenRatio = 1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenRatio = SystemInformationUtil.SCREEN_HEIGHT * 0.8f / SystemInformationUtil.SCREEN_WIDTH;
        }
        System.out.println(screenRatio + ":screenRatio");
        final int hotspotPosition = DataStoreUtil.getValue(getString(R.string.pref_hotspot_top), SystemInformationUtil.SCREEN_HEIGHT / 2 - dragOverHeight);
        return (int) (screenRatio * hotspotPosition);
    }

    /**
     * Computes width, then height and top, then the side; the hotspot sits on the right unless the
     * preference says otherwise.
     */
    private void calculateHotspotPosition() {
        Log.d("SwipeWindowService", "[HOTSPOT] HOTSPOT CALCULATE POSITION AND DIMENSION");
        dragOverWidth = getHotspotWidth();
        updateHeightAndVerticalOffset();

        if (DataStoreUtil.getValue(getString(R.string.pref_hotspot_right_side), true)) {
            hotspotHorizontalOffset = SystemInformationUtil.SCREEN_WIDTH;
        } else {
            hotspotHorizontalOffset = 0;
        }
    }

    /**
     * Keeps the hotspot centered when its height changes: the top moves up by half the growth when
     * it is above 0, then by the full growth if the bottom would pass the screen, and the result
     * is saved. The first call, with dragOverHeight still 0, and calls with an unchanged height
     * skip this. Example: height 400 to 480, top 700, screen 1080 px tall: 700 - 40 = 660; 480 +
     * 660 = 1140 exceeds 1080, so 660 - 80 = 580 is stored.
     */
    private void updateHeightAndVerticalOffset() {
        int lastHeight = dragOverHeight;
        dragOverHeight = getHotspotHeight();
        hotspotVerticalOffset = getHotspotVerticalOffset();
        if (lastHeight != 0 && dragOverHeight != lastHeight) {
            if (hotspotVerticalOffset > 0) {
                hotspotVerticalOffset -= (dragOverHeight - lastHeight) / 2;
            }

            if (dragOverHeight + hotspotVerticalOffset > getResources().getDisplayMetrics().heightPixels) {
                hotspotVerticalOffset -= dragOverHeight - lastHeight;
            }
            DataStoreUtil.putValue(getString(R.string.pref_hotspot_top), hotspotVerticalOffset);
        }
    }

    /**
     * Callback run once a drop-zone reload has finished.
     */
    public interface RefreshComplete {
        public void onRefreshComplete();
    }

    /**
     * Receives the outcome of requestHotspotDisableAlert through its confirm and cancel listeners.
     */
    public interface HotspotDisableResponse {
        public void onResponse(boolean disabled);
    }

    /**
     * Countdown that brings back a hotspot hidden for a limited time. The tick interval passed in
     * is divided by 10 once more, and ticks only print the remaining time.
     */
    class ReEnableCountDownTimer extends CountDownTimer {

        public ReEnableCountDownTimer(long totalTime, long tickTime) {
            super(totalTime, tickTime / 10);
            System.out.println("millisUntilFinished:: " + tickTime);
            System.out.println("millisUntilFinished: " + totalTime);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("millisUntilFinished: " + millisUntilFinished);
        }

        /**
         * Clears the disabled notice, stores the hotspot as enabled with no pending re-enable
         * time, tells the battery bar to refresh, and asks setHotspotVisibility to show the
         * hotspot, which still holds it back while permissions or tutorials are outstanding.
         */
        @Override
        public void onFinish() {
            Log.d("SwipeWindowService", "[HOTSPOT] ReEnableCountDownTimer-->onFinish");
            mNotificationManager.cancel(HOTSPOT_DISABLED_NOTIFICATION_TAG);
            Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_enable 4");
            DataStoreUtil.putValue(mContext.getString(R.string.hotspot_enable), true);
            Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 5");
            DataStoreUtil.putValue(mContext.getString(R.string.hotspot_re_enable), 0L);
            sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_CHANGED"));
            setHotspotVisibility(View.VISIBLE);
        }
    }
}
