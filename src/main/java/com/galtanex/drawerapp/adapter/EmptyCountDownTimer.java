/*
 * Holds a DropZoneAdapter reference and extends CountDownTimer with empty tick and finish
 * callbacks, so running it triggers nothing at any point.
 */
package com.galtanex.drawerapp.adapter;

import android.os.CountDownTimer;

class EmptyCountDownTimer extends CountDownTimer {
    final DropZoneAdapter adapter;

    EmptyCountDownTimer(DropZoneAdapter dropZoneAdapter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adapter = dropZoneAdapter;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
    }
}
