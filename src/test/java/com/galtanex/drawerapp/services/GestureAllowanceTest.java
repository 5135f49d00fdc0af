/*
 * Drives a free user past the trial and swipes the hotspot one time more than the daily gesture
 * allowance. It then checks that only the allowed swipes reach HelperService as global actions,
 * and which alert pages were opened. Setup grants what the hotspot service expects: the
 * permissions, the overlay right, the accessibility entry and a camera with a flash. It also
 * stores an expired trial start and maps the upper swipe up to Home. HelperService is created
 * before SwipeWindowService, because the performed actions are read from that instance's shadow.
 */
package com.galtanex.drawerapp.services;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotspot swipe is a pro gesture: after the trial a free user still has
 * MAX_DAILY_GESTURE_USAGE of them a day, then gets the gesture alert (section 2).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureAllowanceTest {

    @Test
    public void freeUserHasTheDailyGesturesThenTheGestureAlert() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a fresh preference store so values from other tests do not decide the trial
        // or the gesture mapping.
        DataStoreUtil.reInit(app);
        DBUtil.openDB(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // Together with the next call, this lists HelperService as an enabled accessibility
        // service, as the system settings would.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.galtanex.drawerapp/com.galtanex.drawerapp.services.HelperService");
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // The trial started 15 days ago; no pack is owned.
        DataStoreUtil.putValue(app.getString(R.string.expiry_time_start),
                System.currentTimeMillis() - (ConstantUtils.DAYS_FOR_EXPIRY + 1) * 24L * 3600 * 1000);
        DataStoreUtil.putValue(app.getString(R.string.hotspot_upper_swipe_up), app.getString(R.string.label_home));
        HelperService helper = Robolectric.buildService(HelperService.class).create().get();
        SwipeWindowService service = Robolectric.buildService(SwipeWindowService.class).create().get();
        // Runs the work both services posted while being created, so anything they start lands in
        // the queue before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // i <= MAX gives MAX + 1 swipes, exactly one more than the daily allowance.
        for (int i = 0; i <= ConstantUtils.MAX_DAILY_GESTURE_USAGE; i++) {
            service.swipeVerticalAction(2, FloatingView.HOTSPOT_TAG);
        }

        // Exactly the allowance reaches HelperService; the extra swipe performs no action.
        assertEquals(ConstantUtils.MAX_DAILY_GESTURE_USAGE, shadowOf(helper).getGlobalActionsPerformed().size());
        // The first recorded action is Home, the action stored for the upper swipe up before the
        // services started.
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) shadowOf(helper).getGlobalActionsPerformed().get(0));
        // Latest first: the gesture alert (2) at the last swipe, the expiry notice (1) once, at the first.
        List<Integer> alerts = new ArrayList<>();
        // Drains every remaining started activity. The alert type is read with 0 as the default
        // when the extra is absent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (SettingActivity.class.getName().equals(next.getComponent().getClassName())) {
                alerts.add(next.getIntExtra("intentShowAlert", 0));
            }
        }
        // Exactly two alert pages, in this order. Activities other than SettingActivity are
        // skipped by the class check above.
        assertEquals(java.util.Arrays.asList(ConstantUtils.GESTURE_DISABLED_ALERT_TYPE, ConstantUtils.TRIAL_EXPIRY_ALERT_TYPE), alerts);
    }
}
