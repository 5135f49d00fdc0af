package com.galtanex.drawerapp.adapter;

import android.view.View;
import android.widget.EditText;

class TitleFocusClickListener implements View.OnClickListener {
    final DropZoneAdapter adapter;
    final EditText titleEditText;

    TitleFocusClickListener(DropZoneAdapter dropZoneAdapter, EditText editText) {
        this.adapter = dropZoneAdapter;
        this.titleEditText = editText;
    }

    @Override
    public void onClick(View view) {
        // Turns a click on the attached view into a focus request on the title EditText. Losing
        // focus (TitleFocusChangeListener) makes it unfocusable in touch mode, so that is undone first.
        this.titleEditText.setFocusableInTouchMode(true);
        this.titleEditText.requestFocus();
    }
}
