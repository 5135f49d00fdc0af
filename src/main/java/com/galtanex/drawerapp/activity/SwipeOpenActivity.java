/*
 * Dispatches on the intent action of the screen that opens it. The theme is read first and
 * published in static fields, and the activity registers itself in Utils.SWIPE_ACTIVITY. The help
 * and settings actions forward to other activities and finish; the others show one fragment or the
 * about dialog, and an unknown action finishes. Search text is passed to the current fragment when
 * it is searchable, and a broadcast recreates the screen when the colour scheme changes. An
 * activity result goes to billing if the pro button opened the products here, and otherwise to the
 * current fragment. onDestroy unregisters the receiver, releases billing and clears the static
 * reference.
 */
package com.galtanex.drawerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.ProProductAdapter;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.fragment.AddToLabelFragment;
import com.galtanex.drawerapp.fragment.AppContactCategoryFragment;
import com.galtanex.drawerapp.fragment.SearchFragment;
import com.galtanex.drawerapp.fragment.SearchableFragments;
import com.galtanex.drawerapp.fragment.ThemeFragment;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

/**
 * The screen that the overlay, the quick actions and the assist gesture open with the
 * {@code <package>.QUICK_*} actions. It hosts the search, frequent list, add-to-group and theme
 * fragments, hands them the search text and the billing result, and launches what they pick.
 */
public class SwipeOpenActivity extends BaseActivity implements SearchFragment.OnFragmentInteractionListener,
        AppContactCategoryFragment.OnFragmentInteractionListener, AddToLabelFragment.OnFragmentInteractionListener {

    /**
     * The scheme and light/dark mode in force, read by ThemeFragment. Set from Utils.initTheme
     * before any fragment is created.
     */
    public static String currentColorScheme;
    public static boolean lightTheme;

    SearchView searchView;
    FloatingActionButton startProButton;
    View progressView;
    Fragment currentFragment;
    BroadcastReceiver mReceiver;

    /** Set only when the pro button opened the products, so the purchase result comes back here. */
    BillingProcessor bp;
    ProProductAdapter mProProductAdapter;
    boolean proProductsShownHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the theme is in force before any view exists; element 0 is
        // the light or dark mode and element 1 is the scheme.
        String[] theme = Utils.initTheme(this, false);
        lightTheme = theme[0].equals(getString(R.string.light_theme));
        currentColorScheme = theme[1];
        super.onCreate(savedInstanceState);
        // Cleared in onDestroy only if it still points to this instance.
        Utils.SWIPE_ACTIVITY = this;

        String action = getIntent().getAction();
        String packageName = Utils.getPackageName(this);
        Log.d("SwipeOpenActivity", "[SCREEN] onCreate " + action);
        // With no action, or only the bare package name, there is nothing to show.
        if (action == null || action.equals(packageName)) {
            finish();
            return;
        }
        // These quick actions belong to other screens.
        if (action.equals(packageName + ".QUICK_HELP")) {
            forward(new Intent(this, TutorialActivity.class).setAction(packageName + ".HOW_TO_USE"));
            return;
        } else if (action.equals(packageName + ".QUICK_SETTING") || action.equals(packageName + ".QUICK_HOTSPOT_CONFIG")) {
            // Both the settings and the hotspot config actions open the settings screen the same
            // way.
            forward(new Intent(this, SettingActivity.class));
            return;
        }

        // The layout is only inflated past the forwarding branches, so the fields set below stay
        // null on those paths.
        setContentView(R.layout.activity_swipe_open);
        searchView = (SearchView) findViewById(R.id.search);
        startProButton = (FloatingActionButton) findViewById(R.id.startProButton);
        progressView = findViewById(R.id.progress);
        hideProgressBar();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the same way as typing; returning true marks the event as
                // handled.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (currentFragment instanceof SearchableFragments) {
                    ((SearchableFragments) currentFragment).filterList(newText);
                }
                return true;
            }
        });
        startProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProProducts();
            }
        });

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new scheme or mode was applied: build the screen again in it.
                recreate();
            }
        };
        // Never registered on the paths that finish earlier, so onDestroy checks mReceiver for
        // null.
        registerReceiver(mReceiver, new IntentFilter(packageName + ".COLOR_SCHEME_CHANGED"));

        // After a recreation the fragment manager has already restored the fragment, so it is
        // looked up again instead of adding a new one, and the search box visibility is restored
        // to match.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            searchView.setVisibility(currentFragment instanceof SearchableFragments ? View.VISIBLE : View.GONE);
            return;
        }
        if (action.equals(packageName + ".QUICK_SEARCH")) {
            showFragment(SearchFragment.newInstance());
        } else if (action.equals(packageName + ".QUICK_FREQUENT_APPS")) {
            showFragment(AppContactCategoryFragment.newInstance(LIST_CONTENT_TYPE_FREQUENT_APPS));
        } else if (action.equals(packageName + ".QUICK_FREQUENT_CONTACTS")) {
            showFragment(AppContactCategoryFragment.newInstance(LIST_CONTENT_TYPE_FREQUENT_CONTACTS));
        } else if (action.equals(packageName + ".QUICK_ADD_TO_LABEL")) {
            AddToLabelFragment fragment = AddToLabelFragment.newInstance();
            // Missing extras fall back to 0 for the ids and null for the title.
            fragment.setTagId(getIntent().getIntExtra("com.galtanex.TAG_ID", 0));
            fragment.setTitle(getIntent().getStringExtra("com.galtanex.TAG_NAME"));
            fragment.setListType(getIntent().getIntExtra("com.galtanex.LIST_TYPE", 0));
            showFragment(fragment);
        } else if (action.equals(packageName + ".QUICK_THEME")) {
            showFragment(ThemeFragment.newInstance());
        } else if (action.equals(packageName + ".QUICK_ABOUT") || action.equals(packageName + ".QUICK_ABOUT_UPDATE")) {
            searchView.setVisibility(View.GONE);
            // No fragment is added; the screen exists only for the dialog.
            showAbout(action.equals(packageName + ".QUICK_ABOUT_UPDATE"));
        } else {
            finish();
        }
    }

    private void forward(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showFragment(Fragment fragment) {
        // Set before the commit so that search text typed right away reaches the new fragment.
        currentFragment = fragment;
        // Only the search and add-to-group lists follow the search text.
        searchView.setVisibility(fragment instanceof SearchableFragments ? View.VISIBLE : View.GONE);
        // replace removes the fragment already in the container, so only one fragment is ever
        // shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The version in use and, for an update, the version found by UpdateTracker with its change
     * log and the store button. Closing the dialog closes the screen.
     */
    private void showAbout(boolean update) {
        // If the lookup fails, the version stays empty and the message is just the app name
        // followed by a space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String message = getString(R.string.app_name) + " " + version;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The update branch needs a stored update version; without one, QUICK_ABOUT_UPDATE shows
        // the plain about dialog.
        if (update && !DataStoreUtil.getValue("LAST_FOUND_UPDATE", "").equals("")) {
            builder.setTitle(R.string.update_available);
            message = message + "\n\n" + getString(R.string.update_available) + ": " + DataStoreUtil.getValue("LAST_FOUND_UPDATE", "")
                    + "\n" + DataStoreUtil.getValue("LAST_FOUND_UPDATE_CHANGE_LOG", "");
            builder.setPositiveButton(R.string.update_now_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.launchAppOnStore(SwipeOpenActivity.this, getPackageName());
                }
            });
        } else {
            builder.setTitle(R.string.title_about);
        }
        builder.setMessage(message)
                .setNegativeButton(R.string.label_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any way of closing the dialog also closes the screen.
                        finish();
                    }
                })
                .show();
    }

    private void showProProducts() {
        if (bp == null) {
            bp = new BillingProcessor(this, Utils.getLicenseKey(), Utils.getMerchantId(), ProFeatureUtils.getInstance(this));
        }
        // Marks the next activity result as billing's, so onActivityResult hands it to bp instead
        // of the fragment.
        proProductsShownHere = true;
        mProProductAdapter = Utils.showProProducts(this, bp);
    }

    /**
     * The billing library reports the purchase to the activity with a request code that names no
     * fragment, so the result is handed to the list that opened the products.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the dispatch below, for every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (proProductsShownHere && bp != null && bp.handleActivityResult(requestCode, resultCode, data)) {
            // Cleared once handled, so that later results go to the fragment again.
            proProductsShownHere = false;
            mProProductAdapter.notifyDataSetChanged();
        } else if (currentFragment != null) {
            // Any result that billing does not take goes to the current fragment.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A tap on an app launches it, a tap on a contact opens it; both are recorded in history.
     */
    @Override
    public void onFragmentInteraction(BaseEntity entity) {
        if (Utils.isAppEntity(entity)) {
            LaunchController.launchApp(this, (AppEntity) entity);
        } else if (Utils.isContactEntity(entity)) {
            DBUtil.insertUpdateHistory((ContactEntity) entity);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the contact through its contact id appended to the Contacts content URI.
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(((ContactEntity) entity).get_id())));
            // The flag starts the contacts viewer as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void showProgressBar() {
        // progressView is null on the paths that finish before the layout is set.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (bp != null) {
            bp.release();
        }
        // A newer instance may already have replaced the reference; in that case it is left in
        // place.
        if (Utils.SWIPE_ACTIVITY == this) {
            Utils.SWIPE_ACTIVITY = null;
        }
    }
}
