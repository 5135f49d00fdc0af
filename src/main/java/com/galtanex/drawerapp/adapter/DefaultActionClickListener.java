/*
 * Toggles a tag element's default-action button between two states, which are kept as strings in
 * the button's tag. In the "default_set" state, a click turns on default configuration in the
 * contact adapter and relabels the button to clear. It does this unless the adapter's limit check
 * reports the maximum while a dialog is open. In the other state, a click stores the default
 * action JSON for the element and reloads every drop zone item's tag elements. It then patches the
 * entity, refreshes all adapters and closes the dialog.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultActionClickListener implements View.OnClickListener {
    final DropZoneAdapter dropZoneAdapter;
    final Button finalDefaultButton;
    final TagElementEntity finalTagElementEntity;
    final ContactContextAdapter contactAdapter;
    final TextView descriptionTextView;
    final FolderContentAdapter labelAdapter;

    DefaultActionClickListener(DropZoneAdapter dropZoneAdapter, Button finalDefaultButton, TagElementEntity finalTagElementEntity, ContactContextAdapter contactAdapter, TextView descriptionTextView, FolderContentAdapter labelAdapter) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.finalDefaultButton = finalDefaultButton;
        this.finalTagElementEntity = finalTagElementEntity;
        this.contactAdapter = contactAdapter;
        this.descriptionTextView = descriptionTextView;
        this.labelAdapter = labelAdapter;
    }

    @Override
    public void onClick(View v) {
        // The button tag is the state flag, so it must be set to a non-null string before this
        // listener runs; equals is called on it directly.
        if (finalDefaultButton.getTag().equals("default_set")) {
            boolean isMax = dropZoneAdapter.checkMaxDefaultLimit(true, finalTagElementEntity.getId());
            // With no dialog held there is nothing to dismiss, so configuration mode is entered
            // even when the limit check reports the maximum.
            if (!isMax || dropZoneAdapter.mAlertDialog == null) {
                contactAdapter.setConfigureDefaultEnabled(true);
                finalDefaultButton.setTag("default_save");
                finalDefaultButton.setText(R.string.clear_default);
                descriptionTextView.setText(dropZoneAdapter.mContext.getString(R.string.context_set_default_description) + " \"" + dropZoneAdapter.mContext.getString(R.string.label_set_default_action) + "\"");
                contactAdapter.notifyDataSetChanged();
            } else {
                dropZoneAdapter.mAlertDialog.dismiss();
            }
        } else {
            // The default is written to storage first, so that each DropZoneItem reloads the new
            // value in the loop below; the in-memory entity is patched separately afterwards.
            DBUtil.updateDefaultAction(finalTagElementEntity.getId(), ConstantUtils.DEFAULT_ACTION_JSON_STRING);
            for (DropZoneItem dropZoneItem : dropZoneAdapter.mItems) {
                dropZoneItem.updateTagElements();
            }
            dropZoneAdapter.notifyDataSetChanged();

            finalTagElementEntity.setDefaultAction(ConstantUtils.DEFAULT_ACTION_JSON_STRING);
            if (labelAdapter != null) {
                labelAdapter.notifyDataSetChanged();
            }
            // The contact adapter's selected action is set from the same JSON string; a parse
            // failure is only logged, and the dialog still closes below.
            try {
                contactAdapter.setSelectedAction(new JSONObject(ConstantUtils.DEFAULT_ACTION_JSON_STRING));
                contactAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dropZoneAdapter.mAlertDialog != null) {
                dropZoneAdapter.mAlertDialog.dismiss();
            }
        }
    }
}
