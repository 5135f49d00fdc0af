/*
 * Builds the settings screen as a single list from sections, turning each section into a header
 * row followed by its rows. Building the sections also fills three sparse arrays with the labels,
 * stored values and default of every value-list row, and the dialogs read those arrays later.
 * PreferencesAdapter calls back into toggleValue and showPopup. A picked value goes through
 * setChoice into DataStoreUtil, updates the row's shown label, and then goes to applyPreference,
 * which pushes it to the running hotspot service, sends a broadcast or reloads a list. The billing
 * processor is created on first use, gets the first chance at activity results, and is released in
 * onDestroy.
 */
package com.galtanex.drawerapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.ExcludeListAdapter;
import com.galtanex.drawerapp.adapter.PreferencesAdapter;
import com.galtanex.drawerapp.adapter.ProProductAdapter;
import com.galtanex.drawerapp.adapter.SimpleListAdapter;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ListIconEntity;
import com.galtanex.drawerapp.entity.PreferenceItem;
import com.galtanex.drawerapp.entity.PreferenceSection;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.AlertDialogUtil;
import com.galtanex.drawerapp.utility.AppUtil;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;
import com.galtanex.drawerapp.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The settings screen: one list of sections with the preferences the app reads, the hidden-items
 * dialog, and the clear history, rebuild, reset and rate actions. Started with "intentShowAlert"
 * (1 trial expired, 2 pro gesture, 3 message, 4 offer; 3 and 4 with "message") or
 * "WITH_PROFEATURE_ALERT" it also shows that alert or the pro products. The overlay's gear opens it
 * with ".SHOW_PAGER", as it is.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Stored values of the hotspot colour row, matched by position with the hotspot_color_names
     * labels; the stored value is the colour int itself, so the two arrays must keep the same
     * order.
     */
    private static final int[] HOTSPOT_COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    Context mContext;
    /**
     * Dismissed by CacheAppList.onPostExecute when it is set.
     */
    ProgressDialog progressDialog;
    /**
     * Adapter of the hidden-items dialog that is open; showExcludeDialog replaces it each time the
     * dialog opens.
     */
    ExcludeListAdapter excludeListAdapter;
    AlertDialog mExcludeAlertDialog;
    PreferencesAdapter preferencesAdapter;
    /**
     * Created on the first showProProducts call, reused after that, and released in onDestroy.
     */
    BillingProcessor bp;
    /**
     * Product list from the last showProProducts call, refreshed once billing handles a purchase
     * result.
     */
    ProProductAdapter mProProductAdapter;

    // Value-list rows, by row id (the string id of the preference key): shown labels, stored
    // values (Integer or String) and the default the readers use.
    final SparseArray<String[]> choiceLabels = new SparseArray<>();
    final SparseArray<Object[]> choiceValues = new SparseArray<>();
    /**
     * The runtime type of the default decides how the value is read in storedValue: an Integer
     * default uses the int getter, and any other default is read as a String.
     */
    final SparseArray<Object> choiceDefaults = new SparseArray<>();

    /**
     * Handed to ProFeatureUtils; when it reports that the trial has expired, the trial-expired
     * alert is shown through showAlert.
     */
    final ProFeatureUtils.InfoAlert infoAlert = new ProFeatureUtils.InfoAlert() {
        @Override
        public void showExpiryMessage() {
            showAlert(ConstantUtils.TRIAL_EXPIRY_ALERT_TYPE, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before setContentView inflates anything, which is when an
        // activity's theme has to be in place.
        Utils.initTheme(this, true);
        super.onCreate(savedInstanceState);
        mContext = this;
        // The database is opened before buildSections, because the hidden-items row counts
        // excluded entities through DBUtil.
        DBUtil.openDB(getApplicationContext());
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.title_settings));

        RecyclerView preferenceList = (RecyclerView) findViewById(R.id.preference_list);
        preferenceList.setLayoutManager(new LinearLayoutManager(this));
        // Building the sections here also fills choiceLabels, choiceValues and choiceDefaults as a
        // side effect, so the value-list dialogs can only work after this line has run.
        preferencesAdapter = new PreferencesAdapter(flatten(buildSections()), this);
        preferenceList.setAdapter(preferencesAdapter);
        // Only on a fresh start; after a recreation the intent has already been handled, so its
        // alert or product list is not shown a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent returns this newer one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.d("SettingActivity", "[SETTINGS] opened with " + intent.getAction());
        // 0 means no alert was asked for; showAlert ignores types it does not know.
        int alertType = intent.getIntExtra("intentShowAlert", 0);
        if (alertType != 0) {
            showAlert(alertType, intent.getStringExtra("message"));
        }
        if (intent.getBooleanExtra("WITH_PROFEATURE_ALERT", false)) {
            showProProducts();
        }
    }

    /**
     * Every row shows the value stored now, because toggle and choice read DataStoreUtil with the
     * same default the readers use.
     */
    List<PreferenceSection> buildSections() {
        List<PreferenceSection> sections = new ArrayList<>();
        // Eleven labels "0" to "10", used with indices(0, 10), so the label "5" stores the Integer
        // 5.
        String[] steps = numbers(0, 10);
        sections.add(section(R.string.pref_section_hotspot,
                choice(R.string.hotspot_alpha, R.string.pref_title_hotspot_alpha, R.string.pref_desc_hotspot_alpha, steps, indices(0, 10), getResources().getInteger(R.integer.default_hotspot_alpha)),
                choice(R.string.pref_hotspot_height, R.string.pref_title_hotspot_height, R.string.pref_desc_hotspot_height, numbers(1, 9), indices(1, 9), getResources().getInteger(R.integer.default_hotspot_height)),
                choice(R.string.pref_hotspot_thickness, R.string.pref_title_hotspot_thickness, R.string.pref_desc_hotspot_thickness, steps, indices(0, 10), getResources().getInteger(R.integer.default_hotspot_thickness)),
                choice(R.string.hotspot_color, R.string.pref_title_hotspot_color, R.string.pref_desc_hotspot_color, getResources().getStringArray(R.array.hotspot_color_names), boxed(HOTSPOT_COLORS), getResources().getColor(android.R.color.white)),
                choice(R.string.pref_navigation_assistant_button, R.string.pref_title_navigation_button, R.string.pref_desc_navigation_button, getResources().getStringArray(R.array.navigation_assistant_button), getResources().getStringArray(R.array.navigation_assistant_button), getString(R.string.label_back)),
                toggle(R.string.haptic_feedback, R.string.pref_title_haptic_feedback, R.string.pref_desc_haptic_feedback, true),
                toggle(R.string.keep_foreground, R.string.pref_title_keep_foreground, R.string.pref_desc_keep_foreground, false)));

        // Gesture rows offer the swipe actions followed by the navigation button actions, and they
        // store the label text itself, because the same array is passed as both labels and values.
        List<String> actions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.hotspot_swipe_actions)));
        actions.addAll(Arrays.asList(getResources().getStringArray(R.array.navigation_assistant_button)));
        // The four gesture rows below share this one array, both as their labels and as their
        // stored values.
        String[] swipeActions = actions.toArray(new String[actions.size()]);
        sections.add(section(R.string.pref_section_gestures,
                choice(R.string.hotspot_upper_swipe_up, R.string.pref_title_upper_swipe_up, R.string.pref_desc_swipe_action, swipeActions, swipeActions, getString(R.string.title_settings)),
                choice(R.string.hotspot_upper_swipe_down, R.string.pref_title_upper_swipe_down, R.string.pref_desc_swipe_action, swipeActions, swipeActions, getString(R.string.title_search)),
                choice(R.string.hotspot_lower_swipe_up, R.string.pref_title_lower_swipe_up, R.string.pref_desc_swipe_action, swipeActions, swipeActions, Utils.getGlobalAccessibilityActionLabel(this, 3)),
                choice(R.string.hotspot_lower_swipe_down, R.string.pref_title_lower_swipe_down, R.string.pref_desc_swipe_action, swipeActions, swipeActions, Utils.getGlobalAccessibilityActionLabel(this, 4))));

        // The battery bar position stores its index from 0 to 2, and the height stores the number
        // itself, from 1 to 6.
        sections.add(section(R.string.pref_section_battery_bar,
                choice(R.string.pref_battery_bar_position, R.string.pref_title_battery_bar_position, R.string.pref_desc_battery_bar_position, getResources().getStringArray(R.array.battery_bar_positions), indices(0, 2), 0),
                choice(R.string.pref_battery_bar_height, R.string.pref_title_battery_bar_height, R.string.pref_desc_battery_bar_height, numbers(1, 6), indices(1, 6), ConstantUtils.DEFAULT_BATTERY_BAR_HEIGHT)));

        // Each label shows a count while the row stores its position; with list_counts {10, 20,
        // 50}, picking "20" stores 1.
        int[] counts = getResources().getIntArray(R.array.list_counts);
        String[] countLabels = new String[counts.length];
        for (int i = 0; i < counts.length; i++) {
            countLabels[i] = String.valueOf(counts[i]);
        }
        // list_counts is read by index for both counts
        sections.add(section(R.string.pref_section_lists,
                choice(R.string.pref_recent_count, R.string.pref_title_recent_count, R.string.pref_desc_recent_count, countLabels, indices(0, counts.length - 1), 0),
                choice(R.string.pref_frequent_count, R.string.pref_title_frequent_count, R.string.pref_desc_frequent_count, countLabels, indices(0, counts.length - 1), 0),
                choice(R.string.pref_messaging, R.string.pref_title_messaging, R.string.pref_desc_messaging, new String[]{getString(R.string.label_text_message), getString(R.string.label_whatsapp)}, indices(0, 1), 1),
                iconPackChoice(),
                toggle(R.string.option_nothing_found, R.string.pref_title_nothing_found, R.string.pref_desc_nothing_found, true)));

        // Tip options store an index from 0 to 2, with 1 as the default.
        sections.add(section(R.string.pref_section_general,
                choice(R.string.show_tip, R.string.pref_title_show_tip, R.string.pref_desc_show_tip, getResources().getStringArray(R.array.show_tip_options), indices(0, 2), 1),
                toggle(R.string.compact_mode, R.string.pref_title_compact_mode, R.string.pref_desc_compact_mode, false),
                action(R.string.title_pro, R.string.pref_desc_pro),
                action(R.string.pref_title_rate_app, R.string.pref_desc_rate_app)));

        // Looks like a value row, but it has no entry in choiceValues, so showPopup sends a tap to
        // the hidden-items dialog; its value text is the number of excluded entities, and
        // updateExcludedCount refreshes it.
        PreferenceItem hidden = new PreferenceItem(R.string.pref_title_hidden_items, getString(R.string.pref_title_hidden_items), getString(R.string.pref_desc_hidden_items), ConstantUtils.PREF_SET_VALUE);
        hidden.setSetValue(String.valueOf(DBUtil.getAllExcludedEntity().size()));
        // The data actions use their title string id as the row id, and showPopup matches on those
        // same ids.
        sections.add(section(R.string.pref_section_data, hidden,
                action(R.string.pref_title_clear_history, R.string.pref_desc_clear_history),
                action(R.string.pref_title_rebuild_cache, R.string.pref_desc_rebuild_cache),
                action(R.string.pref_title_reset_app, R.string.pref_desc_reset_app)));
        return sections;
    }

    /**
     * Sections become a header row (type 100) followed by their items.
     */
    static List<PreferenceItem> flatten(List<PreferenceSection> sections) {
        List<PreferenceItem> items = new ArrayList<>();
        for (PreferenceSection section : sections) {
            // Each header row takes the section's id and title and has an empty description.
            items.add(new PreferenceItem(section.getSectionId(), section.getTitle(), "", ConstantUtils.PREF_SECTION));
            items.addAll(section.getItems());
        }
        return items;
    }

    private PreferenceSection section(int title, PreferenceItem... items) {
        // Arrays.asList gives a fixed-size list; copying it into an ArrayList lets the section's
        // items be changed later.
        return new PreferenceSection(title, new ArrayList<>(Arrays.asList(items)), getString(title), false);
    }

    private PreferenceItem toggle(int key, int title, int description, boolean defaultValue) {
        PreferenceItem item = new PreferenceItem(key, getString(title), getString(description), ConstantUtils.PREF_SWITCH_VALUE);
        // The switch starts from the stored boolean under the key's string, or from defaultValue
        // when nothing is stored.
        item.setToggle(DataStoreUtil.getValue(getString(key), defaultValue));
        return item;
    }

    private PreferenceItem action(int title, int description) {
        return new PreferenceItem(title, getString(title), getString(description), ConstantUtils.PREF_ACTION);
    }

    private PreferenceItem choice(int key, int title, int description, String[] labels, Object[] values, Object defaultValue) {
        // Registered before the item is built, because choiceLabel below reads these arrays for
        // this key.
        choiceLabels.put(key, labels);
        choiceValues.put(key, values);
        choiceDefaults.put(key, defaultValue);
        PreferenceItem item = new PreferenceItem(key, getString(title), getString(description), ConstantUtils.PREF_SET_VALUE);
        item.setSetValue(choiceLabel(key));
        return item;
    }

    /**
     * Installed icon packs (launcher theme activities), stored by package name.
     */
    private PreferenceItem iconPackChoice() {
        // The first entry, the system default label, is both a shown label and a stored value;
        // installed packs follow with their app label shown and their package name stored.
        PackageManager packageManager = getPackageManager();
        List<String> labels = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        labels.add(getString(R.string.system_default_label));
        packages.add(getString(R.string.system_default_label));
        // A package that answers both theme actions is listed once, with the label found under the
        // first action.
        for (String action : new String[]{"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme"}) {
            for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
                if (!packages.contains(info.activityInfo.packageName)) {
                    packages.add(info.activityInfo.packageName);
                    labels.add(info.loadLabel(packageManager).toString());
                }
            }
        }
        return choice(R.string.pref_iconpack, R.string.pref_title_iconpack, R.string.pref_desc_iconpack,
                labels.toArray(new String[labels.size()]), packages.toArray(), getString(R.string.system_default_label));
    }

    /**
     * Both ends are inclusive: numbers(1, 9) gives nine labels, "1" to "9".
     */
    private static String[] numbers(int from, int to) {
        String[] labels = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            labels[i - from] = String.valueOf(i);
        }
        return labels;
    }

    /**
     * Boxed Integers, so that indexOf in storedIndex can match them with equals against the
     * Integer that storedValue returns.
     */
    private static Integer[] indices(int from, int to) {
        Integer[] values = new Integer[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = i;
        }
        return values;
    }

    /**
     * Needed because Arrays.asList on an int[] would give a one-element list holding the array,
     * and indexOf would then never match a colour.
     */
    private static Integer[] boxed(int[] ints) {
        Integer[] values = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            values[i] = ints[i];
        }
        return values;
    }

    /**
     * For example, the hotspot colour default comes from getColor as an int and is autoboxed into
     * an Integer, so that row is read with the int getter.
     */
    private Object storedValue(int key) {
        Object defaultValue = choiceDefaults.get(key);
        if (defaultValue instanceof Integer) {
            return DataStoreUtil.getValue(getString(key), (Integer) defaultValue);
        }
        return DataStoreUtil.getValue(getString(key), (String) defaultValue);
    }

    private int storedIndex(int key) {
        // Position of the stored value among the row's values, found with equals; it is -1 when
        // the stored value is not in the list, such as a pack that is no longer installed.
        return Arrays.asList(choiceValues.get(key)).indexOf(storedValue(key));
    }

    private String choiceLabel(int key) {
        int index = storedIndex(key);
        // If the stored value is not among the row's values, the raw stored value is shown instead
        // of a label, for example a package name.
        return index < 0 ? String.valueOf(storedValue(key)) : choiceLabels.get(key)[index];
    }

    /**
     * Switch rows (PreferencesAdapter): store and apply.
     */
    public void toggleValue(int prefId, boolean on) {
        Log.d("SettingActivity", "[SETTINGS] " + getString(prefId) + " = " + on);
        // Stored before applyPreference, because the parts that are updated read the new value
        // from DataStoreUtil.
        DataStoreUtil.putValue(getString(prefId), on);
        applyPreference(prefId);
    }

    /**
     * Row taps (PreferencesAdapter): a value list, the hidden items, a confirm dialog or the pro
     * products.
     */
    public void showPopup(int prefId) {
        // A row counts as a value list when values were registered for its id; any other row falls
        // through to the id checks below.
        if (choiceValues.get(prefId) != null) {
            if (prefId == R.string.pref_navigation_assistant_button
                    && !ProFeatureUtils.getInstance(mContext, infoAlert).isHotspotButtonConfig()) {
                showProAlert(getString(R.string.title_pro_feature), getString(R.string.message_gesture));
            } else {
                showChoiceDialog(prefId);
            }
        } else if (prefId == R.string.pref_title_hidden_items) {
            showExcludeDialog();
        } else if (prefId == R.string.pref_title_clear_history) {
            confirm(prefId, R.string.confirm_clear_history, R.string.yes_label, new ClearHistoryClickListener(this), new DismissDialogListener(this));
        } else if (prefId == R.string.pref_title_rebuild_cache) {
            confirm(prefId, R.string.confirm_rebuild_cache, R.string.yes_label, new RebuildCacheClickListener(this), new DismissDialogListener(this));
        } else if (prefId == R.string.pref_title_reset_app) {
            confirm(prefId, R.string.confirm_reset_app, R.string.yes_label, new ResetAppClickListener(this), new DismissDialogListener(this));
        } else if (prefId == R.string.pref_title_rate_app) {
            // The rate dialog uses its own title and a "rate now" button, not the row's title.
            confirm(R.string.rate_us_label, R.string.rate_us_text, R.string.rate_now_label, new StoreLaunchClickListener(this), new DismissDialogListener(this));
        } else if (prefId == R.string.title_pro) {
            showProProducts();
        }
    }

    private void confirm(int title, int message, int positive, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        AlertDialogUtil.createOkCancelAlert(mContext, getString(title), getString(message), getString(positive),
                getString(R.string.label_cancel), true, false, yes, no).show();
    }

    void showChoiceDialog(final int prefId) {
        String[] labels = choiceLabels.get(prefId);
        List<ListIconEntity> entities = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            entities.add(new ListIconEntity(null, labels[i], String.valueOf(i)));
        }
        // A one-element holder, so that the listener, which is built before the dialog exists, can
        // dismiss the dialog assigned later.
        final AlertDialog[] dialog = new AlertDialog[1];
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Each entity carries its index as text, and storedIndex marks the current value, which is
        // -1 when none matches.
        recyclerView.setAdapter(new SimpleListAdapter(mContext, entities, storedIndex(prefId), new SimpleListAdapter.ItemInteractionListener() {
            @Override
            public void gridSizeChanged(int position) {
                // The tapped position is the index into choiceValues, so it is stored at once and
                // the dialog closes without a confirm step.
                setChoice(prefId, position);
                dialog[0].dismiss();
            }
        }));
        dialog[0] = new AlertDialog.Builder(mContext).setTitle(preferencesAdapter.getItemById(prefId).getTitle())
                .setView(recyclerView).setNegativeButton(getString(R.string.label_cancel), null).show();
    }

    /**
     * The value's type picks the putValue overload: an Integer is stored as an int and anything
     * else as a String, matching how storedValue reads it back.
     */
    void setChoice(int prefId, int position) {
        Object value = choiceValues.get(prefId)[position];
        if (value instanceof Integer) {
            DataStoreUtil.putValue(getString(prefId), ((Integer) value).intValue());
        } else {
            DataStoreUtil.putValue(getString(prefId), (String) value);
        }
        // The row shows the picked label directly, without reading the stored value again.
        preferencesAdapter.getItemById(prefId).setSetValue(choiceLabels.get(prefId)[position]);
        preferencesAdapter.notifyDataSetChanged();
        applyPreference(prefId);
    }

    /**
     * Hands a stored preference to the part that reads it when that part keeps it; the others
     * read it on use.
     */
    void applyPreference(int prefId) {
        // The service instance is null when the hotspot is not running; in that case the hotspot
        // rows are stored but nothing is pushed.
        SwipeWindowService service = SwipeWindowService.getInstance();
        String packageName = Utils.getPackageName(mContext);
        if (prefId == R.string.hotspot_alpha || prefId == R.string.pref_hotspot_height
                || prefId == R.string.pref_hotspot_thickness || prefId == R.string.pref_navigation_assistant_button) {
            if (service != null) {
                // Maps each hotspot key to its own update code, so the service changes only that
                // part of the floating view.
                service.updateFloatingViewConfig(prefId == R.string.hotspot_alpha ? ConstantUtils.HOTSPOT_UPDATE_ALPHA
                        : prefId == R.string.pref_hotspot_height ? ConstantUtils.HOTSPOT_UPDATE_HEIGHT
                        : prefId == R.string.pref_hotspot_thickness ? ConstantUtils.HOTSPOT_UPDATE_WIDTH
                        : ConstantUtils.HOTSPOT_UPDATE_BUTTON);
            }
        } else if (prefId == R.string.hotspot_color || prefId == R.string.keep_foreground) {
            // the colour and the foreground notification are set when the hotspot is added
            if (service != null) {
                Utils.restartHotSpotService(mContext, false);
            }
        } else if (prefId == R.string.pref_battery_bar_position || prefId == R.string.pref_battery_bar_height) {
            // Broadcast actions are prefixed with the package name; the same prefix is used for
            // DATA_SET_CHANGED, LIST_MODIFIED and DB_MODIFIED.
            sendBroadcast(new Intent(packageName + ".BATTERY_BAR_CONFIG_CHANGED"));
        } else if (prefId == R.string.pref_recent_count) {
            // Only the recent list is reloaded; the frequent count reloads both frequent app and
            // frequent contact lists.
            EntityProviderUtil.getInstance(mContext).loadList(EntityProviderUtil.RECENT_LIST);
        } else if (prefId == R.string.pref_frequent_count) {
            EntityProviderUtil.getInstance(mContext).loadList(EntityProviderUtil.FREQUENT_APPS_LIST, EntityProviderUtil.FREQUENT_CONTACTS_LIST);
        } else if (prefId == R.string.pref_messaging || prefId == R.string.pref_iconpack) {
            sendBroadcast(new Intent(packageName + ".DATA_SET_CHANGED"));
        }
    }

    void showExcludeDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.exclude_dialog, null);
        RecyclerView excludeList = (RecyclerView) view.findViewById(R.id.exclude_list);
        TextView emptyView = (TextView) view.findViewById(R.id.exclude_empty);
        TextView headerView = (TextView) view.findViewById(R.id.exclude_header);
        headerView.setText(getString(R.string.pref_title_hidden_items));
        // Read fresh from the database each time the dialog opens, and the empty text shows only
        // when nothing is hidden.
        List<BaseEntity> excluded = DBUtil.getAllExcludedEntity();
        emptyView.setVisibility(excluded.isEmpty() ? View.VISIBLE : View.GONE);
        excludeList.setLayoutManager(new LinearLayoutManager(mContext));
        // The controller gets the empty and header views of this dialog.
        excludeListAdapter = new ExcludeListAdapter(excluded, new RestoreExcludeController(this, emptyView, headerView));
        excludeList.setAdapter(excludeListAdapter);
        mExcludeAlertDialog = new AlertDialog.Builder(mContext).setView(view)
                .setNegativeButton(getString(R.string.label_close), null).create();
        mExcludeAlertDialog.show();
    }

    void updateExcludedCount() {
        // Recounts the excluded entities from the database instead of adjusting the old number,
        // then tells listeners through LIST_MODIFIED that the list changed.
        preferencesAdapter.getItemById(R.string.pref_title_hidden_items).setSetValue(String.valueOf(DBUtil.getAllExcludedEntity().size()));
        preferencesAdapter.notifyDataSetChanged();
        sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".LIST_MODIFIED"));
    }

    void showAlert(int type, String message) {
        AlertDialog alert;
        if (type == ConstantUtils.TRIAL_EXPIRY_ALERT_TYPE) {
            alert = proAlert(getString(R.string.label_trial_expired), Utils.getTrialExpireMessage(mContext));
        } else if (type == ConstantUtils.GESTURE_DISABLED_ALERT_TYPE) {
            alert = proAlert(getString(R.string.title_pro_feature), getString(R.string.message_gesture));
        } else if (type == ConstantUtils.SIMPLE_ALERT) {
            // A null message becomes an empty string, here and for the offer alert.
            alert = AlertDialogUtil.createSimpleMessageAlert(mContext, getString(R.string.app_name), message == null ? "" : message, true, false, null);
        } else if (type == ConstantUtils.OFFER_ALERT) {
            alert = proAlert(getString(R.string.title_pro), message == null ? "" : message);
        } else {
            // Unknown types show nothing.
            return;
        }
        alert.show();
    }

    private void showProAlert(String title, String message) {
        proAlert(title, message).show();
    }

    private AlertDialog proAlert(String title, String message) {
        // "Check pro feature" opens the product list; no listener is passed for the later button.
        return AlertDialogUtil.createOkCancelAlert(mContext, title, message, getString(R.string.check_pro_feature),
                getString(R.string.later_label), true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProProducts();
                    }
                });
    }

    void showProProducts() {
        if (bp == null) {
            // ProFeatureUtils, built with infoAlert, is passed to the processor as its handler.
            bp = new BillingProcessor(mContext, Utils.getLicenseKey(), Utils.getMerchantId(), ProFeatureUtils.getInstance(mContext, infoAlert));
        }
        // The returned adapter is kept so that onActivityResult can refresh it after a purchase.
        mProProductAdapter = Utils.showProProducts(mContext, bp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; only when there is no processor, or it does not handle
        // the request, does the default handling run.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (mProProductAdapter != null) {
            // After a handled purchase the product rows are redrawn to show their new state.
            mProProductAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Reads the installed apps again. Apps are updated in place, so the ids that groups and
     * history keep stay valid; only apps that are gone are removed.
     */
    class CacheAppList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<AppEntity> apps = AppUtil.getInstance(mContext).getAppList(false);
            // Package names of the apps installed now, used below to find stored apps that are
            // gone.
            Set<String> installed = new HashSet<>();
            for (AppEntity app : apps) {
                installed.add(app.getPackageName());
            }
            // Inserts or updates the installed apps first, so the removal pass below works on an
            // up-to-date table.
            DBUtil.insertUpdateAllApps(apps);
            for (BaseEntity entity : DBUtil.getAllApps()) {
                // Every stored app whose package is not in the fresh list is removed.
                if (!installed.contains(((AppEntity) entity).getPackageName())) {
                    DBUtil.removeApp((AppEntity) entity);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog may never have been set.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // All lists are reloaded before DB_MODIFIED goes out, so receivers of the broadcast
            // find the lists up to date.
            EntityProviderUtil.getInstance(mContext).loadList();
            sendBroadcast(new Intent(Utils.getPackageName(mContext) + ".DB_MODIFIED"));
        }
    }
}
