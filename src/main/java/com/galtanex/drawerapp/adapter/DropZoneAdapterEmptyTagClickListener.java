/*
 * Turns a click on an empty slot into the add-to-label dialog. The slot's numeric id comes from
 * the text after a fixed prefix in its holder's tag, and the dialog gets a fixed new-label title.
 * Then the adapter's listener is told to end the drag.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.R;

class DropZoneAdapterEmptyTagClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;

    DropZoneAdapterEmptyTagClickListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder holder) {
        adapter = dropZoneAdapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        // This skips as many characters as "EMPTY_TAG" has and parses the rest, so a tag of
        // "EMPTY_TAG7" gives 7. A tag whose remainder isn't an integer throws
        // NumberFormatException.
        int tagId = Integer.parseInt(holder.tag.substring("EMPTY_TAG".length()));
        adapter.openAddToLabelDialog(tagId, adapter.mContext.getString(R.string.new_label_title));
        adapter.mListener.closeDragEvent();
    }
}
