package com.galtanex.drawerapp.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galtanex.drawerapp.entity.BaseEntity;

/**
 * Callbacks of the list fragments that MainAppContactAdapter and AddToLabelAdapter call: row
 * clicks, filter results, the card dialog options and the pro alert.
 */
public interface CardDialogInterface {

    /** The fragment's host; Fragment's own getActivity() serves it. */
    FragmentActivity getActivity();

    void displayProFeatureAlert(String title, String message);

    void onListItemClicked(View view, int position);

    void onFilterComplete();

    void onDialogClickListener(int option, BaseEntity entity);

    void onDialogContactOptionClickListener(int option, BaseEntity entity, String value);

    void onDialogEmailClickListener(int option, String email);
}
