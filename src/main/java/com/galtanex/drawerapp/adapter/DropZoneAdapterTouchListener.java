/*
 * Drives a drop-zone cell's touch feedback and the start of a drag. On each event it records the
 * holder as the adapter's last-touched one and forwards the event to the adapter's gesture
 * listener before its own handling. DOWN stores the raw start point and shows the button as
 * pressed, and UP or CANCEL clears that state. MOVE starts a drag only when the adapter's
 * long-press flag is set, which couples this class to whatever sets that flag.
 */
package com.galtanex.drawerapp.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.galtanex.drawerapp.utility.Utils;

class DropZoneAdapterTouchListener implements View.OnTouchListener {
    final DropZoneAdapter adapter;
    final Button activeFab;
    final DropZoneAdapter.DropMainViewHolder holder;
    /**
     * Screen coordinates in pixels from the last ACTION_DOWN. MOVE measures its distance against
     * them.
     */
    public float initialTouchX;
    public float initialTouchY;

    DropZoneAdapterTouchListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder holder, Button activeFab) {
        adapter = dropZoneAdapter;
        this.holder = holder;
        this.activeFab = activeFab;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        // This is set before anything else, so the gesture listener fed next can rely on it for
        // the cell being touched.
        adapter.lastTouchedHolder = holder;
        adapter.mGestureListener.onTouchEvent(motionevent);
        switch(motionevent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                initialTouchX = motionevent.getRawX();
                initialTouchY = motionevent.getRawY();
                activeFab.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeFab.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // start dragging once the finger has moved more than 20dp after a long press
                // Movement on either axis alone is enough. Without a prior long press or a
                // listener, moves are ignored.
                if((Math.abs(motionevent.getRawX() - initialTouchX) > Utils.DPToPixels(adapter.mContext, 20) || Math.abs(motionevent.getRawY() - initialTouchY) > Utils.DPToPixels(adapter.mContext, 20)) && adapter.longPressed && adapter.mListener != null)
                {
                    // Search, frequent and update cells have no menu.
                    if (holder.folderContextMenu != null)
                        holder.folderContextMenu.dismiss();
                    // The drag starts before the pressed state and the flag are cleared. Resetting
                    // longPressed means later MOVE events of the same gesture don't start a second
                    // drag.
                    adapter.mListener.startOnDragListener(holder);
                    activeFab.setPressed(false);
                    adapter.longPressed = false;
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the view's own onTouchEvent never runs. Click and long-press
        // detection for this view goes only through the adapter's gesture listener.
        return true;
    }
}
