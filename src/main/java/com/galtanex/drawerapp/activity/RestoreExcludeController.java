/*
 * Callback from the exclude list adapter for the exclude dialog in settings. When an item is
 * restored, it refreshes the activity's excluded count and shows the empty view if no items
 * remain. It then shows a snackbar whose undo action puts the entity back. It can also cancel the
 * activity's exclude dialog.
 */
package com.galtanex.drawerapp.activity;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.ExcludeListAdapter;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.utility.Utils;

class RestoreExcludeController implements ExcludeListAdapter.ExcludeListController {

    final TextView emptyView;
    final View headerView;
    final SettingActivity settingActivity;

    RestoreExcludeController(SettingActivity settingActivity, TextView emptyView, View headerView) {
        this.settingActivity = settingActivity;
        this.emptyView = emptyView;
        this.headerView = headerView;
    }

    @Override
    public void updateExcluded(final boolean hasItems, final BaseEntity entity) {
        settingActivity.updateExcludedCount();

        if (!hasItems) {
            emptyView.setVisibility(View.VISIBLE);
        }

        Utils.showSnackbar(
                settingActivity.mContext
                , headerView
                , settingActivity.mContext.getString(R.string.label_excluded_item_restored_snackbar).replace("YYYY", entity.getName())
                , Snackbar.LENGTH_LONG
                , settingActivity.mContext.getString(R.string.label_undo)
                , new UndoRestoreClickListener(this, entity)).show();

    }

    @Override
    public void closeAlertPopup() {
        settingActivity.mExcludeAlertDialog.cancel();
    }
}
