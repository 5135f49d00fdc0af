/*
 * Holds the two parallel lists returned by getAllRequiredPermission: the missing permission or
 * settings strings, and their PermissionFragment pages, in the same order.
 */
package com.galtanex.drawerapp.controller;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionStringAndFragments {
    /**
     * Both lists start empty, so the getters return empty lists rather than null until a setter
     * replaces them.
     */
    List<Fragment> tutorialLists = new ArrayList<>();
    ArrayList<String> mPermissions = new ArrayList<>();

    public List<Fragment> getTutorialLists() {
        return tutorialLists;
    }

    public void setTutorialLists(List<Fragment> tutorialLists) {
        this.tutorialLists = tutorialLists;
    }

    public ArrayList<String> getmPermissions() {
        return mPermissions;
    }

    public void setmPermissions(ArrayList<String> mPermissions) {
        this.mPermissions = mPermissions;
    }
}
