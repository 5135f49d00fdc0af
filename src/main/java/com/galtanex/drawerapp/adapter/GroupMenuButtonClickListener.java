/*
 * Opens a group's context menu from its menu button. It asks ImageUtil for the dominant color of
 * the group's main icon and passes GroupMenuIconColorListener to tint the menu icons. It then
 * shows the menu and moves it to the button's on-screen position.
 */
package com.galtanex.drawerapp.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Button;

import com.galtanex.drawerapp.utility.ImageUtil;
import com.galtanex.drawerapp.utility.Utils;

class GroupMenuButtonClickListener implements View.OnClickListener {
    final DropZoneAdapter dropZoneAdapter;
    final DropZoneAdapter.DropMainViewHolder viewHolder;
    final PopupMenu groupContextMenu;
    final Button contextMenuButton;

    GroupMenuButtonClickListener(DropZoneAdapter dropZoneAdapter, DropZoneAdapter.DropMainViewHolder viewHolder, PopupMenu groupContextMenu, Button contextMenuButton) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.viewHolder = viewHolder;
        this.groupContextMenu = groupContextMenu;
        this.contextMenuButton = contextMenuButton;
    }

    @Override
    public void onClick(View view) {
        ImageUtil.getDominantColor(viewHolder.mainIconView, new GroupMenuIconColorListener(this));

        groupContextMenu.show();

        int[] xyLocation = new int[2];
        contextMenuButton.getLocationOnScreen(xyLocation);

        System.out.println("xLocation " + xyLocation[0] + " mActiveAnchor.getX() " + dropZoneAdapter.mActiveAnchor.getX() + "yLocation " + xyLocation[1] + " mActiveAnchor.getY() " + dropZoneAdapter.mActiveAnchor.getY());


        // The offset is the button's screen position minus the active anchor's position, with the
        // status bar height also taken from y. For example, a button at (300, 500), an anchor at
        // (100, 200) and a 24 px status bar give (200, 276).
        Utils.repositionAnchor(groupContextMenu, (int) (xyLocation[0] - dropZoneAdapter.mActiveAnchor.getX()), (int) (xyLocation[1] - dropZoneAdapter.mActiveAnchor.getY() - Utils.getStatusBarHeight(dropZoneAdapter.mContext)));
    }
}
