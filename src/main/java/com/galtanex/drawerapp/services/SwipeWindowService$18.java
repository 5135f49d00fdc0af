package com.galtanex.drawerapp.services;

import android.util.Log;

class SwipeWindowService$18 implements SwipeWindowService.RefreshComplete {
    final SwipeWindowService service;

    SwipeWindowService$18(SwipeWindowService service) {
        this.service = service;
    }

    public void onRefreshComplete() {
        Log.d("SwipeWindowService", "[CONTACTS] initDataReload-->RefreshComplete-->onRefreshComplete");
        // The overlay may have been closed while the lists loaded, so a missing view is skipped.
        if (this.service.emptyView != null) {
            this.service.emptyView.resetDropZoneView();
        }
    }
}
