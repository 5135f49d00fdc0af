/*
 * Handles a pick in the shortcut chooser dialog: the chosen AppEntity's package and class name go,
 * with the tag id, to the adapter's listener to start a shortcut activity for a result, then the
 * dialog closes.
 */
package com.galtanex.drawerapp.adapter;

import android.content.DialogInterface;

import com.galtanex.drawerapp.entity.AppEntity;

import java.util.List;

class ShortcutDialogClickListener implements DialogInterface.OnClickListener {
    final DropZoneAdapter adapter;
    final List shortcutActivities;
    final int tagId;

    ShortcutDialogClickListener(DropZoneAdapter dropZoneAdapter, List shortcutActivities, int tagId) {
        this.adapter = dropZoneAdapter;
        this.shortcutActivities = shortcutActivities;
        this.tagId = tagId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The list is raw, so the cast throws ClassCastException for an entry that is not an
        // AppEntity; index i must follow the dialog's order.
        AppEntity appEntity = (AppEntity) this.shortcutActivities.get(i);
        this.adapter.mListener.startShortcutActivityForResult(appEntity.getPackageName(), appEntity.getClassName(), this.tagId);
        dialogInterface.dismiss();
    }
}
