/*
 * Carries one settings row. The id, title, description and type are fixed at construction, and the
 * current value and switch state are filled in afterwards through their setters.
 */
package com.galtanex.drawerapp.entity;

/**
 * One row of the settings list. The type is one of ConstantUtils PREF_SET_VALUE (0),
 * PREF_SWITCH_VALUE (1), PREF_ACTION (2), PREF_OPEN_NEW_ACTIVITY (3) or PREF_SECTION (100).
 */
public class PreferenceItem {

    private int id;
    private String title;
    private String description;
    private int type;
    /**
     * setValue and toggle stay null and false until their setters are called, because the
     * constructor does not set them.
     */
    private String setValue;
    private boolean toggle;

    /**
     * The type is stored as given, with no check against the listed constants.
     */
    public PreferenceItem(int id, String title, String description, int type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getSetValue() {
        return setValue;
    }

    public void setSetValue(String setValue) {
        this.setValue = setValue;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }
}
