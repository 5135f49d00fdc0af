/*
 * Turns gestures on the most recently touched drop zone holder into adapter actions. A double tap
 * or long press opens the adapter's long-press menu at the raw screen point. A mostly vertical
 * fling animates one child of the holder's label contents. A single tap clicks the holder's item
 * view unless longPressed is set. Every callback reads adapter.lastTouchedHolder, so the adapter
 * must set it before the detector gets events. onSingleTapUp both reads and clears the longPressed
 * flag.
 */
package com.galtanex.drawerapp.adapter;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.galtanex.drawerapp.utility.ConstantUtils;

class DropZoneGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "DropZoneAdapter";

    final DropZoneAdapter adapter;

    DropZoneGestureListener(DropZoneAdapter dropZoneAdapter) {
        this.adapter = dropZoneAdapter;
    }

    /**
     * A double tap opens the menu for the last touched holder.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (adapter.lastTouchedHolder != null) {
            adapter.openLongPressMenu(adapter.lastTouchedHolder, e.getRawX(), e.getRawY());
        }
        // Returns false, so the detector does not report this double tap as consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // The menu opens at the raw screen coordinates of the press, the same as for a double tap.
        adapter.openLongPressMenu(adapter.lastTouchedHolder, e.getRawX(), e.getRawY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A fling whose horizontal drift exceeds SWIPE_MAX_OFF_PATH is not treated as vertical
            // and is ignored.
            if (Math.abs(e1.getX() - e2.getX()) > ConstantUtils.SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // Downward fling: the finger must travel more than SWIPE_MIN_DISTANCE down and move
            // faster than SWIPE_THRESHOLD_VELOCITY; the animation then runs on the last child of
            // labelContents.
            if (e2.getY() - e1.getY() > ConstantUtils.SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {
                // Top to bottom
                ScaleAnimation animation = adapter.getFlingAnimation(new SwipeDownAnimationListener(this));
                View v = adapter.lastTouchedHolder.labelContents.getChildAt(adapter.lastTouchedHolder.labelContents.getChildCount() - 1);
                v.startAnimation(animation);
                System.out.println("Flinged down");
            } else if (e1.getY() - e2.getY() > ConstantUtils.SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > ConstantUtils.SWIPE_THRESHOLD_VELOCITY) {
                // Bottom to top
                ScaleAnimation animation = adapter.getFlingAnimation(new SwipeUpAnimationListener(this, e1));

                // When a second child exists, only the first child whose tag equals the integer 1
                // is animated; otherwise child 0 is. Each tag is cast to int, so a child with a
                // non-Integer tag throws and ends the fling through the catch below.
                if (adapter.lastTouchedHolder.labelContents.getChildAt(1) != null) {
                    for (int i = 0; i < adapter.lastTouchedHolder.labelContents.getChildCount(); i++) {
                        System.out.println("tag:::" + adapter.lastTouchedHolder.labelContents.getChildAt(i).getTag());
                        int tagId = (int) adapter.lastTouchedHolder.labelContents.getChildAt(i).getTag();
                        System.out.println("tag:::" + tagId);
                        if (tagId == 1) {
                            View view = adapter.lastTouchedHolder.labelContents.getChildAt(i);
                            view.startAnimation(animation);
                            break;
                        }
                    }
                } else {
                    adapter.lastTouchedHolder.labelContents.getChildAt(0).startAnimation(animation);
                }

                System.out.println("Flinged up");
            }
        } catch (Exception e) {
        }
        // Any exception above, such as a missing holder or child, is swallowed, and the fling is
        // reported as not consumed either way.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The drop zone's pressed look is cleared on every single tap, whether or not the click
        // follows.
        adapter.lastTouchedHolder.dropZone.setPressed(false);
        Log.d(TAG, "[onCreateViewHolder] onSingleTapUp");
        // When longPressed is set the click is skipped; the flag is then reset, so only that one
        // tap is suppressed.
        if (!adapter.longPressed) {
            Log.d(TAG, "[onCreateViewHolder] notLongPressed");
            adapter.lastTouchedHolder.itemView.performClick();
        }

        adapter.longPressed = false;

        return super.onSingleTapUp(e);
    }
}
