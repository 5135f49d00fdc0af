/*
 * Gives the adapter a ProFeatureUtils.InfoAlert callback for an expired trial. When it runs, it
 * passes the adapter's listener a title from the trial-expired string resource and a message built
 * by Utils from the adapter's context. The listener then shows these as a feature limitation.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

class DropZoneAdapterExpiryAlert implements ProFeatureUtils.InfoAlert {
    final DropZoneAdapter adapter;
    
    DropZoneAdapterExpiryAlert(DropZoneAdapter dropZoneAdapter) {
        adapter = dropZoneAdapter;
    }

    public void showExpiryMessage() {
        // Both strings are read through the adapter's context, so the adapter must have its
        // context and listener set before this runs.
        DropZoneAdapter.GridContainerListener dropzonelistener = adapter.mListener;
        String s = adapter.mContext.getString(R.string.label_trial_expired);
        Context context = adapter.mContext;
        dropzonelistener.displayFeatureLimitation(s, Utils.getTrialExpireMessage(context));
    }
}
