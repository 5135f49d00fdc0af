/*
 * Detaches the permission tip layout once its animation ends. At animation start it only prints a
 * line, and repeats are ignored.
 */
package com.galtanex.drawerapp.services;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class PermissionTipAnimationListener implements Animation.AnimationListener {
    final LinearLayout layout;
    final SwipeWindowService service;

    PermissionTipAnimationListener(SwipeWindowService service, LinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    public void onAnimationStart(Animation animation) {
        System.out.println("Started");
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Unlike the hand animation listener, nothing is shown after the tip is removed.
        this.service.windowManager.removeView(this.layout);
    }
}
