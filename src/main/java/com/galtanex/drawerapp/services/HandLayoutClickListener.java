/*
 * Detaches the given hand layout from the service's window manager when it is clicked; the clicked
 * view argument is not used.
 */
package com.galtanex.drawerapp.services;

import android.view.View;
import android.widget.LinearLayout;

class HandLayoutClickListener implements View.OnClickListener {
    final LinearLayout layout;
    final SwipeWindowService service;

    HandLayoutClickListener(SwipeWindowService service, LinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    public void onClick(View v) {
        this.service.windowManager.removeView(this.layout);
    }
}
