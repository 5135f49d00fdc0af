/*
 * Clears the adapter's longPressed flag whenever the popup menu closes, whether by a choice or by
 * dismissal.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.PopupMenu;

class PopupDismissListener implements PopupMenu.OnDismissListener {
    final DropZoneAdapter adapter;

    PopupDismissListener(DropZoneAdapter dropZoneAdapter) {
        this.adapter = dropZoneAdapter;
    }

    @Override
    public void onDismiss(PopupMenu popupMenu) {
        this.adapter.longPressed = false;
    }
}
