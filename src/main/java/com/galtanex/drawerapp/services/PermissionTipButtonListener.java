/*
 * Runs the service's double-tap action from the permission tip's button, then detaches the tip
 * layout.
 */
package com.galtanex.drawerapp.services;

import android.view.View;
import android.widget.LinearLayout;

class PermissionTipButtonListener implements View.OnClickListener {
    final LinearLayout layout;
    final SwipeWindowService service;

    PermissionTipButtonListener(SwipeWindowService service, LinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    public void onClick(View v) {
        // The action runs before the removal, so the tip is still attached while the action
        // executes.
        this.service.doubleTapAction();
        this.service.windowManager.removeView(this.layout);
    }
}
