package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager of the overlay's main grid of groups.
 */
public class GroupGridLayoutManager extends GridLayoutManager {

    public GroupGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }
}
