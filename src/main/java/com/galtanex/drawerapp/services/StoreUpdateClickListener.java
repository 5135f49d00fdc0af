/*
 * Holds only the service, whose context and package name are read on each click; the dialog and
 * button index are unused, so every button wired here acts alike.
 */
package com.galtanex.drawerapp.services;

import android.content.DialogInterface;

import com.galtanex.drawerapp.utility.Utils;

class StoreUpdateClickListener implements DialogInterface.OnClickListener {
    final SwipeWindowService service;

    StoreUpdateClickListener(SwipeWindowService service) {
        this.service = service;
    }

    /**
     * Opens this app's store listing, using the service's package name.
     */
    public void onClick(DialogInterface dialog, int which) {
        Utils.launchAppOnStore(this.service.mContext, this.service.getPackageName());
    }
}
