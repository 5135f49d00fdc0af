package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager of an open folder's items; scrolling is turned off while an item is dragged.
 */
public class CustomGridLayoutForFolderIconManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomGridLayoutForFolderIconManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.isScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
