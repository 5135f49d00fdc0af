/*
 * Receives a colour from ImageUtil and tints the icons of the holder's folder context menu with
 * it.
 */
package com.galtanex.drawerapp.adapter;

import android.graphics.PorterDuff;
import android.view.MenuItem;

import com.galtanex.drawerapp.utility.ImageUtil;

class MenuIconColorListener implements ImageUtil.ImageColor {
    final DropZoneAdapter adapter;
    final DropZoneAdapter.DropMainViewHolder holder;

    MenuIconColorListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder dropMainViewHolder) {
        this.adapter = dropZoneAdapter;
        this.holder = dropMainViewHolder;
    }

    @Override
    public void onImageColor(int color) {
        // The item count is read once before the loop, and each item is fetched from the menu by
        // index.
        int size = this.holder.folderContextMenu.getMenu().size();
        for (int i = 0; i < size; i++) {
            MenuItem item = this.holder.folderContextMenu.getMenu().getItem(i);
            // Only visible items are tinted; SRC_IN keeps each icon's shape and fills its pixels
            // with the given colour.
            if (item.isVisible()) {
                item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
