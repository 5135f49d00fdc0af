package com.galtanex.drawerapp.view;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.GridLabel;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.TestData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shows the overlay the way SwipeWindowService does: an OverlayView of the running service in a
 * full-screen TYPE_PHONE window, whose controller removes it again. Groups are stored as the app
 * stores them: GRID_LABEL_LIST in the data store and the elements in tag_content.
 */
public class OverlayHost {
    public static final String APP = "com.example.mail";

    public final Application app = TestData.start();
    public final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    public OverlayView overlay;
    public boolean closed;
    public SwipeWindowService service;
    private boolean stored;
    private final List<GridLabel> labels = new ArrayList<>();

    public OverlayHost() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // an installed app with a launcher activity, stored in the app list
        TestData.installApp(APP, "Mail");
        ComponentName main = new ComponentName(APP, APP + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        DBUtil.insertUpdateApp(new AppEntity("Mail", APP));
        // a back camera with a flash, as the torch toggle asks for camera "0"
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** Adds a group with these elements at the next position; null title = an empty slot. */
    public int group(String title, BaseEntity... elements) {
        GridLabel label = title == null ? new GridLabel(labels.size()) : new GridLabel(title, "GROUP_TAG", labels.size());
        labels.add(label);
        for (BaseEntity e : elements) {
            DBUtil.insertUpdateTagElement(e, label.getTagId());
        }
        return label.getTagId();
    }

    /** Adds a cell of a fixed kind (SEARCH_BUTTON, FREQUENT_APP_BUTTON, ...) at the next position. */
    public void fixed(String type) {
        labels.add(new GridLabel("", type, labels.size()));
    }

    /** Adds one element with its default action (contacts: the JSON of their default action). */
    public void element(int tagId, BaseEntity e, String defaultAction) {
        DBUtil.insertUpdateTagElement(e, tagId, defaultAction);
    }

    /** Stores the labels as GRID_LABEL_LIST, filled up with empty slots. */
    public void store() {
        while (labels.size() < ProFeatureUtils.getInstance(app).getTotalGroup()) {
            group(null);
        }
        GridLabelList list = new GridLabelList();
        list.setLabels(labels);
        DataStoreUtil.putValue("GRID_LABEL_LIST", list);
        stored = true;
    }

    /** Shows the overlay (storing the labels first, unless done). */
    public OverlayView open(boolean mainGrid) {
        if (!stored) {
            store();
        }
        // the service's context carries the app theme (Utils.initTheme) the menus need
        service = Robolectric.buildService(SwipeWindowService.class).create().get();
        idle();
        while (nextStarted() != null) ;
        overlay = new OverlayView(service, new OverlayView.OverlayController() {
            @Override
            public void closeOverlay() {
                closed = true;
                if (overlay.isAttachedToWindow()) wm.removeView(overlay);
            }

            @Override
            public Vibrator getVibrator() {
                return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }, mainGrid);
        wm.addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT));
        idle();
        return overlay;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public RecyclerView list(int id) {
        return (RecyclerView) overlay.findViewById(id);
    }

    /** The cell of a list whose label shows this title. */
    public View cell(int listId, String title) {
        RecyclerView list = list(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.drop_zone_label);
            if (title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + title);
    }

    public List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.drop_zone_label)).getText().toString());
        }
        return titles;
    }

    /** The hotspot finger, down for a second, lifted over the middle of the view. */
    public void release(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        overlay.hotspotMovement(MotionEvent.obtain(now - 1000, now, MotionEvent.ACTION_UP,
                xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2, 0));
        idle();
    }

    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
