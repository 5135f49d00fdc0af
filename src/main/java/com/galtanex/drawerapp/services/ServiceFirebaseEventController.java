/*
 * Adapts the service to FirebaseUtil's controller interface, holding only the service reference;
 * each of its three calls forwards directly to the service's notification manager or icon lookup.
 */
package com.galtanex.drawerapp.services;

import android.app.Notification;

import com.galtanex.drawerapp.utility.FirebaseUtil;

/**
 * Lets FirebaseUtil post and cancel notifications through the service's own manager and
 * notification icon.
 */
class ServiceFirebaseEventController implements FirebaseUtil.FirebaseEventController {
    final SwipeWindowService service;

    ServiceFirebaseEventController(SwipeWindowService service) {
        this.service = service;
    }

    /**
     * Reads mNotificationManager at call time, so a manager replaced by the RESTART broadcast is
     * the one used.
     */
    public void cancelNotification(int id) {
        this.service.mNotificationManager.cancel(id);
    }

    public void notify(int id, Notification notification) {
        this.service.mNotificationManager.notify(id, notification);
    }

    public int getNotificationIconId() {
        return this.service.getNotificationIcon();
    }
}
