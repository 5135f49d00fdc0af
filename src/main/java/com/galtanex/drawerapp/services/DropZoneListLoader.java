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
     * The recent list loads before the contact list, on whatever thread runs this. An exception from either load
     * skips the completion callback.
     */
    public void run() {
        Log.d("SwipeWindowService", "[CONTACTS] refreshDropZones-->loading recent and contact lists");
        EntityProviderUtil.getInstance(this.service.mContext).loadList(EntityProviderUtil.RECENT_LIST);
        EntityProviderUtil.getInstance(this.service.mContext).loadList(EntityProviderUtil.CONTACTS_LIST);
        this.refreshComplete.onRefreshComplete();
    }
}
