/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked, leaving every
 * setting unchanged.
 */
package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    DismissDialogListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
