/*
 * Package-private callback told whether the screen is now in landscape.
 */
package com.galtanex.drawerapp.floatingview;

interface ScreenChangedListener {
    public void onScreenChanged(boolean isLandscape);
}
