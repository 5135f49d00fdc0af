/*
 * Handles a click on a widget tag element. It first removes the main overlay through
 * LaunchController. Then it asks Utils to show the widget whose integer id is stored as the action
 * text of the element's entity.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;

import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.SingleTagElement;

class DropZoneAdapterWidgetClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final SingleTagElement tagElement;

    DropZoneAdapterWidgetClickListener(DropZoneAdapter dropZoneAdapter, SingleTagElement tagElement) {
        adapter = dropZoneAdapter;
        this.tagElement = tagElement;
    }

    public void onClick(View view) {
        System.out.println("Widget");
        LaunchController.removeMainOverlay();
        // The element's entity must be an ActionEntity whose action string parses as an integer.
        // Otherwise the cast or Integer.parseInt throws.
        Utils.showWidget(adapter.mContext, Integer.parseInt(((ActionEntity)tagElement.getEntity()).getAction()));
    }
}
