/*
 * Answers the pro-feature expiry alert by opening the service's pro-features activity with
 * argument 1.
 */
package com.galtanex.drawerapp.services;

import com.galtanex.drawerapp.utility.ProFeatureUtils;

class ServiceExpiryAlert implements ProFeatureUtils.InfoAlert {
    final SwipeWindowService service;

    ServiceExpiryAlert(SwipeWindowService service) {
        this.service = service;
    }

    public void showExpiryMessage() {
        this.service.openActivityWithProFeatures(1);
    }
}
