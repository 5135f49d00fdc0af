/*
 * Shows the trial-expired title and message through the adapter's listener when ProFeatureUtils
 * calls showExpiryMessage during the folder menu's add check.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

class TagMenuExpiryAlert implements ProFeatureUtils.InfoAlert {
    final TagMenuItemClickListener menuListener;

    TagMenuExpiryAlert(TagMenuItemClickListener tagMenuItemClickListener) {
        this.menuListener = tagMenuItemClickListener;
    }

    @Override 
    public void showExpiryMessage() {
        this.menuListener.adapter.mListener.displayFeatureLimitation(this.menuListener.adapter.mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(this.menuListener.adapter.mContext));
    }
}
