/*
 * Snackbar undo action for a restored exclude item. It re-inserts the entity into the exclude
 * table, then refreshes the adapter and the excluded count through the controller's activity.
 */
package com.galtanex.drawerapp.activity;

import android.view.View;

import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.utility.DBUtil;

class UndoRestoreClickListener implements View.OnClickListener {

    final BaseEntity removedEntity;
    final RestoreExcludeController controller;

    UndoRestoreClickListener(RestoreExcludeController controller, BaseEntity removedEntity) {
        this.controller = controller;
        this.removedEntity = removedEntity;
    }

    @Override
    public void onClick(View v) {
        // The insert comes first so that the adapter refresh finds the item again.
        DBUtil.insertExcludeItem(removedEntity);
        controller.settingActivity.excludeListAdapter.updateDataSet();
        controller.settingActivity.updateExcludedCount();
    }
}
