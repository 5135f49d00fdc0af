/*
 * Holds an action, toggle, shortcut or widget for search and recent lists, answering the
 * BaseEntity calls with fixed values where it keeps no data of its own. The action string serves
 * as both the unique identifier and the sub search tag, while the lowercased name is the main
 * search tag.
 */
package com.galtanex.drawerapp.entity;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;

/**
 * An action, toggle, shortcut or widget as a searchable entry. The type is ACTION unless set
 * otherwise (shortcuts and widgets set their own). The action string (a tag, a JSON intent or a
 * widget id) identifies it.
 */
public class ActionEntity implements BaseEntity {

    private String name;
    private String action;
    private String packageName;
    private Drawable icon;
    private boolean hasSettings;
    private TypeEnum type;

    private SpannableString searchMatchedString;

    public ActionEntity() {
        type = TypeEnum.ACTION;
    }

    @Override
    public boolean isIncludeInRecent() {
        // Fixed at true: unlike HistoryDO, there is no per-item flag here to keep an action out of
        // recent lists.
        return true;
    }

    @Override
    public SpannableString getSearchMatchedString() {
        return searchMatchedString;
    }

    @Override
    public void setSearchMatchedString(SpannableString spannableStringSource) {
        this.searchMatchedString = spannableStringSource;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Resets searchMatchedString to the plain name, as AppEntity does.
     */
    public void setName(String name) {
        this.name = name;
        setSearchMatchedString(new SpannableString(name));
    }

    @Override
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @Override
    public long getFrequency() {
        // No usage count is kept on this entity, so every action reports 0.
        return 0;
    }

    @Override
    public String getUniqueIdentifier() {
        // The action string is the identifier and the name plays no part, so two entries with
        // equal action strings give equal identifiers.
        return action;
    }

    @Override
    public String getMainSearchTag() {
        // Throws NullPointerException if setName was never called, since name starts null.
        // Lowercasing uses the default locale.
        return name.toLowerCase();
    }

    @Override
    public String getSubSearchTag() {
        return action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isHasSettings() {
        return hasSettings;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    @Override
    public String toString() {
        return "ActionEntity{" +
                "name='" + name + '\'' +
                ", action='" + action + '\'' +
                ", packageName='" + packageName + '\'' +
                ", type=" + type +
                "}\n";
    }
}
