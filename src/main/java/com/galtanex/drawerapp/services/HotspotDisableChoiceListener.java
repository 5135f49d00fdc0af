/*
 * Records the index of the item picked in the hotspot-disable dialog into the first slot of a
 * one-element array.
 */
package com.galtanex.drawerapp.services;

import android.content.DialogInterface;

class HotspotDisableChoiceListener implements DialogInterface.OnClickListener {
    /**
     * The array is held by reference, so any listener built with the same array reads the latest
     * choice.
     */
    final int[] selectedIndex;
    final SwipeWindowService service;

    HotspotDisableChoiceListener(SwipeWindowService service, int[] selectedIndex) {
        this.service = service;
        this.selectedIndex = selectedIndex;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.selectedIndex[0] = which;
    }
}
