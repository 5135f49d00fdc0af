/*
 * Drives the first-run and permission flows of the app under Robolectric. Permission answers are
 * fed back through onRequestPermissionsResult. Overlay, accessibility and usage access are
 * switched on through settings shadows. Started activities and services are read from the
 * application shadow's queues. setUp clears stored values and the static service contexts, so
 * state from one test does not reach the next. Most asserts check which intent comes out next, so
 * the order in which helpers drain the started-activity and started-service queues matters.
 */
package com.galtanex.drawerapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.TutorialPagerAdapter;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher (TutorialActivity), the permission screens and the accessibility notice, each job
 * started as the user or the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reinitialising the store drops values written by earlier tests, so first_run reads as
        // its default unless a test sets it.
        DataStoreUtil.reInit(app);
        // Both statics hold the contexts of running services. Clearing them makes each test start
        // as if no service had run.
        Utils.SWIPE_SERVICE_CONTEXT = null;
        HelperService.mContext = null;
        // Registers camera "0" as reporting a flash unit, so code that looks for a flash through
        // the camera service finds one.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    private Intent launcher() {
        // setClassName names TutorialActivity directly, so no launcher resolution is needed.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, TutorialActivity.class.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the app's dialog on top. */
    private static AlertDialog press(int which) {
        // getLatestDialog is the most recently created dialog, so callers may only press once the
        // dialog they mean is the newest. The cast fails if that dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Idles after the click, so work the click posts (the next dialog or a permission request)
        // has run before the caller looks.
        idle();
        return dialog;
    }

    /** The user answers the system permission dialog of the last request. */
    private String[] systemDialog(Activity activity, boolean allow) {
        // With no request made since the activity was created, request is null and the next line
        // throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Grants in the shadow as well, so later permission checks agree with the result handed to
        // the activity. A denial grants nothing.
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        // All result entries are the same. For example, three requested permissions with allow
        // true give three PERMISSION_GRANTED values.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request.requestedPermissions;
    }

    private void grantOverlayAndAccessibility() {
        ShadowSettings.setCanDrawOverlays(true);
        // Accessibility reads as on when the enabled flag is 1 and the enabled-services list names
        // HelperService as package/class.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.galtanex.drawerapp/com.galtanex.drawerapp.services.HelperService");
    }

    /** Usage access reads as granted once the system has usage stats for the app. */
    private void usageAccess() {
        long now = System.currentTimeMillis();
        // The entry covers the five seconds before now and was last used one second ago, so it
        // falls inside a daily query made during the test.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
    }

    private void returningUser() {
        // Grants the runtime permissions and stores first run and agreement as done, with a
        // version set. In the tests below this sends TutorialActivity straight to the service.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DataStoreUtil.putValue(app.getString(R.string.first_run), false);
        DataStoreUtil.putValue(app.getString(R.string.no_agreement_confirmed), false);
        DataStoreUtil.putValue("CURRENT_VERSION", "1.0");
    }

    /** The next service started by the app itself (the billing library binds Play's). */
    private Intent nextAppService() {
        // Each call consumes queue entries. Intents with no component are dropped, and a second
        // call sees only later starts.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    private boolean hotspotShown() {
        // Scans every view the window manager shadow holds. The hotspot is the FloatingView among
        // them.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingView) return true;
        }
        return false;
    }

    @Test
    public void firstRunGoesThroughTutorialPermissionsTermsAndTrialToTheHotspot() throws Exception {
        // Grants overlay and accessibility before launch. The final hotspot check needs the
        // overlay permission.
        grantOverlayAndAccessibility();
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, launcher()).setup().get();
        idle();
        // More than one page means the tutorial pager was filled.
        assertTrue(((ViewPager) tutorial.findViewById(R.id.tutorialPager)).getAdapter().getCount() > 1);

        // Pressing the launch dialog's positive button leads to the system request for the first
        // three permissions, which the next assert checks in order.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(systemDialog(tutorial, true)));
        // The app cache is built in the background, then the terms and Continue appear.
        TextView terms = (TextView) tutorial.findViewById(R.id.tandc);
        // Polls up to 200 times, 25 ms apart (about five seconds), idling each time so results
        // posted to the main looper are delivered. The assert after the loop fails if the terms
        // never show.
        for (int i = 0; i < 200 && terms.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, terms.getVisibility());
        // first_run is already stored as false here, before Continue is pressed.
        assertFalse(DataStoreUtil.getValue(app.getString(R.string.first_run), true));

        tutorial.findViewById(R.id.btnSignIn).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE); // the trial notice: "Got it"
        press(DialogInterface.BUTTON_POSITIVE); // the remaining permissions
        // The second request asks only for the two permissions not asked before.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA),
                Arrays.asList(systemDialog(tutorial, true)));

        // The started intent must name SwipeWindowService explicitly.
        Intent service = nextAppService();
        assertEquals(SwipeWindowService.class.getName(), service.getComponent().getClassName());
        assertEquals(app.getPackageName() + ".FRESH_START", service.getAction());
        // The default of false makes this fail when the extra is missing, so the intent must carry
        // WITH_TUTORIAL set to true.
        assertTrue(service.getBooleanExtra("WITH_TUTORIAL", false));
        assertTrue(tutorial.isFinishing());
        // Robolectric only records startService, so the service is built by hand with the recorded
        // intent. startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(SwipeWindowService.class, service).create().startCommand(0, 1);
        idle();
        assertTrue(hotspotShown());
    }

    @Test
    public void deniedPermissionShowsTheAlertThenThePermissionScreen() {
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, launcher()).setup().get();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // Denies all three permissions of the first request.
        systemDialog(tutorial, false);

        // press returns the dialog it clicked, so the denial alert's message can still be read
        // after its positive button is pressed.
        AlertDialog alert = press(DialogInterface.BUTTON_POSITIVE);
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.app_name) + " cannot work without"));
        assertTrue(tutorial.isFinishing());
        // No explicit service start is recorded: the flow ends without going on to the hotspot.
        assertEquals(null, nextAppService());

        // The hotspot service, when it next runs without contacts access, opens the permission screen.
        Robolectric.buildService(SwipeWindowService.class).create();
        List<String> opened = new ArrayList<>();
        // Drains every started activity, skipping those without a component. The permission screen
        // must be among the rest.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(PermissionScreenActivity.class.getName()));
    }

    @Test
    public void permissionScreenGrantsEachKindThenGoesToTheLauncher() {
        // The four permissions of the first step are granted, which leaves camera and the three
        // special accesses for this screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PermissionScreenActivity> screen = Robolectric.buildActivity(PermissionScreenActivity.class,
                new Intent(app, PermissionScreenActivity.class)).setup();
        PermissionScreenActivity activity = screen.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.permissionPager);
        List<String> asked = new ArrayList<>();
        // Each turn presses the current page's grant button and answers what it opened. The cap of
        // 8 turns ends the loop if the screen never finishes.
        while (!activity.isFinishing() && asked.size() < 8) {
            idle();
            // The view of the adapter item at the pager's current index is the page the user sees,
            // and it holds the grant button.
            View page = ((TutorialPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            page.findViewById(R.id.grantButton).performClick();
            idle();
            Intent settings = shadowOf(app).getNextStartedActivity();
            // A runtime request appears as the request-permissions activity. It is answered with
            // allow, and the loop moves on without the pause and resume step.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
                asked.addAll(Arrays.asList(systemDialog(activity, true)));
                continue;
            }
            // Any other intent opened a settings screen. The test grants what that screen
            // controls, then pauses and resumes the activity as returning from settings does, so
            // the screen checks again and moves on.
            asked.add(settings.getAction());
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
            } else if (Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(settings.getAction())) {
                grantOverlayAndAccessibility();
            } else if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(settings.getAction())) {
                usageAccess();
            }
            screen.pause().resume();
        }
        // The expected order is camera, usage access, overlay, then accessibility. Once all are
        // granted the screen finishes and starts the tutorial.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_ACCESSIBILITY_SETTINGS), asked);
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissedPermissionRequestKeepsThePermissionPage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionScreenActivity activity = Robolectric.buildActivity(PermissionScreenActivity.class,
                new Intent(app, PermissionScreenActivity.class)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.permissionPager);
        idle();
        ((TutorialPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.grantButton).performClick();
        idle();
        // The system dialog is dismissed: both result arrays are empty.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle();
        // The pager is still on page 0 and the activity is still running: an empty answer neither
        // advances the page nor closes the screen.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionChecksAskForTheNamedPermissions() {
        // Only WRITE_CONTACTS is granted, so the phone check finds CALL_PHONE missing, returns
        // false and asks for that one alone.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Activity activity = Robolectric.buildActivity(PermissionScreenActivity.class,
                new Intent(app, PermissionScreenActivity.class)).setup().get();
        assertFalse(PermissionController.checkPhonePermission(activity, false));
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The listed permissions go out in one request, in the order given.
        PermissionController.requestMultiplePermission(activity, Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), false, "");
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void drawOverScreenAsksForTheOverlayThenShowsTheHotspot() {
        // The returning user has no overlay permission. Creating the service then starts
        // EnableDrawOverAppsActivity instead of showing the hotspot.
        returningUser();
        Robolectric.buildActivity(TutorialActivity.class, launcher()).setup();
        Robolectric.buildService(SwipeWindowService.class, nextAppService()).create();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EnableDrawOverAppsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<EnableDrawOverAppsActivity> screen = Robolectric.buildActivity(EnableDrawOverAppsActivity.class, next).setup();
        ((ViewGroup) screen.get().findViewById(R.id.rootView)).getChildAt(1).performClick(); // Allow
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // The screen stays open while the settings screen is up.
        assertFalse(screen.get().isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        // Pause and resume stand for coming back from settings. With overlay now allowed, the
        // screen finishes and the hotspot is shown.
        screen.pause().resume();
        idle();
        assertTrue(screen.get().isFinishing());
        assertTrue(hotspotShown());
    }

    @Test
    public void returningUserGoesStraightToTheService() {
        returningUser();
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, launcher()).setup().get();
        Intent service = nextAppService();
        assertEquals(SwipeWindowService.class.getName(), service.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, so the intent must carry
        // WITH_TUTORIAL set to false.
        assertFalse(service.getBooleanExtra("WITH_TUTORIAL", true));
        assertTrue(tutorial.isFinishing());
        // No dialog was created at all on this path.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void assistGestureOpensSearch() {
        returningUser();
        // ACTION_ASSIST reaches TutorialActivity, which forwards to SwipeOpenActivity with the
        // QUICK_SEARCH action and finishes.
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(Intent.ACTION_ASSIST)
                .setClassName(app, TutorialActivity.class.getName())).setup().get();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SwipeOpenActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(app.getPackageName() + ".QUICK_SEARCH", search.getAction());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void accessibilityNoticeOpensTheSettingsOrRemembersItWasDismissed() {
        // The FROM_RE_ENABLE action, limited to the app's package, must resolve to an activity.
        Intent open = new Intent(AccessibilityNotificationDismissActivity.FROM_RE_ENABLE).setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));
        Activity notice = Robolectric.buildActivity(AccessibilityNotificationDismissActivity.class, open).setup().get();
        // Opened with that action, the notice opens accessibility settings, finishes and leaves
        // tutorial-seen unset.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(notice.isFinishing());
        assertFalse(Utils.isTutorialSeen());

        // Opened with a plain explicit intent, it finishes and sets tutorial-seen.
        notice = Robolectric.buildActivity(AccessibilityNotificationDismissActivity.class,
                new Intent(app, AccessibilityNotificationDismissActivity.class)).setup().get();
        assertTrue(notice.isFinishing());
        assertTrue(Utils.isTutorialSeen());
    }
}
