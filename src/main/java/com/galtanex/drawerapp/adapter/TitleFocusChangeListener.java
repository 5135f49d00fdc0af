/*
 * Saves a group's title when its edit field loses focus, and selects all of the text when it gains
 * focus so typing replaces it. On losing focus, the field stops taking focus from touch. The
 * trimmed text is stored for the tag as a GROUP_TAG and copied into the group's DropZoneItem, and
 * the adapter is refreshed.
 */
package com.galtanex.drawerapp.adapter;

import android.view.View;
import android.widget.EditText;

import com.galtanex.drawerapp.utility.Utils;

class TitleFocusChangeListener implements View.OnFocusChangeListener {
    final DropZoneAdapter dropZoneAdapter;
    final EditText titleEditText;
    final int tagId;
    final int groupPosition;
    final DropZoneAdapter.DropMainViewHolder viewHolder;

    TitleFocusChangeListener(DropZoneAdapter dropZoneAdapter, EditText titleEditText, int tagId, int groupPosition, DropZoneAdapter.DropMainViewHolder viewHolder) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.titleEditText = titleEditText;
        this.tagId = tagId;
        this.groupPosition = groupPosition;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            titleEditText.selectAll();
        } else {
            // With touch focus turned off, tapping the title no longer starts editing until
            // something enables it again.
            titleEditText.setFocusableInTouchMode(false);
            String title = titleEditText.getText().toString().trim();
            Utils.updateTags(tagId, title, "GROUP_TAG");
            dropZoneAdapter.mItems.get(groupPosition).setTitle(title);
            dropZoneAdapter.notifyDataSetChanged();
            // After the refresh, child 0 of labelContents becomes the main icon view again.
            viewHolder.mainIconView = viewHolder.labelContents.getChildAt(0);
        }
    }
}
