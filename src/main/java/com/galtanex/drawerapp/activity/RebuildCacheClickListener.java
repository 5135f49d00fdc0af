/*
 * Dialog button handler that starts rebuilding the cached app list on the settings activity behind
 * a progress dialog the user cannot cancel. It also sets an OK result carrying a REBUILD flag for
 * the activity's caller.
 */
package com.galtanex.drawerapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galtanex.drawerapp.R;

class RebuildCacheClickListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    RebuildCacheClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The progress dialog is kept in a field on the activity rather than locally, so other
        // activity code can reach it later.
        settingActivity.progressDialog = ProgressDialog.show(settingActivity.mContext, null
                , settingActivity.getString(R.string.rebuild_cache_progress_label), true);
        settingActivity.progressDialog.setCancelable(false);
        settingActivity.progressDialog.show();

        // start an async task for rebuilding list
        settingActivity.new CacheAppList().execute();

        // need to rebuild the cache
        Intent rebuildResultIntent = new Intent();
        // The result is set right away, while the rebuild task may still be running.
        rebuildResultIntent.putExtra("REBUILD", true);
        settingActivity.setResult(Activity.RESULT_OK, rebuildResultIntent);
    }
}
