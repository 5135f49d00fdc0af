package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager of the card dialog lists; it wraps its content so the dialog sizes to it.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
