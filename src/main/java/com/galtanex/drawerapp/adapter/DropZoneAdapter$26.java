package com.galtanex.drawerapp.adapter;

import android.view.View;

class DropZoneAdapter$26 implements View.OnClickListener {
    final DropZoneAdapter dropZoneAdapter;

    DropZoneAdapter$26(DropZoneAdapter dropZoneAdapter) {
        this.dropZoneAdapter = dropZoneAdapter;
    }

    @Override
    public void onClick(View v) {
        // Closes the card dialog if one exists; otherwise does nothing.
        if (dropZoneAdapter.mAlertDialog != null) {
            dropZoneAdapter.mAlertDialog.dismiss();
        }
    }
}
