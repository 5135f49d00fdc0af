/*
 * Opens the adapter's add-to-label dialog for a fixed tag id when an empty group is clicked, then
 * tells the adapter's listener to end the drag.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

class EmptyGroupClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;
    final int tagId;

    EmptyGroupClickListener(DropZoneAdapter dropZoneAdapter, int tagId, DropZoneAdapter.DropMainViewHolder holder) {
        adapter = dropZoneAdapter;
        this.tagId = tagId;
        this.holder = holder;
    }

    public void onClick(View view) {
        // The dialog title is the holder's title text at click time, not a fixed resource string.
        adapter.openAddToLabelDialog(tagId, holder.title.getText().toString());
        adapter.mListener.closeDragEvent();
    }
}
