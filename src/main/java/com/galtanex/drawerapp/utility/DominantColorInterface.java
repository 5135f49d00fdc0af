package com.galtanex.drawerapp.utility;

/**
 * Receives the dominant colour ImageUtil.getDominantColor found in a view's drawing.
 */
public interface DominantColorInterface {
    void dominantColor(int color);
}
