/*
 * Callbacks for upward and downward flings, each returning a boolean.
 */
package com.galtanex.drawerapp.controller;

public interface OnFlingListener {
    boolean flingUp();
    boolean flingDown();
}
