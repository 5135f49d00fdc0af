package com.galtanex.drawerapp.adapter;

import android.os.CountDownTimer;

/**
 * Timer whose tick and finish callbacks do nothing.
 */
class EmptyCountDownTimer extends CountDownTimer {
    final DropZoneAdapter adapter;

    EmptyCountDownTimer(DropZoneAdapter dropZoneAdapter, long j, long j2) {
        super(j, j2);
        this.adapter = dropZoneAdapter;
    }

    public void onTick(long j) {
    }

    public void onFinish() {
    }
}
