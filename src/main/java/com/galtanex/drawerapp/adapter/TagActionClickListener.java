/*
 * On click, starts the action for the holder's tag through ActionUtil; the tag is read from the
 * holder at click time, so a rebound holder starts its current tag.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.utility.ActionUtil;

class TagActionClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;

    TagActionClickListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder dropMainViewHolder) {
        this.adapter = dropZoneAdapter;
        this.holder = dropMainViewHolder;
    }

    @Override
    public void onClick(View view) {
        ActionUtil.getInstance(this.adapter.mContext).startAction(this.holder.tag);
    }
}
