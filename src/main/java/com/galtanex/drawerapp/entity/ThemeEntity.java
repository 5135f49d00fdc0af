/*
 * A value holder for one colour scheme. The four colours and a string resource id are set once in
 * the constructor and read through getters, with no setters.
 */
package com.galtanex.drawerapp.entity;

/**
 * A colour scheme: its four colours and the string resource naming it.
 */
public class ThemeEntity {

    /**
     * The colours are stored as given, with no check here.
     */
    private int primaryColor;
    private int primaryMainColor;
    private int primaryDarkColor;
    private int accentColor;
    /**
     * A resource id that must be resolved through Resources; it is not the name text itself.
     */
    private int colorSchemeStringResource;

    public ThemeEntity(int primaryColor, int primaryMainColor, int primaryDarkColor, int accentColor, int colorSchemeStringResource) {
        this.primaryColor = primaryColor;
        this.primaryMainColor = primaryMainColor;
        this.primaryDarkColor = primaryDarkColor;
        this.accentColor = accentColor;
        this.colorSchemeStringResource = colorSchemeStringResource;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getPrimaryMainColor() {
        return primaryMainColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getColorSchemeStringResource() {
        return colorSchemeStringResource;
    }
}
