package com.galtanex.drawerapp.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of a plain icon list: an icon, a title and the id the row stands for.
 */
public class ListIconEntity {

    private Drawable icon;
    private String title;
    private String id;

    public ListIconEntity(Drawable icon, String title, String id) {
        this.icon = icon;
        this.title = title;
        this.id = id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
