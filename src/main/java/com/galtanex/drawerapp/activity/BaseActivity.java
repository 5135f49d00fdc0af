package com.galtanex.drawerapp.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * This class is Base Abstract Class
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Keys that say what a list shows: frequent apps, frequent contacts or favorites.
     */
    public static final String LIST_CONTENT_TYPE_FREQUENT_APPS = "list_content_type_frequent_apps";
    public static final String LIST_CONTENT_TYPE_FREQUENT_CONTACTS = "list_content_type_frequent_contacts";
    public static final String LIST_CONTENT_TYPE_FAVORITE = "list_content_type_favorite";

    /**
     * This method is abstract method which is implemented by subclasses.
     */
    public abstract void showProgressBar();

    /**
     * This method is abstract method which is implemented by subclasses.
     */
    public abstract void hideProgressBar();

}
