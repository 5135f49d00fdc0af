/*
 * Closes the adapter's shared alert dialog when clicked, and does nothing if the adapter's
 * mAlertDialog field holds no dialog.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

class CardDismissClickListener implements View.OnClickListener {
    final DropZoneAdapter dropZoneAdapter;

    CardDismissClickListener(DropZoneAdapter dropZoneAdapter) {
        this.dropZoneAdapter = dropZoneAdapter;
    }

    @Override
    public void onClick(View v) {
        if (dropZoneAdapter.mAlertDialog != null) {
            dropZoneAdapter.mAlertDialog.dismiss();
        }
    }
}
