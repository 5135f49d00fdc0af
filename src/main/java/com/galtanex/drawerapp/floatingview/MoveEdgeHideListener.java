/*
 * Applies each animated integer x to the floating window and collapses the view's expanded
 * children once a frame lands exactly on the goal x; with an overshooting interpolator this can
 * happen on more than one frame.
 */
package com.galtanex.drawerapp.floatingview;

import android.animation.ValueAnimator;

class MoveEdgeHideListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingView floatingView;
    final int goalPositionX;

    MoveEdgeHideListener(FloatingView floatingView,int goalPositionX) {
        this.floatingView=floatingView;
        this.goalPositionX=goalPositionX;

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        floatingView.mParams.x = (int) animation.getAnimatedValue();
        floatingView.mWindowManager.updateViewLayout(floatingView, floatingView.mParams);
        if(floatingView.mParams.x == goalPositionX){
            floatingView.hideViewChildren(false);
        }
    }
}
