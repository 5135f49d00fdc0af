package com.galtanex.drawerapp.fragment;

/**
 * A fragment whose list follows the host's search text.
 */
public interface SearchableFragments {

    void filterList(String query);
}
