/*
 * Shows the trial-expired title and message through the adapter's listener when ProFeatureUtils
 * calls showExpiryMessage, reaching the adapter through the swipe-up animation listener and its
 * gesture listener.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

class SwipeUpExpiryAlert implements ProFeatureUtils.InfoAlert {
    final SwipeUpAnimationListener listener;

    SwipeUpExpiryAlert(SwipeUpAnimationListener swipeUpAnimationListener) {
        this.listener = swipeUpAnimationListener;
    }

    @Override 
    public void showExpiryMessage() {
        this.listener.gesture.adapter.mListener.displayFeatureLimitation(this.listener.gesture.adapter.mContext.getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(this.listener.gesture.adapter.mContext));
    }
}
