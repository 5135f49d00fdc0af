/*
 * Handles a choice in the add-to-label dialog: it removes the service's empty view, passes the
 * chosen label tag with the tag id and title to the adapter, then closes the dialog.
 */
package com.galtanex.drawerapp.adapter;

import android.content.DialogInterface;

import com.galtanex.drawerapp.services.SwipeWindowService;

class LabelDialogClickListener implements DialogInterface.OnClickListener {
    final DropZoneAdapter adapter;
    final String[] labelTags;
    final int tagId;
    final String title;

    LabelDialogClickListener(DropZoneAdapter dropZoneAdapter, String[] labelTags, int tagId, String title) {
        this.adapter = dropZoneAdapter;
        this.labelTags = labelTags;
        this.tagId = tagId;
        this.title = title;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        SwipeWindowService.getInstance().removeEmptyView();
        // The dialog index i selects from labelTags, so the array must list its entries in the
        // dialog's order.
        this.adapter.addToLabelAction(this.labelTags[i], this.tagId, this.title);
        dialogInterface.dismiss();
    }
}
