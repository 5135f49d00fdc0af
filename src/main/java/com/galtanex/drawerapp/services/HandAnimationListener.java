/*
 * Ends the tutorial hand animation by detaching its layout from the service's window manager. If
 * the listener was built to do so, it then opens the overlay and passes along whether a feature
 * alert should show.
 */
package com.galtanex.drawerapp.services;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class HandAnimationListener implements Animation.AnimationListener {
    final LinearLayout layout;
    final boolean openOverlayWithFeatureAlert;
    final boolean showOverlayAtEnd;
    final SwipeWindowService service;

    HandAnimationListener(SwipeWindowService service, LinearLayout layout, boolean showOverlayAtEnd, boolean openOverlayWithFeatureAlert) {
        this.service = service;
        this.layout = layout;
        this.showOverlayAtEnd = showOverlayAtEnd;
        this.openOverlayWithFeatureAlert = openOverlayWithFeatureAlert;
    }

    public void onAnimationStart(Animation animation) {
        System.out.println("Started");
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        System.out.println("Ended");
        // The hand layout is removed before showOverlay runs, so the overlay opens without the
        // hand still attached on top.
        this.service.windowManager.removeView(this.layout);
        // When showOverlayAtEnd is false the listener only removes the hand, and
        // openOverlayWithFeatureAlert has no effect.
        if (this.showOverlayAtEnd) {
            this.service.showOverlay(true, this.openOverlayWithFeatureAlert);
        }
    }
}
