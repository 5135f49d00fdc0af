/*
 * Declares a public class with no fields or methods.
 */
package com.galtanex.drawerapp.utility;

public class GridAdapterUtil {

}
