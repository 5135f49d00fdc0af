/*
 * Receives gesture and position callbacks from the floating hotspot view and turns them into
 * actions on the shared SwipeWindowService, reading and writing its fields directly. Position
 * changes are saved to DataStoreUtil and copied into the service's hotspot offsets. Taps, double
 * taps and flings give optional haptic feedback and then call service methods. The service's
 * swipeActive flag tracks a swipe: the first onSwipeActive call of a gesture opens an overlay,
 * later calls only pass motion on, and onSwipeEnd clears the flag so the next swipe opens the
 * overlay again.
 */
package com.galtanex.drawerapp.services;

import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.floatingview.FloatingViewListener;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;

class SwipeFloatingViewListener implements FloatingViewListener {

    /**
     * The service whose fields this listener reads and changes: its offsets, swipeActive,
     * emptyView, vibrator and handler.
     */
    private final SwipeWindowService service;

    SwipeFloatingViewListener(SwipeWindowService service) {
        this.service = service;
    }

    @Override
    public void onTrashComplete() {
        Log.d("SwipeWindowService", "[FloatingViewListener] onTrashComplete");

        // Dropping the hotspot on the trash target asks the service for its hotspot-disable alert,
        // passing null as the argument.
        service.requestHotspotDisableAlert(null);
    }

    @Override
    public void onUpdatePosition(String tag, int y, boolean isRightSide) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onUpdatePosition)");

        // The position is saved first, so later DataStoreUtil reads see it; the service fields
        // below only hold the in-memory copy.
        DataStoreUtil.putValue(service.getString(R.string.pref_hotspot_top), y);
        DataStoreUtil.putValue(service.getString(R.string.pref_hotspot_right_side), isRightSide);

        service.hotspotVerticalOffset = y;

        // The horizontal offset snaps to a screen edge, and the dragged x position is not kept.
        // The right side uses the full screen width, for example 1080 on a screen 1080 pixels
        // wide, and the left side uses 0.
        if (isRightSide) {
            service.hotspotHorizontalOffset = SystemInformationUtil.SCREEN_WIDTH;
        } else {
            service.hotspotHorizontalOffset = 0;
        }
    }

    @Override
    public void onDoubleTap(String tag) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onDoubleTap");
        // The haptic preference is treated as on when it has never been set.
        boolean hapticFeedback = DataStoreUtil.getValue(service.getString(R.string.haptic_feedback), true);
        Utils.doHapticFeedback(service.vibrator, hapticFeedback);
        service.doubleTapAction();
    }

    @Override
    public void onFlingGesture(String tag, int direction) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onFlingGesture");

        boolean hapticFeedback = DataStoreUtil.getValue(service.getString(R.string.haptic_feedback), true);
        Utils.doHapticFeedback(service.vibrator, hapticFeedback);

        // The fling direction from the floating view is passed on unchanged, together with the
        // tag.
        service.swipeVerticalAction(direction, tag);
    }

    @Override
    public void onSwipeActive(String tag, MotionEvent event) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onSwipeActive");

        //only show overlays if we haven't entered active swipe state before.
        if (!service.swipeActive) {

            Log.d("SwipeWindowService", "[FloatingViewListener] onSwipeActive-->is active");

            // The button hotspot opens the toggle grid through showOverlayInService; any other
            // tag, including null, opens the main grid.
            if (tag != null && tag.equals(FloatingView.BUTTON_TAG)) {

                service.setOverlayMode(SwipeWindowService.TOGGLE_GRID_MODE);
                service.showOverlayInService(false);

            } else {
                service.setOverlayMode(SwipeWindowService.MAIN_GRID_MODE);
                service.showOverlay(false, false);
            }

            //haptic feedback for swipe gesture
            boolean hapticFeedback = DataStoreUtil.getValue(service.getString(R.string.haptic_feedback), true);
            Utils.doHapticFeedback(service.vibrator, hapticFeedback);

            // The flag is set after the overlay is shown, so the later MotionEvents of the same
            // swipe skip this block.
            service.swipeActive = true;
        }

        // Every event of the swipe, not just the first, goes to hotspotMovement whenever the
        // service holds an empty view.
        if (service.emptyView != null) {
            service.emptyView.hotspotMovement(event);
        }
    }

    @Override
    public void onSwipeEnd(String tag, MotionEvent event) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onSwipeEnd");

        // Clearing the flag here lets the first onSwipeActive of the next swipe show the overlay
        // again.
        service.swipeActive = false;

        if (service.emptyView != null) {
            service.emptyView.hotspotMovement(event);
        }
    }

    @Override
    public void onSingleTap(String tag) {
        Log.d("SwipeWindowService", "[FloatingViewListener] onSingleTap");

        // Here tag must not be null, since equals is called on it; onSwipeActive checks for null
        // first.
        if (tag.equals(FloatingView.BUTTON_TAG)) {
            //haptic feedback tap
            boolean hapticFeedback = DataStoreUtil.getValue(service.getString(R.string.haptic_feedback), true);
            Utils.doHapticFeedback(service.vibrator, hapticFeedback);

            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Hotspot usage")
                    .setAction("Hotspot tapped")
                    .setLabel("Hotspot Quick tap [" + tag + "]")
                    .setValue(1L)
                    .build());

            // The empty view is removed before the global action runs. The action comes from the
            // navigation-assistant preference and falls back to the back label.
            service.removeEmptyView();
            service.performGlobalAction(DataStoreUtil.getValue(service.getString(R.string.pref_navigation_assistant_button), service.getString(R.string.label_back)));
        } else {
            // A tap on any other tag only replays the hand animation, with both flags false.
            service.playHandAnimation(false, false);
        }
    }
}
