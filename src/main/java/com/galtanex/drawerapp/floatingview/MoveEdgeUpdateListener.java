/*
 * Writes each animated integer x into the floating window's params and reapplies them, sliding the
 * window sideways without collapsing its children or changing y.
 */
package com.galtanex.drawerapp.floatingview;

import android.animation.ValueAnimator;

class MoveEdgeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingView floatingView;

    MoveEdgeUpdateListener(FloatingView floatingView) {
        this.floatingView=floatingView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        floatingView.mParams.x = (int) animation.getAnimatedValue();
        floatingView.mWindowManager.updateViewLayout(floatingView, floatingView.mParams);
    }
}
