/*
 * Exercises SwipeWindowService end to end under Robolectric. Tests find its windows through the
 * shadow window manager and feed them touch events in screen coordinates. They advance the main
 * looper's fake clock to let delayed work run, then check stored preferences, notifications,
 * started activities and the global actions recorded on HelperService. setUp grants everything the
 * hotspot needs so that it shows at start. Tests that need other settings store them before
 * start(), which creates the service and idles the looper. Every service a test creates is kept
 * newest first and destroyed after the test.
 */
package com.galtanex.drawerapp.services;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.TestData;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.OverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeWindowServiceTest {

    private Application app;
    /**
     * Window manager whose shadow lists every window the services add.
     */
    private WindowManager wm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh preference store and an open database give each test the same defaults.
        DataStoreUtil.reInit(app);
        DBUtil.openDB(app);
        wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Everything the hotspot asks for before it shows: runtime permissions, overlays,
        // the accessibility service (HelperService) and usage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.galtanex.drawerapp/com.galtanex.drawerapp.services.HelperService");
        // Gives the usage query at least one entry, with this app used one second ago.
        used(app.getPackageName(), 1000);
        // A back camera with a flash, and a notification sound for the remote notices.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // Registers the default notification sound, with a 100 ms duration and no prepare delay,
        // so a media player can be prepared with it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Records that the package was last used at (now - agoMillis); usage access reads as granted. */
    private void used(String pkg, long agoMillis) {
        long now = System.currentTimeMillis();
        // The stats cover the last five seconds up to now, and the last use is placed agoMillis
        // before now. For example, the second app at 0 ms counts as used after the first app at
        // 500 ms.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now - agoMillis).build());
    }

    private void idleFor(long millis) {
        // Advances the fake clock by millis and runs everything that falls due on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Down, two moves (the first only passes the slop) and, unless a long press holds it, up. */
    private static void swipe(View v, float x, float y, float dx, float dy) {
        // Both moves share one down time. With dx 80 the events land at x + 40 and then at x + 80.
        // Callers that need a release send the up themselves.
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        touch(v, down, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(v, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    private static int[] onScreen(View v) {
        int[] xy = new int[2];
        // Screen coordinates, which are what touch expects.
        v.getLocationOnScreen(xy);
        return xy;
    }

    /**
     * Controllers of the services the current test created, newest first.
     */
    private final List<ServiceController<?>> running = new ArrayList<>();

    /**
     * Idling after create lets startup work posted to the looper add the hotspot window before the
     * test looks for it.
     */
    private SwipeWindowService start() {
        SwipeWindowService service = run(SwipeWindowService.class);
        idle();
        return service;
    }

    private <T extends Service> T run(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        // Inserting at index 0 makes tearDown destroy the newest service first, and makes
        // remove(0) take the latest one.
        running.add(0, controller);
        return controller.get();
    }

    /** The services keep statics (their contexts) that the next test must not see. */
    @After
    public void tearDown() {
        // Resets this static switch on ShadowView so real animations stay limited to the test that
        // turned them on.
        ShadowView.setUseRealViewAnimations(false);
        for (ServiceController<?> controller : running) {
            controller.destroy();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T window(Class<T> type) {
        // Returns the first added window of the given type, or null when the service added none.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View v) {
        // The cast holds only for views added through the window manager.
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** Sends one touch event at screen point (x, y) of a gesture that went down at downTime. */
    private static void touch(View v, long downTime, int action, float x, float y) {
        // The event starts in screen coordinates and is shifted by the window's own x and y. With
        // the hotspot's top at 300, a touch at screen y 320 reaches the view at y 20.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-params(v).x, -params(v).y);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void hotspotIsAddedFromTheSettingsAndLongPressDragStoresThePlace() {
        // These settings are stored before start() so that the service reads them when it builds
        // the hotspot.
        DataStoreUtil.putValue(app.getString(R.string.pref_hotspot_top), 300);
        DataStoreUtil.putValue(app.getString(R.string.pref_hotspot_right_side), false);
        DataStoreUtil.putValue(app.getString(R.string.hotspot_alpha), 5);
        DataStoreUtil.putValue(app.getString(R.string.hotspot_color), Color.RED);
        start();

        FloatingView hotspot = window(FloatingView.class);
        assertNotNull(hotspot);
        assertEquals(300, params(hotspot).y);
        // With the right side off, the hotspot sits at the left edge.
        assertEquals(0, params(hotspot).x);
        // With no thickness stored, the width comes from the default thickness.
        assertEquals(Utils.calculateHotspotWidth(app, app.getResources().getInteger(R.integer.default_hotspot_thickness)), params(hotspot).width);
        View section = hotspot.findViewWithTag(FloatingView.HOTSPOT_TAG);
        // Alpha setting 5 is expected to give a background alpha of 127.
        assertEquals(127, section.getBackground().getAlpha());
        // The chosen colour tints the section through an SRC_IN filter.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), section.getBackground().getColorFilter());

        // Long press, drag down and release: the hotspot keeps its new place.
        long down = SystemClock.uptimeMillis();
        touch(hotspot, down, MotionEvent.ACTION_DOWN, 5, 320);
        // 600 ms passes Android's default 500 ms long-press timeout, which turns the press into a
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(hotspot, down, MotionEvent.ACTION_MOVE, 5, 150);
        touch(hotspot, down, MotionEvent.ACTION_UP, 5, 150);
        idle();
        // 150 less the 20 px the finger sat below the hotspot's top, less the status bar.
        int expected = 150 - 20 - Utils.getStatusBarHeight(app);
        assertEquals(expected, (int) DataStoreUtil.getValue(app.getString(R.string.pref_hotspot_top), 0));
        // The stored top and the live window position must agree after the drop.
        assertEquals(expected, params(hotspot).y);
    }

    @Test
    public void swipeOnTheButtonOpensTheQuickSwitcherAndClosingBringsTheHotspotBack() {
        SwipeWindowService service = start();
        FloatingView hotspot = window(FloatingView.class);
        int[] button = onScreen(hotspot.findViewWithTag(FloatingView.BUTTON_TAG));
        // Starts 2 px right and 5 px down of the button's corner, and swipes 80 px to the right.
        swipe(hotspot, button[0] + 2, button[1] + 5, 80, 0);
        idle();

        assertNotNull(window(OverlayView.class));
        assertEquals(SwipeWindowService.TOGGLE_GRID_MODE, service.getOverlayMode());
        // The hotspot is made invisible rather than gone while the switcher is open.
        assertEquals(View.INVISIBLE, hotspot.getVisibility());

        app.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        // Advancing 200 ms, not just idling, lets delayed work from the close run as well.
        idleFor(200);
        // Closing system dialogs removes the switcher window and shows the hotspot again.
        assertNull(window(OverlayView.class));
        assertEquals(View.VISIBLE, hotspot.getVisibility());
    }

    @Test
    public void flingAndTapRunTheConfiguredActionsThroughHelperService() {
        // Created first so the global actions the hotspot triggers are recorded on this instance.
        HelperService helper = run(HelperService.class);
        DataStoreUtil.putValue(app.getString(R.string.hotspot_upper_swipe_up), app.getString(R.string.label_home));
        start();
        FloatingView hotspot = window(FloatingView.class);
        int[] area = onScreen(hotspot.findViewWithTag(FloatingView.HOTSPOT_TAG));
        // Starts 90 px below the section's top and moves 80 px up, ending 10 px below the top.
        swipe(hotspot, area[0] + 2, area[1] + 90, 0, -80);
        // The up lands where the swipe ended, completing the upward fling.
        touch(hotspot, SystemClock.uptimeMillis() - 1, MotionEvent.ACTION_UP, area[0] + 2, area[1] + 10);
        // One second lets any delayed action dispatch run before the tap.
        idleFor(1000);
        // Tap on the button: the navigation button's action, back by default.
        int[] button = onScreen(hotspot.findViewWithTag(FloatingView.BUTTON_TAG));
        long down = SystemClock.uptimeMillis();
        touch(hotspot, down, MotionEvent.ACTION_DOWN, button[0] + 2, button[1] + 5);
        touch(hotspot, down, MotionEvent.ACTION_UP, button[0] + 2, button[1] + 5);
        idle();

        // The fling's Home comes before the tap's Back, and no other action is recorded.
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(helper).getGlobalActionsPerformed());
    }

    @Test
    public void doubleTapHidesTheHotspotUntilTheCountdownEnds() {
        start();
        FloatingView hotspot = window(FloatingView.class);
        int[] area = onScreen(hotspot.findViewWithTag(FloatingView.HOTSPOT_TAG));
        long first = SystemClock.uptimeMillis();
        touch(hotspot, first, MotionEvent.ACTION_DOWN, area[0] + 2, area[1] + 10);
        touch(hotspot, first, MotionEvent.ACTION_UP, area[0] + 2, area[1] + 10);
        // The second tap follows 100 ms later, inside Android's default 300 ms double-tap timeout.
        idleFor(100);
        long second = SystemClock.uptimeMillis();
        touch(hotspot, second, MotionEvent.ACTION_DOWN, area[0] + 2, area[1] + 10);
        touch(hotspot, second, MotionEvent.ACTION_UP, area[0] + 2, area[1] + 10);
        idle();

        assertEquals(View.GONE, hotspot.getVisibility());
        assertEquals("Hotspot hidden for 20 seconds", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The hidden state is stored, not only shown.
        assertFalse(DataStoreUtil.getValue(app.getString(R.string.hotspot_enable), true));
        // 21 s passes the 20-second countdown, after which both the view and the stored flag are
        // back.
        idleFor(21000);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        assertTrue(DataStoreUtil.getValue(app.getString(R.string.hotspot_enable), false));
    }

    @Test
    public void dropOnTrashDisablesForAPeriodWithANotificationAndRestartBringsItBack() {
        start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FloatingView hotspot = window(FloatingView.class);
        int[] area = onScreen(hotspot.findViewWithTag(FloatingView.HOTSPOT_TAG));
        long down = SystemClock.uptimeMillis();
        touch(hotspot, down, MotionEvent.ACTION_DOWN, area[0] + 2, area[1] + 10);
        // A long press starts the drag of the hotspot.
        idleFor(600);
        // The trash (130,370)-(190,430) sits at the bottom centre of the 320 x 470 px screen; the
        // 60 px drag view centred on the finger just overlaps its corner.
        touch(hotspot, down, MotionEvent.ACTION_MOVE, 105, 345);
        touch(hotspot, down, MotionEvent.ACTION_UP, 105, 345);
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirms the disable in the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, hotspot.getVisibility());
        assertFalse(DataStoreUtil.getValue(app.getString(R.string.hotspot_enable), true));
        // The re-enable time is stored as an absolute wall-clock time.
        long reEnable = DataStoreUtil.getValue(app.getString(R.string.hotspot_re_enable), 0L) - System.currentTimeMillis();
        // The range accepts any value in the last minute before the full 15 minutes.
        assertTrue(reEnable > 14 * 60 * 1000 && reEnable <= 15 * 60 * 1000);
        assertEquals("Hotspot disabled for 15 Minutes", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The disable notice is posted under id 100.
        Notification disabled = shadowOf(nm).getNotification(100);
        assertNotNull(disabled);

        // Tapping the notification sends RESTART.
        try {
            disabled.contentIntent.send();
        } catch (Exception e) {
            // Turns a cancelled pending intent into a test failure.
            throw new AssertionError(e);
        }
        idle();
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        // The restart also cancels the disable notice.
        assertNull(shadowOf(nm).getNotification(100));
        assertTrue(DataStoreUtil.getValue(app.getString(R.string.hotspot_enable), false));
    }

    @Test
    public void remoteNoticesPostAndCancelNotificationsAndStoreTheOffer() throws Exception {
        start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Firebase root = new Firebase("https://your-firebase-app.firebaseio.example/");
        // The three parts split on $$: the offer name, the notice message, and a discount entry
        // where 1:0.2 becomes key suffix 1 with value 0.2, as the asserts below read them.
        root.child(app.getString(R.string.firebase_inapp_offer)).setValue("Sale$$New deal$$1:0.2");
        root.child(app.getString(R.string.firebase_notification1)).setValue("Hello");
        java.util.Map<String, Object> status = new java.util.HashMap<>();
        status.put("DISABLE", "5$$Please update");
        root.child(app.getString(R.string.firebase_daily_status)).setValue(status);
        // The data arrives on the client's own thread, so the test polls until the disable notice
        // appears.
        waitFor(nm, ConstantUtils.NOTIFICATION_DISABLE, true);

        assertNotNull(shadowOf(nm).getNotification(ConstantUtils.NOTIFICATION_THREE_ID));
        assertNotNull(shadowOf(nm).getNotification(ConstantUtils.NOTIFICATION_ONE_ID));
        // Each notice opens with its own message.
        assertEquals("New deal", shadowOf(shadowOf(nm).getNotification(ConstantUtils.NOTIFICATION_THREE_ID).contentIntent).getSavedIntent().getStringExtra("message"));
        assertEquals("Hello", shadowOf(shadowOf(nm).getNotification(ConstantUtils.NOTIFICATION_ONE_ID).contentIntent).getSavedIntent().getStringExtra("message"));
        // Only the offer name is stored under offer_inapp; the message goes to the notice.
        assertEquals("Sale", DataStoreUtil.getValue(app.getString(R.string.offer_inapp), ""));
        // The discount is stored under the key name followed by 1, the number before the colon.
        assertEquals(0.2f, DataStoreUtil.getValue(app.getString(R.string.discount_offer_inapp) + "1", 0f), 0.001f);

        // An empty notice text cancels that notification.
        root.child(app.getString(R.string.firebase_notification1)).setValue("");
        waitFor(nm, ConstantUtils.NOTIFICATION_ONE_ID, false);
        // The client keeps its data for the whole run; later tests start without notices.
        root.child(app.getString(R.string.firebase_inapp_offer)).removeValue();
        root.child(app.getString(R.string.firebase_daily_status)).removeValue();
        // The offer notice goes away once its data is removed.
        waitFor(nm, ConstantUtils.NOTIFICATION_THREE_ID, false);
    }

    @Test
    public void aReEnableTimeWithTheHotspotOnHidesItUntilThen() {
        start();
        FloatingView hotspot = window(FloatingView.class);
        // The re-enable time is set 10 s ahead while the hotspot is still enabled, and the
        // broadcast that follows makes the service look at it.
        DataStoreUtil.putValue(app.getString(R.string.hotspot_re_enable), System.currentTimeMillis() + 10 * 1000);
        app.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        idle();
        assertEquals(View.GONE, hotspot.getVisibility());
        // 11 s carries the clock past the stored time, so the hotspot shows again.
        idleFor(11000);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
    }

    /** Firebase raises its events on the main looper from its own thread. */
    private void waitFor(NotificationManager nm, int id, boolean posted) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about five seconds. Each round idles the main looper
        // so posted events run, and the loop stops as soon as the notice's presence matches
        // posted.
        for (int i = 0; i < 100 && (shadowOf(nm).getNotification(id) != null) != posted; i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails if the notice never reached the wanted state within the polls.
        assertEquals(posted, shadowOf(nm).getNotification(id) != null);
    }

    @Test
    public void lastAppButtonSwitchesToTheAppUsedBefore() {
        for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
            // Each fake app gets a database row and a launcher activity so that it can be opened.
            DBUtil.insertUpdateApp(new AppEntity(pkg, pkg));
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // Sets the navigation button to switch to the last app.
        DataStoreUtil.putValue(app.getString(R.string.pref_navigation_assistant_button), app.getString(R.string.label_last_app));
        start();
        used("com.example.one", 500);
        // 600 ms lets the foreground poll see the first app before the second one is recorded as
        // used.
        idleFor(600);
        used("com.example.two", 0);
        idleFor(600);
        assertEquals("com.example.two", DataStoreUtil.getValue(app.getString(R.string.current_app_foreground), ""));
        // The earlier foreground app moves into the last-app slot.
        assertEquals("com.example.one", DataStoreUtil.getValue(app.getString(R.string.last_app_foreground), ""));

        FloatingView hotspot = window(FloatingView.class);
        int[] button = onScreen(hotspot.findViewWithTag(FloatingView.BUTTON_TAG));
        long down = SystemClock.uptimeMillis();
        touch(hotspot, down, MotionEvent.ACTION_DOWN, button[0] + 2, button[1] + 5);
        touch(hotspot, down, MotionEvent.ACTION_UP, button[0] + 2, button[1] + 5);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The button opens the app used before the current one.
        assertEquals("com.example.one", started.getComponent().getPackageName());
    }

    @Test
    public void torchTurnsOffByItselfWithItsNotification() {
        SwipeWindowService service = start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Turning on the flash feature switches on the torch of camera 0 and posts its notice.
        ActionUtil.getInstance(service).startAction(PackageManager.FEATURE_CAMERA_FLASH);
        idle();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertNotNull(shadowOf(nm).getNotification(ActionUtil.TORCH_ENABLED_NOTIFICATION));

        // After 30 s the TURN_OFF_TORCH broadcast reaches the service.
        idleFor(31000);
        // The torch and its notice are both gone once the broadcast is handled.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertNull(shadowOf(nm).getNotification(ActionUtil.TORCH_ENABLED_NOTIFICATION));
    }

    @Test
    public void overlayDetectedEventShowsTheTipWhoseButtonHidesTheHotspot() {
        // Animations advance only while their window draws, as on a device.
        ShadowView.setUseRealViewAnimations(true);
        HelperService helper = run(HelperService.class);
        start();
        FloatingView hotspot = window(FloatingView.class);
        // A window-state event shaped like the system dialog that reports a screen overlay.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("android.app.AlertDialog");
        event.setPackageName("com.android.packageinstaller");
        event.getText().add("Screen overlay detected");
        helper.onAccessibilityEvent(event);
        idle();

        LinearLayout tip = null;
        // Keeps the last window that is a LinearLayout whose first child is a TextView, and treats
        // it as the tip.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof TextView) {
                tip = (LinearLayout) v;
            }
        }
        assertNotNull(tip);
        // The hint's placeholder is replaced by the app name.
        assertEquals(app.getString(R.string.overlay_hint).replace("XXXX", app.getString(R.string.app_name)),
                ((TextView) tip.getChildAt(0)).getText().toString());
        // The tip's second child is its button. Clicking it removes the tip window and hides the
        // hotspot.
        tip.getChildAt(1).performClick();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(tip));
        assertEquals(View.GONE, hotspot.getVisibility());
    }

    @Test
    public void contactsChangeReloadsTheContactList() {
        TestData.start();
        start();
        TestData.settle();
        // The list starts empty, before any contact exists.
        assertTrue(EntityProviderUtil.contacts.isEmpty());

        // A contact is added and the provider notifies its observers, as the system does.
        TestData.CONTACTS.add(new Object[]{7L, "Ada"});
        // Notifying the contacts URI is what sets off the reload.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        idle();
        // The reload is settled before the list is read.
        TestData.settle();
        assertEquals(java.util.Collections.singletonList("Ada"), TestData.names(EntityProviderUtil.contacts));
    }

    @Test
    public void pendingPermissionPagePostsTheNoticeAndTheNextStartShowsTheHotspot() {
        // With the camera denied, the service posts the update notice instead of showing the
        // hotspot.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start();
        idleFor(600);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.hotspot_update),
                shadowOf(shadowOf(nm).getNotification(100)).getContentTitle().toString());

        // A restart, as a change of the hotspot's colour in the settings makes.
        running.remove(0).destroy();
        start();
        idleFor(600);
        // The new start shows the hotspot window, even though the camera stays denied.
        assertNotNull(window(FloatingView.class));
    }

    @Test
    public void scheduledReEnableSendsRestartWhichShowsTheHotspot() throws Exception {
        // The hotspot is stored as disabled, with re-enable due in ten minutes.
        DataStoreUtil.putValue(app.getString(R.string.hotspot_enable), false);
        DataStoreUtil.putValue(app.getString(R.string.hotspot_re_enable), System.currentTimeMillis() + 10 * 60 * 1000);
        start();
        FloatingView hotspot = window(FloatingView.class);
        // The window exists but stays gone until the restart.
        assertEquals(View.GONE, hotspot.getVisibility());
        idleFor(600);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Keeps the last scheduled alarm whose intent action ends with .RESTART.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(".RESTART")) {
                restart = alarm.operation;
            }
        }
        assertNotNull(restart);
        // The alarm is fired directly instead of advancing the clock ten minutes.
        restart.send();
        idle();
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        // The restart also stores the hotspot as enabled again.
        assertTrue(DataStoreUtil.getValue(app.getString(R.string.hotspot_enable), false));
    }
}
