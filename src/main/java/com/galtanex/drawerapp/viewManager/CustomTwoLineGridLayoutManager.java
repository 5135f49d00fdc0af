package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager of the quick switcher rows in landscape (two lines, horizontal); scrolling can be turned off.
 */
public class CustomTwoLineGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomTwoLineGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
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
