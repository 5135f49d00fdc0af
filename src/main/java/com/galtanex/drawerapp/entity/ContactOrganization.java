/*
 * Reduces a contact organization to its name.
 */
package com.galtanex.drawerapp.entity;

public class ContactOrganization {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
