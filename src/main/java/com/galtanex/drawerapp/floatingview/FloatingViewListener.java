/*
 * Callback interface for a floating view's taps, flings, swipe start and end, position updates
 * with orientation, and trash completion; all but onTrashComplete receive a position string.
 */
package com.galtanex.drawerapp.floatingview;

import android.view.MotionEvent;

public interface FloatingViewListener {
    public void onDoubleTap(String position);
    public void onFlingGesture(String position, int type);
    public void onSwipeActive(String position, MotionEvent e);
    public void onSwipeEnd(String position, MotionEvent e);
    public void onSingleTap(String position);
    public void onUpdatePosition(String position, int location, boolean isLandscape);
    public void onTrashComplete();
}
