/*
 * Keeps a battery-level bar drawn over other apps as a system overlay and, every five minutes,
 * restarts a hotspot service whenever Utils.SWIPE_SERVICE_CONTEXT is null. It also shows a
 * notification asking for draw-over-apps permission if that permission is missing. onCreate stores
 * the static context and calls runOverlays once the stored first-run and agreement flags are both
 * false. runOverlays builds the bar, registers the screen and bar-configuration receivers and
 * starts the timer. Battery broadcasts then resize and recolor the bar and drive a charging
 * animation. ScreenReceiver and runOverlays share the timer and task fields: screen-on starts a
 * new schedule and screen-off cancels it.
 */
package com.galtanex.drawerapp.services;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.EnableDrawOverAppsActivity;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class HelperService extends AccessibilityService {


    /**
     * Read only by the screen-on timer task; while true, that task skips the hotspot restart even
     * when permission is granted.
     */
    public static boolean permissionActivity=false;
    private NotificationManager mNotificationManager;
    TimerTask task;
    Timer timer;
    /**
     * Notification id shared by showOverlayPermissionNotification and the screen-off cancel, so
     * turning the screen off removes the permission prompt.
     */
    private int PERMISSION_REQUIRED_NOTIFICATION_TAG = 120;
    private WindowManager windowManager;
    private RelativeLayout batteryBarContainer;

    private LinearLayout batteryStatus;
    private LinearLayout chargingParticle;
    private TranslateAnimation chargingAnimation;
    private long chargingSpeed;
    private int batteryBarPos;
    private int batteryBarWidth;
    private int batteryBarHeight;
    /**
     * Battery percentage, 0 to 100, or -1 after a broadcast without a usable level or scale. It
     * starts at 1, so a bar built before the first broadcast is one percent of the screen wide.
     */
    private int batteryLevel = 1;
    private RelativeLayout.LayoutParams barLP;
    private RelativeLayout.LayoutParams usbChargingParticlesLP;
    private int[] barColors;
    /**
     * Set in onCreate and cleared in onDestroy. Receivers, timer tasks and view construction all
     * read it, so they are only valid between those two calls.
     */
    public static Context mContext;
    private BatteryStatusReceiver batteryReceiver;
    private BroadcastReceiver screenReceiver, configChangedReceiver, configHiddenReceiver;
    /**
     * Width the charging animation last moved across; 0 means no animation to restore.
     * createBatteryBar reads it to restart the animation after rebuilding the views.
     */
    int lastChargingWidth;


    /**
     * Forwards to performGlobalAction and returns whether the system accepted the action.
     */
    public boolean performAccessibilityGlobalAction(int action) {
        return performGlobalAction(action);
    }

   @Override
    public void onInterrupt() {

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            Log.d("activitytest", "onAccessibilityEvent with window state changed" + event.getText());
            // Matches only window-state events whose first text item contains "Screen overlay
            // detected". Any other window change is logged and ignored.
            if (event.getClassName() != null && event.getText().size() > 0 && event.getText().get(0) != null &&
                    event.getText().get(0).toString().length() > 0 && event.getText().get(0).toString().indexOf("Screen overlay detected")!=-1) {
                Log.d("activitytest", "onAccessibilityEvent with window state changed" + event.getClassName().toString() +
                        ":" + event.getPackageName().toString() + ":" + event.getText() + "+" + event.getText().get(0).toString());

                // The action is prefixed with this app's package name, so only receivers
                // registered for that exact action react.
                mContext.sendBroadcast(new Intent(Utils.getPackageName(mContext) +".SHOW_OVERLAY_MESSAGE"));

            }
      }
    }

    //Notification permission
    private int getNotificationIcon() {

        Log.d("SwipeWindowService","[NOTIFICATION] getNotificationIcon");

        return R.drawable.ic_app_icon;
    }

    @Override
    public void onDestroy() {
        mContext=null;
        if (timer != null)
            timer.cancel();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(configChangedReceiver);
            unregisterReceiver(configHiddenReceiver);
            unregisterBatteryBroadcastReceiver();
        }
        if(batteryBarContainer!=null)
            windowManager.removeView(batteryBarContainer);
        stopChargingAnimation();
        super.onDestroy();
    }

    /**
     * Runs on a Timer thread from either scheduled task, and needs mNotificationManager, which
     * runOverlays sets before it schedules any task.
     */
    final void showOverlayPermissionNotification() {
        NotificationCompat.Builder builder = Utils.createNotificationBuilder(mContext,getString(R.string.app_name) +" "+getString(R.string.label_require_draw_over_apps), getNotificationIcon(), getString(R.string.app_name), getString(R.string.label_require_draw_over_apps), true);
        builder.setAutoCancel(true);
        Intent notificationIntent = new Intent(mContext, EnableDrawOverAppsActivity.class);
        // Starting from a service's PendingIntent requires NEW_TASK. CLEAR_TASK makes each tap
        // start the permission activity in a fresh task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for request code 0 and replaces
        // its extras instead of creating a second one.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        mNotificationManager.notify(PERMISSION_REQUIRED_NOTIFICATION_TAG, builder.build());
    }


    public HelperService() {

    }

    /**
     * Pauses battery tracking and the periodic hotspot check while the screen is off, and resumes
     * them when it turns on.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("HelperService","[ScreenReceiver] onStartCommand");

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Log.d("HelperService","[ScreenReceiver] ACTION_SCREEN_OFF");

                registerBatteryBroadcastReceiver();
                // Replaces the timer and task fields, so the screen-off branch cancels only the
                // schedule created here.
                timer = new Timer();
                task=new TimerTask() {
                    @Override
                    public void run() {

                        Log.d("HelperService","[TimerTask] run2");

                        if (Utils.SWIPE_SERVICE_CONTEXT==null) {

                            if(PermissionController.checkSystemAlertPermission(mContext)) {
                                // Unlike the runOverlays task, this one keeps running after
                                // showing the notification and re-checks every five minutes.
                                if(!permissionActivity) {
                                    Utils.restartHotSpotService(mContext);
                                }
                            }else{
                                // Require permission notification
                                showOverlayPermissionNotification();
                            }
                        }
                    }
                };
                // Period is 1000*60*5 = 300000 ms, five minutes; the first run is immediate.
                timer.scheduleAtFixedRate(task,0,1000*60*5);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                Log.d("HelperService","[ScreenReceiver] ACTION_SCREEN_ON");

                unregisterBatteryBroadcastReceiver();
                // Removes the permission prompt while the screen is off; the next screen-on run
                // posts it again if permission is still missing.
                mNotificationManager.cancel(PERMISSION_REQUIRED_NOTIFICATION_TAG);
                Service mSwipeWindowService=SwipeWindowService.getInstance();
                if (mSwipeWindowService!=null)
                    mSwipeWindowService.stopSelf();

                task.cancel();
                timer.cancel();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("HelperService","[Service] onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only rebuilds when a bar exists. The width is recomputed from batteryLevel: a
        // SCREEN_WIDTH of 1080 at 45% gives 486 px.
        if (batteryBarContainer!=null && barLP!=null) {
            barLP = new RelativeLayout.LayoutParams(SystemInformationUtil.SCREEN_WIDTH * batteryLevel / 100, Utils.DPToPixels(mContext, batteryBarHeight));
            batteryBarContainer.updateViewLayout(batteryStatus, barLP);
        }
    }

    public void runOverlays() {
        // The timer doubles as a run-once guard: it is non-null after the first call, so later
        // calls register nothing twice.
        if (timer==null) {

            createBatteryBar(false);

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, mFilter);

            System.out.println("===>OnStartCommand");
            configChangedReceiver = new BatteryBarConfigChangedReceiver();
            // Both bar-configuration actions are prefixed with this app's package name, matching
            // the SHOW_OVERLAY_MESSAGE broadcast.
            registerReceiver(configChangedReceiver, new IntentFilter(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_CHANGED"));

            configHiddenReceiver = new BatteryBarConfigHiddenReceiver();
            registerReceiver(configHiddenReceiver, new IntentFilter(Utils.getPackageName(mContext) + ".BATTERY_BAR_CONFIG_HIDDEN"));

            // Must be assigned before the task below can fire, since the task may call
            // showOverlayPermissionNotification immediately.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            timer = new Timer();
            task=new TimerTask() {
                @Override
                public void run() {


                    Log.d("HelperService","[TimerTask] run1");

                    if (Utils.SWIPE_SERVICE_CONTEXT==null) {

                        if(PermissionController.checkSystemAlertPermission(mContext)) {

                            System.out.println("===>RestartHotspotService");

                            Utils.restartHotSpotService(mContext);
                        }else{
                            // Require permission notification
                            showOverlayPermissionNotification();
                            // After one notification, this task cancels itself and purges it from
                            // the timer, so the check stops until screen-on schedules a new task.
                            task.cancel();
                            timer.purge();

                        }
                    }
                }
            };
            timer.scheduleAtFixedRate(task,0,1000*60*5);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        boolean firstRun = DataStoreUtil.getValue(this.getResources().getString(R.string.first_run), true);
        boolean agreementConfirmed = DataStoreUtil.getValue(getString(R.string.no_agreement_confirmed), true);
        System.out.println("===>onCreate");
        // The overlays start only when both stored flags are false. On a first run, or before the
        // agreement is confirmed, the service runs with no bar and no timer.
        if (!firstRun && !agreementConfirmed) {

            runOverlays();
        }
    }

    /**
     * Removes any existing bar, then rebuilds it from the stored position and height, or leaves it
     * removed when hide is true or the stored enable flag is false. Position 2 means no bar, 1
     * means bottom and anything else means top.
     */
    private void createBatteryBar(Boolean hide) {

        Log.d("createBatteryBar"," value "+(hide? 1:0));
        System.out.println(batteryBarContainer!=null);

        boolean batteryBarLatestVersion = DataStoreUtil.getValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), true);
        // The stored flag overrides the argument, so once it is false every later call hides the
        // bar, including calls from config-changed broadcasts.
        if (!batteryBarLatestVersion) hide = true;

        if (batteryBarContainer != null) {
            windowManager.removeView(batteryBarContainer);
            if (hide) {
                batteryBarContainer = null;
                System.out.println("Changing battery_bar_with_hotspot_enable true");
                // Persisting false keeps the bar hidden across later rebuilds and service restarts
                // until something else sets the preference back to true.
                DataStoreUtil.putValue(mContext.getString(R.string.battery_bar_with_hotspot_enable), false);
                return;
            }
        } else if (hide) {

            return;
        }


        batteryBarPos = DataStoreUtil.getValue(mContext.getString(R.string.pref_battery_bar_position), 0);
        batteryBarHeight = DataStoreUtil.getValue(mContext.getString(R.string.pref_battery_bar_height), ConstantUtils.DEFAULT_BATTERY_BAR_HEIGHT);
        // Without overlay permission, or with position 2, the container is set to null, so battery
        // broadcasts skip applyBatteryStatusChanges.
        if (batteryBarPos != 2 && PermissionController.checkSystemAlertPermission(mContext)) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            batteryBarContainer = new RelativeLayout(mContext);
            batteryStatus = new LinearLayout(mContext);
            barColors = getResources().getIntArray(R.array.battery_status_colors);
            barLP = new RelativeLayout.LayoutParams(SystemInformationUtil.SCREEN_WIDTH * batteryLevel / 100, Utils.DPToPixels(mContext, batteryBarHeight));
            System.out.println(batteryLevel);
            System.out.println(SystemInformationUtil.SCREEN_WIDTH);

            chargingParticle = new LinearLayout(mContext);
            chargingParticle.setVisibility(View.GONE);
            // The charging particle is 5 dp wide and pinned to the right edge; the animation
            // slides it left toward the end of the bar.
            usbChargingParticlesLP = new RelativeLayout.LayoutParams(Utils.DPToPixels(mContext, 5), Utils.DPToPixels(mContext, batteryBarHeight));
            usbChargingParticlesLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            batteryBarContainer.addView(chargingParticle, usbChargingParticlesLP);
            // The particle is added first, so the bar is drawn above it wherever the two overlap.
            batteryBarContainer.addView(batteryStatus, barLP);
            // The window fills the screen width and is as tall as the bar. The flags keep it from
            // taking focus or touches, let it extend past screen limits and report outside
            // touches.
            WindowManager.LayoutParams barDrawerLP = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Utils.DPToPixels(mContext, batteryBarHeight),
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            if (batteryBarPos == 1)
                barDrawerLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
            else
                barDrawerLP.gravity = Gravity.TOP | Gravity.LEFT;
            // Registering for the sticky ACTION_BATTERY_CHANGED also delivers the current battery
            // state to the receiver, which sizes and colors the new bar.
            registerBatteryBroadcastReceiver();
            windowManager.addView(batteryBarContainer, barDrawerLP);

            System.out.println("===>registerBatteryBroadcastReceiver"+lastChargingWidth);
            if(lastChargingWidth!=0) {
                // The +1 keeps the width from matching lastChargingWidth, because
                // initChargingAnimation returns early on a match while the old animation object is
                // still set. Without it, the animation would not restart on the new particle view.
                initChargingAnimation(lastChargingWidth + 1);
            }
        } else {
            batteryBarContainer = null;
        }

    }


    /**
     * The receiver is dropped, so a second call does nothing and the next screen-on registers a
     * new one.
     */
    private void unregisterBatteryBroadcastReceiver(){

        if(batteryReceiver!=null){
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
            System.out.println("===>UnregisterBatteryReceiver");
        }
    }

    private void registerBatteryBroadcastReceiver(){
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The existing receiver object is reused, so a later unregisterBatteryBroadcastReceiver
        // can remove it.
        if(batteryReceiver==null){
            batteryReceiver = new BatteryStatusReceiver();
            System.out.println("===>batteryReceiver1");
        }
        registerReceiver(batteryReceiver, batteryFilter);
        System.out.println("===>batteryReceiver2");
    }

    /**
     * Returns early when an animation already exists for the same width. Only a replacement
     * records the width; the first animation leaves lastChargingWidth unchanged.
     */
    private void initChargingAnimation(int animationWidth){
        if (chargingAnimation!=null){
            if (lastChargingWidth==animationWidth) return;

            lastChargingWidth = animationWidth;
            chargingAnimation.cancel();

            chargingAnimation=null;
        }
        // Moves the particle from its right-edge position left by animationWidth. With a 1080 px
        // screen and a 648 px bar it travels 432 px, ending at the bar's end.
        chargingAnimation = new TranslateAnimation(0, -animationWidth, 0.0f, 0.0f);
        // chargingSpeed is whatever the last charging broadcast set, or 0 if no recognized plug
        // type has been seen.
        chargingAnimation.setDuration(chargingSpeed);
        chargingAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        chargingAnimation.setRepeatMode(Animation.RESTART);
        chargingAnimation.setRepeatCount(Animation.INFINITE);
        chargingParticle.startAnimation(chargingAnimation);
        chargingParticle.setVisibility(View.VISIBLE);
    }

    public class BatteryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                System.out.println(">>>>>>>>>>>>>>>>>>>>"+intent.getStringExtra("technology"));
                onBatteryStatsChanged(intent);
            }
        }
    }

    private void onBatteryStatsChanged(Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        int plugged = intent.getIntExtra("plugged",0);
        int chargeStatus = intent.getIntExtra("status",0);

        // Reset first so a broadcast without a usable level or scale leaves -1 instead of a stale
        // value.
        batteryLevel = -1;
        if (level >= 0 && scale > 0) {
            // Integer scaling to a percentage: level 37 on scale 50 gives 3700 / 50 = 74.
            batteryLevel = (level * 100) / scale;
        }

        System.out.println("kkkkkkkkk");
        System.out.println(batteryBarContainer==null);

        if(batteryBarContainer!=null) {
            applyBatteryStatusChanges(chargeStatus, plugged);
        }

    }

    /**
     * Resets lastChargingWidth to 0 so a rebuilt bar does not restart the animation. The animation
     * object stays set, so the next start takes the replacement path.
     */
    private void stopChargingAnimation(){
        if(chargingParticle!=null) {
            chargingParticle.setVisibility(View.GONE);
            chargingParticle.clearAnimation();
            if(chargingAnimation!=null)
                chargingAnimation.cancel();
        }
        lastChargingWidth = 0;
    }

    private void applyBatteryStatusChanges(int chargeStatus, int plugged){

        int colorIndex = 0;

        // A level of 60% on a 1080 px screen gives a bar 648 px wide and a particle offset of 432
        // px.
        batteryBarWidth = (SystemInformationUtil.SCREEN_WIDTH * batteryLevel / 100);
        int particleOffset = SystemInformationUtil.SCREEN_WIDTH - batteryBarWidth;

        RelativeLayout.LayoutParams batteryBarLP = new RelativeLayout.LayoutParams(batteryBarWidth, Utils.DPToPixels(mContext, batteryBarHeight));

        batteryStatus.setLayoutParams(batteryBarLP);

        // Thresholds map levels to colors: 0 to 5 gives index 0, 6 to 15 gives 1, 16 to 30 gives
        // 2, 31 to 50 gives 3, 51 to 70 gives 4 and above 70 gives 5. A level of -1 also gives 0.
        if (batteryLevel<=70) {
            if (batteryLevel <= 5)
                colorIndex = 0;
            else if (batteryLevel <= 15)
                colorIndex = 1;
            else if (batteryLevel <= 30)
                colorIndex = 2;
            else if (batteryLevel <= 50)
                colorIndex = 3;
            else if (batteryLevel <= 70)
                colorIndex = 4;
        } else {

            colorIndex = 5;
        }


        switch (chargeStatus){
            // UNKNOWN, DISCHARGING and NOT_CHARGING have no break, so each falls through into
            // default. Every non-charging, non-full status therefore stops the animation.
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                Log.i("Battery status","UNKNOWN");
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                Log.i("Battery status","BATTERY_STATUS_DISCHARGING");
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                Log.i("Battery status","BATTERY_STATUS_NOT_CHARGING");

            default:
                Log.i("Battery status","default case");
                stopChargingAnimation();
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                Log.i("Battery status","BATTERY_STATUS_CHARGING");

                // Sets the animation period: AC takes 1500 ms, wireless 2000 ms and USB 2500 ms.
                // Any other plug value keeps the previous speed.
                switch (plugged){
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        Log.i("Battery plugged","AC");
                        chargingSpeed = 1500;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        Log.i("Battery plugged","WIRELESS");
                        chargingSpeed = 2000;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        chargingSpeed = 2500;
                        Log.i("Battery plugged","USB");
                        break;
                }
                initChargingAnimation(particleOffset);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                Log.i("Battery status","BATTERY_STATUS_FULL");
                // A full battery gets its own color, index 6, regardless of level.
                colorIndex = 6;
                stopChargingAnimation();
                break;
        }

        batteryStatus.setBackgroundColor(barColors[colorIndex]);
        // The particle uses the color after the bar's, so battery_status_colors needs at least
        // seven entries, and eight once status FULL selects index 6.
        chargingParticle.setBackgroundColor(barColors[colorIndex+1]);
    }


    /**
     * Rebuilds the bar from current preferences whenever the package-prefixed
     * BATTERY_BAR_CONFIG_CHANGED action arrives.
     */
    public class BatteryBarConfigChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            createBatteryBar(false);
        }
    }

    public class BatteryBarConfigHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HelperService", "Hiding batterybar");
            // Hiding also stores the enable flag as false, which keeps later config-changed
            // rebuilds hidden too.
            createBatteryBar(true);
        }
    }


}
