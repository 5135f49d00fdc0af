/*
 * Handles the cancel button of the hotspot-disable dialog: the hotspot is shown again, the
 * optional response callback is told false, and then the dialog is dismissed.
 */
package com.galtanex.drawerapp.services;

import android.content.DialogInterface;
import android.view.View;

class HotspotDisableCancelListener implements DialogInterface.OnClickListener {
    final SwipeWindowService.HotspotDisableResponse hotspotDisableResponse;
    final SwipeWindowService service;

    HotspotDisableCancelListener(SwipeWindowService service, SwipeWindowService.HotspotDisableResponse hotspotDisableResponse) {
        this.service = service;
        this.hotspotDisableResponse = hotspotDisableResponse;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.service.setHotspotVisibility(View.VISIBLE);
        // A null callback is allowed; in that case only the visibility change and the dismissal
        // happen.
        if (this.hotspotDisableResponse != null) {
            this.hotspotDisableResponse.onResponse(false);
        }
        dialog.dismiss();
    }
}
