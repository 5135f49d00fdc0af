/*
 * Removes its layout from the service's window manager on any click and ignores the clicked view;
 * removeView throws if the layout is no longer attached.
 */
package com.galtanex.drawerapp.services;

import android.view.View;
import android.widget.LinearLayout;

class LayoutRemoveClickListener implements View.OnClickListener {
    final LinearLayout layout;
    final SwipeWindowService service;

    LayoutRemoveClickListener(SwipeWindowService service, LinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    public void onClick(View v) {
        this.service.windowManager.removeView(this.layout);
    }
}
