/*
 * Dialog button handler that opens this app's own store listing, using the package name of the
 * settings activity's context.
 */
package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

import com.galtanex.drawerapp.utility.Utils;

class StoreLaunchClickListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    StoreLaunchClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.launchAppOnStore(settingActivity.mContext, settingActivity.mContext.getPackageName());
    }
}
