/*
 * Acts when the swipe-up animation on a folder ends, using the same listener and feature gate as
 * the swipe-down case. When the gate passes, it logs an analytics event and offers the up fling to
 * the last touched holder. The MotionEvent captured at construction supplies the raw screen
 * coordinates at which the long-press menu opens if the fling is not consumed.
 */
package com.galtanex.drawerapp.adapter;

import android.view.MotionEvent;
import android.view.animation.Animation;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;

class SwipeUpAnimationListener implements Animation.AnimationListener {
    final MotionEvent event;
    final DropZoneGestureListener gesture;

    SwipeUpAnimationListener(DropZoneGestureListener gestureListener, MotionEvent motionEvent) {
        this.gesture = gestureListener;
        this.event = motionEvent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        System.out.println("It all started here");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null mListener returns silently, while a failed feature check with a listener present
        // shows the limitation message and stops.
        if (this.gesture.adapter.mListener == null || !ProFeatureUtils.getInstance(this.gesture.adapter.mContext, new SwipeUpExpiryAlert(this)).isFolderGesture()) {
            if (this.gesture.adapter.mListener != null) {
                this.gesture.adapter.mListener.displayFeatureLimitation(this.gesture.adapter.mContext.getString(R.string.title_pro_feature), this.gesture.adapter.mContext.getString(R.string.message_gesture));
            }
            return;
        }
        DrawerApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Grid Usage").setAction("Folder Swiped").setLabel("Folder swiped Up").setValue(1).build());
        // Fall back to the long-press menu when the folder has no up-fling action
        if (!this.gesture.adapter.lastTouchedHolder.flingListener.flingUp()) {
            this.gesture.adapter.openLongPressMenu(this.gesture.adapter.lastTouchedHolder, this.event.getRawX(), this.event.getRawY());
            // Clearing longPressed right after opening leaves the flag false while this menu is
            // shown, and PopupDismissListener clears it again when the menu closes.
            this.gesture.adapter.longPressed = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
