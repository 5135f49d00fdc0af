/*
 * Completion callback for a drop-zone reload. Once the lists are loaded, it resets the overlay's
 * drop-zone view, and it does nothing when no overlay view exists.
 */
package com.galtanex.drawerapp.services;

import android.util.Log;

class DropZoneResetOnRefresh implements SwipeWindowService.RefreshComplete {
    final SwipeWindowService service;

    DropZoneResetOnRefresh(SwipeWindowService service) {
        this.service = service;
    }

    public void onRefreshComplete() {
        Log.d("SwipeWindowService", "[CONTACTS] initDataReload-->RefreshComplete-->onRefreshComplete");
        if (this.service.emptyView != null) {
            this.service.emptyView.resetDropZoneView();
        }
    }
}
