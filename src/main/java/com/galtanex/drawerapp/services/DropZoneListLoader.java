package com.galtanex.drawerapp.services;

import android.util.Log;

import com.galtanex.drawerapp.utility.EntityProviderUtil;

class DropZoneListLoader implements Runnable {
    final SwipeWindowService.RefreshComplete refreshComplete;
    final SwipeWindowService service;

    DropZoneListLoader(SwipeWindowService service, SwipeWindowService.RefreshComplete refreshComplete) {
        this.service = service;
        this.refreshComplete = refreshComplete;
    }

    /**
     * List 6 loads before list 1, on whatever thread runs this. An exception from either load
     * skips the completion callback.
     */
    public void run() {
        Log.d("SwipeWindowService", "[CONTACTS] refreshDropZones-->loading recent and contact lists");
        EntityProviderUtil.getInstance(this.service.mContext).loadList(6);
        EntityProviderUtil.getInstance(this.service.mContext).loadList(1);
        this.refreshComplete.onRefreshComplete();
    }
}
