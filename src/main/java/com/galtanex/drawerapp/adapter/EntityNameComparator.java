/*
 * Orders BaseEntity values alphabetically by name with case ignored; TagMenuItemClickListener uses
 * it to sort a folder's members.
 */
package com.galtanex.drawerapp.adapter;

import com.galtanex.drawerapp.entity.BaseEntity;

import java.util.Comparator;

class EntityNameComparator implements Comparator<BaseEntity> {
    final TagMenuItemClickListener menuListener;

    EntityNameComparator(TagMenuItemClickListener tagMenuItemClickListener) {
        this.menuListener = tagMenuItemClickListener;
    }

    @Override
    public int compare(BaseEntity first, BaseEntity second) {
        // compareToIgnoreCase returns negative, zero or positive, so "apps" sorts before
        // "Browser"; a null name on either entity throws NullPointerException.
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
