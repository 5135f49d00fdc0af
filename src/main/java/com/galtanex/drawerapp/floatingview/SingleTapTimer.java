/*
 * One-shot 500 ms countdown that reports a single tap for the tag found under the finger at the
 * last down, unless the view cancels it first on a double tap.
 */
package com.galtanex.drawerapp.floatingview;

import android.os.CountDownTimer;

class SingleTapTimer extends CountDownTimer {
    final FloatingView floatingView;

    SingleTapTimer(FloatingView floatingView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.floatingView=floatingView;
    }


    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        floatingView.gestureActionListener.onSingleTap(floatingView.currentViewTag);
    }
}
