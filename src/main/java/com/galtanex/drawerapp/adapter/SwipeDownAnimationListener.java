/*
 * Acts when the swipe-down animation on a folder ends. It requires a listener and an available
 * folder gesture feature from ProFeatureUtils, and otherwise shows the pro-feature limitation
 * message. When both hold, it logs an analytics event and triggers the last touched holder's down
 * fling. An expiry alert is passed in so ProFeatureUtils can report an expired trial.
 */
package com.galtanex.drawerapp.adapter;

import android.view.animation.Animation;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;

class SwipeDownAnimationListener implements Animation.AnimationListener {
    final DropZoneGestureListener gesture;

    SwipeDownAnimationListener(DropZoneGestureListener gestureListener) {
        this.gesture = gestureListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        System.out.println("It all started here");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null mListener skips everything silently, while a failed feature check with a listener
        // present shows the limitation message and stops.
        if (this.gesture.adapter.mListener == null || !ProFeatureUtils.getInstance(this.gesture.adapter.mContext, new SwipeDownExpiryAlert(this)).isFolderGesture()) {
            if (this.gesture.adapter.mListener != null) {
                this.gesture.adapter.mListener.displayFeatureLimitation(this.gesture.adapter.mContext.getString(R.string.title_pro_feature), this.gesture.adapter.mContext.getString(R.string.message_gesture));
            }
            return;
        }
        DrawerApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Grid Usage").setAction("Folder Swiped").setLabel("Folder swiped down").setValue(1).build());
        // lastTouchedHolder is read when the animation ends, not when it starts, so the holder
        // touched most recently receives the fling.
        this.gesture.adapter.lastTouchedHolder.flingListener.flingDown();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
