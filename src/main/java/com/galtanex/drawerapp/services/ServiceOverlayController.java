/*
 * Gives the overlay view its links back to the service: a way to close the overlay, and access to
 * the service's vibrator.
 */
package com.galtanex.drawerapp.services;

import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.galtanex.drawerapp.view.OverlayView;

class ServiceOverlayController implements OverlayView.OverlayController {
    final SwipeWindowService service;

    ServiceOverlayController(SwipeWindowService service) {
        this.service = service;
    }

    /**
     * Closing removes the overlay, then makes the hotspot visible again.
     */
    public void closeOverlay() {
        this.service.removeEmptyView();
        Log.d("SwipeWindowService", "[SERVICE] showOverlay-->close view clicked");
        this.service.setHotspotVisibility(View.VISIBLE);
    }

    /**
     * The service field is read on each call, so the result reflects any later reassignment by the
     * service.
     */
    public Vibrator getVibrator() {
        return this.service.vibrator;
    }
}
