/*
 * Handles long presses on drop-zone cells. A group cell opens the adapter's long-press menu at a
 * point offset from the pressed view. Then it clears the adapter's long-press flag, which the
 * touch listener reads before it starts a drag. Any other cell falls back to an ordinary click on
 * its item view.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

class DropZoneAdapterLongClickListener implements View.OnLongClickListener {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;

    DropZoneAdapterLongClickListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder holder) {
        adapter = dropZoneAdapter;
        this.holder = holder;
    }

    public boolean onLongClick(View view) {
        if(holder.tag.contains("GROUP_TAG")) {
            // Half the item width offsets both axes, so the anchor is the pressed view's position
            // plus width/2 across and down.
            int halfWidth = holder.itemView.getWidth() / 2;
            adapter.openLongPressMenu(holder, halfWidth + view.getX(), view.getY() + halfWidth);
            adapter.longPressed = false;
        } else
        {
            holder.itemView.performClick();
        }
        // Returning false leaves the long click unconsumed on both paths.
        return false;
    }
}
