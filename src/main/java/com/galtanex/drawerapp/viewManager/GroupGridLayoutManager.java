package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager of the overlay's main grid of groups. The grid shows every group at once and
 * does not scroll, so a vertical fling on a cell reaches the cell's gesture listener.
 */
public class GroupGridLayoutManager extends GridLayoutManager {

    public GroupGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
