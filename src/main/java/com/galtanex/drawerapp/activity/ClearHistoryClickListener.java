/*
 * Dialog button handler that empties the history table and then reloads the recent list through
 * the shared entity provider, so the cleared entries stop showing.
 */
package com.galtanex.drawerapp.activity;

import android.content.DialogInterface;

import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;

class ClearHistoryClickListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    ClearHistoryClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before the reload below so that the reloaded recent list reflects the emptied
        // table.
        DBUtil.clearHistoryTable();
        // reload the history list
        EntityProviderUtil.getInstance(settingActivity.mContext).loadList(EntityProviderUtil.RECENT_LIST);
    }
}
