package com.galtanex.drawerapp.entity;

/**
 * One row of an app's context card (and the base of a contact's, ContactContextItem): its option
 * id, caption and icon glyph.
 */
public class PlainContextItem {

    private int id;
    private String label;
    private String icon;

    public PlainContextItem(int id, String label, String icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }
}
