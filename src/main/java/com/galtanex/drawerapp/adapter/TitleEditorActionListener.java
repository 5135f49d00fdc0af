/*
 * Ends title editing on any editor action, whatever the action id or key event. It drops focus
 * from the title field and hides the soft keyboard for that field's window. It returns true, so
 * the action counts as handled.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class TitleEditorActionListener implements TextView.OnEditorActionListener {
    final DropZoneAdapter dropZoneAdapter;
    final EditText titleEditText;

    TitleEditorActionListener(DropZoneAdapter dropZoneAdapter, EditText titleEditText) {
        this.dropZoneAdapter = dropZoneAdapter;
        this.titleEditText = titleEditText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        titleEditText.clearFocus();
        InputMethodManager in = (InputMethodManager) dropZoneAdapter.mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
        return true;
    }
}
