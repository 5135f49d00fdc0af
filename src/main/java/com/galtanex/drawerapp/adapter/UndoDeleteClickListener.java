/*
 * Undoes a group deletion from the snackbar action. It restores the tag and its saved elements in
 * the database and puts a new group item back into the adapter at the folder's old position. It
 * reads the tag id, title and position from the TagMenuItemClickListener that created it, and the
 * deleted elements from the adapter.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.Utils;

import java.util.Iterator;

class UndoDeleteClickListener implements View.OnClickListener {
    final TagMenuItemClickListener menuListener;

    UndoDeleteClickListener(TagMenuItemClickListener tagMenuItemClickListener) {
        this.menuListener = tagMenuItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // With no saved elements nothing happens; the list is set to null after a restore, so a
        // second tap does nothing.
        if (this.menuListener.adapter.deletedTagEntities != null && this.menuListener.adapter.deletedTagEntities.size() > 0) {
            Utils.updateTags(this.menuListener.tagId, this.menuListener.tagTitle, "GROUP_TAG");
            for (Iterator iterator = this.menuListener.adapter.deletedTagEntities.iterator(); iterator.hasNext();) {
                TagElementEntity tagElementEntity = (TagElementEntity) iterator.next();
                DBUtil.insertUpdateTagElement(tagElementEntity);
            }
            this.menuListener.adapter.deletedTagEntities = null;
            // The new item's key joins GROUP_TAG with the tag id, so tag 12 gives GROUP_TAG12; set
            // overwrites the entry at folderPosition rather than inserting one.
            this.menuListener.adapter.mItems.set(this.menuListener.folderPosition, new DropZoneItem(this.menuListener.tagTitle, this.menuListener.adapter.mContext.getString(R.string.mi_add), "GROUP_TAG" + this.menuListener.tagId, this.menuListener.tagId, 0));
            this.menuListener.adapter.notifyItemChanged(this.menuListener.folderPosition);
        }
    }
}
