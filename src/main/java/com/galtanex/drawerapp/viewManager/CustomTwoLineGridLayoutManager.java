package com.galtanex.drawerapp.viewManager;

import android.content.Context;

/**
 * Grid layout manager of the quick switcher rows in landscape (two lines, horizontal); scrolling can be turned off.
 */
public class CustomTwoLineGridLayoutManager extends CustomGridLayoutForFolderIconManager {

    public CustomTwoLineGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
