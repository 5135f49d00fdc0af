/*
 * Runs HelperService under Robolectric in three cases: the battery bar overlay it adds, its
 * watchdog starting the hotspot service, and the receivers left after it is destroyed. setUp
 * resets the stored preferences, marks the first run and the terms as done, allows overlays and
 * clears the static swipe-service context. Each test keeps its controller in a field so tearDown
 * can destroy it.
 */
package com.galtanex.drawerapp.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {

    private Application app;
    /**
     * Stays null when a test builds and destroys its own service, so tearDown skips it.
     */
    private ServiceController<HelperService> helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStoreUtil.reInit(app);
        // Past the first run and the terms: the started service runs its overlays.
        DataStoreUtil.putValue(app.getString(R.string.first_run), false);
        DataStoreUtil.putValue(app.getString(R.string.no_agreement_confirmed), false);
        ShadowSettings.setCanDrawOverlays(true);
        // Cleared so each test begins with no swipe-service context set from an earlier one.
        Utils.SWIPE_SERVICE_CONTEXT = null;
    }

    @After
    public void tearDown() {
        if (helper != null) helper.destroy();
    }

    @Test
    public void batteryBarShowsTheLevelInItsBandColour() {
        helper = Robolectric.buildService(HelperService.class).create();
        RelativeLayout bar = null;
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Keeps the last RelativeLayout among the windows the service added, and treats it as the
        // battery bar.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof RelativeLayout) {
                bar = (RelativeLayout) v;
            }
        }
        assertNotNull(bar);

        // Battery broadcast at level 45 of scale 100 while discharging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Delivers the broadcast to the service's receiver, which runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the bar is the view whose width and colour show the level.
        View level = bar.getChildAt(1);
        // The width is screen width times level over scale, in integer math. For a 320 px wide
        // screen, 320 * 45 / 100 = 144.
        assertEquals(SystemInformationUtil.SCREEN_WIDTH * 45 / 100, level.getLayoutParams().width);
        // Level 45 while discharging is expected to take index 3 of battery_status_colors.
        assertEquals(app.getResources().getIntArray(R.array.battery_status_colors)[3], ((ColorDrawable) level.getBackground()).getColor());
    }

    @Test
    public void watchdogRestartsTheHotspotServiceWhenItIsNotRunning() throws InterruptedException {
        helper = Robolectric.buildService(HelperService.class).create();
        // The watchdog's first run is immediate, on its timer thread.
        Intent started = null;
        // Idling the main looper cannot run the timer thread, so this polls up to 100 times, 20 ms
        // apart, about two seconds in all. peek leaves the intent in the queue.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).peekNextStartedService();
        }
        assertNotNull(started);
        assertEquals(SwipeWindowService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void destroyedServiceLeavesNoReceiverRegistered() {
        Robolectric.buildService(HelperService.class).create().destroy();
        // startsWith also catches nested and anonymous receivers, whose class names begin with
        // HelperService's name. The failure message is the receiver's class name.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver().getClass().getName(),
                    registered.getBroadcastReceiver().getClass().getName().startsWith(HelperService.class.getName()));
        }
    }
}
