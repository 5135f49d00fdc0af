package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog; the activity reference is kept but unused.
 */
class ClearHistoryCancelListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    ClearHistoryCancelListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
