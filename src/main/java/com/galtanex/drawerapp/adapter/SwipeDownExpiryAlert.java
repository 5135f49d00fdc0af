/*
 * Shows the trial-expired title and message through the adapter's listener when ProFeatureUtils
 * calls showExpiryMessage, reaching the adapter through the swipe-down animation listener and its
 * gesture listener.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

class SwipeDownExpiryAlert implements ProFeatureUtils.InfoAlert {
    final SwipeDownAnimationListener listener;

    SwipeDownExpiryAlert(SwipeDownAnimationListener swipeDownAnimationListener) {
        this.listener = swipeDownAnimationListener;
    }

    @Override 
    public void showExpiryMessage() {
        // mListener is not checked here; SwipeDownAnimationListener creates this alert only after
        // finding mListener non-null.
        this.listener.gesture.adapter.mListener.displayFeatureLimitation(this.listener.gesture.adapter.mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(this.listener.gesture.adapter.mContext));
    }
}
