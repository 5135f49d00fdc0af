/*
 * Tints the icon of every visible item in the group context menu with the color ImageUtil reports.
 * SRC_IN keeps each icon's shape but fills it with that single color, and hidden items are left
 * untouched.
 */
package com.galtanex.drawerapp.adapter;

import android.graphics.PorterDuff;
import android.view.MenuItem;

import com.galtanex.drawerapp.utility.ImageUtil;

class GroupMenuIconColorListener implements ImageUtil.ImageColor {
    final GroupMenuButtonClickListener clickListener;

    GroupMenuIconColorListener(GroupMenuButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onImageColor(int color) {
        MenuItem menuItem;
        for (int i = 0, size = clickListener.groupContextMenu.getMenu().size(); i < size; i++) {
            menuItem = clickListener.groupContextMenu.getMenu().getItem(i);
            if (menuItem.isVisible()) {
                menuItem.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
