package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog; the activity reference is kept but never used.
 */
class RebuildCacheCancelListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    RebuildCacheCancelListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
