/*
 * Watches contact changes for the service. Each change first runs the base observer's handling and
 * then asks the service to reload its data.
 */
package com.galtanex.drawerapp.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.galtanex.drawerapp.broadcastReceiver.ContactContentObserver;

class ServiceContactObserver extends ContactContentObserver {
    final SwipeWindowService service;

    ServiceContactObserver(SwipeWindowService service, Context context) {
        super(context);
        this.service = service;
    }

    public void onChange(boolean selfChange, Uri uri) {
        Log.d("SwipeWindowService", "[SERVICE] registerReceiverAndContentObserver-->ContactContentObserver-->onChange");
        // The selfChange flag and the uri go only to the base class; the reload is triggered for
        // every change.
        super.onChange(selfChange, uri);
        this.service.initDataReload();
    }
}
