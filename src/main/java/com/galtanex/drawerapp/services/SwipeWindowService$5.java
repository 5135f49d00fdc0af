package com.galtanex.drawerapp.services;

import android.view.View;
import android.widget.LinearLayout;

class SwipeWindowService$5 implements View.OnClickListener {
    final LinearLayout layout;
    final SwipeWindowService service;

    SwipeWindowService$5(SwipeWindowService service, LinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    /**
     * Any tap on the view dismisses the layout by removing it from the window.
     */
    public void onClick(View v) {
        this.service.windowManager.removeView(this.layout);
    }
}
