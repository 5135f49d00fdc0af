/*
 * Captures a folder row's holder, its tag elements, tag id and adapter item when the row is bound.
 * On click it asks the adapter to open the group popup with these values.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.entity.DropZoneItem;

import java.util.List;

class GroupClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final DropZoneItem dropZoneItem;
    final DropZoneAdapter.DropMainViewHolder holder;
    final List tagElementEntities;
    final int tagId;

    GroupClickListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder dropMainViewHolder, List tagElementEntities, int tagId, DropZoneItem dropZoneItem) {
        this.adapter = dropZoneAdapter;
        this.holder = dropMainViewHolder;
        this.tagElementEntities = tagElementEntities;
        this.tagId = tagId;
        this.dropZoneItem = dropZoneItem;
    }

    public void onClick(View view) {
        // The title is read from the holder's TextView at click time, and the position is looked
        // up in mItems at click time too, so later moves are reflected; indexOf gives -1 once the
        // item is gone.
        this.adapter.openGroupPopup(this.holder.title.getText().toString(), this.tagElementEntities, this.tagId, this.holder, this.adapter.mItems.indexOf(this.dropZoneItem));
    }
}
