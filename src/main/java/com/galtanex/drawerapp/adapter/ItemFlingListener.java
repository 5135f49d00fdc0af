/*
 * Maps fling gestures on a drop zone row: a downward fling acts as a tap on the row, and an upward
 * fling is left unhandled.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.controller.OnFlingListener;

class ItemFlingListener implements OnFlingListener {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;

    ItemFlingListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder dropMainViewHolder) {
        this.adapter = dropZoneAdapter;
        this.holder = dropMainViewHolder;
    }

    @Override
    public boolean flingDown() {
        this.holder.itemView.performClick();
        return true;
    }

    @Override
    public boolean flingUp() {
        // Returning false reports the fling as not consumed, so SwipeUpAnimationListener opens the
        // long-press menu instead.
        return false;
    }
}
