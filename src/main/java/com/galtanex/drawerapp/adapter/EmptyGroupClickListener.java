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
        // Reads the title as shown at click time, not when the listener was built, then ends the
        // drag.
        adapter.openAddToLabelDialog(tagId, holder.title.getText().toString());
        adapter.mListener.closeDragEvent();
    }
}
