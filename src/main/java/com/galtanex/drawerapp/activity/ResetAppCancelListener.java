package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog; the activity reference is kept but never used.
 */
class ResetAppCancelListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    ResetAppCancelListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
