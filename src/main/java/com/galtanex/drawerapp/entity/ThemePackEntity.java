/*
 * Holds a single primary colour value with no accessors.
 */
package com.galtanex.drawerapp.entity;

public class ThemePackEntity {
	private int primaryColor;
}
