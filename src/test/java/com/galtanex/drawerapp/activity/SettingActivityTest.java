/*
 * Checks SettingActivity under Robolectric the way a user would. Rows of the preference list are
 * found by their string id, laid out at a fixed 480 pixel width and clicked. Dialogs are answered
 * through the latest dialog. Results are read back from DataStoreUtil, DBUtil, the window manager,
 * the broadcast and service queues and the alarm manager. setUp clears stored values and the
 * database, so each test starts with no apps, groups or history. Background work is awaited by
 * polling, with the main looper idled between sleeps.
 */
package com.galtanex.drawerapp.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.PreferencesAdapter;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.floatingview.FloatingView;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStoreUtil.reInit(app);
        DBUtil.openDB(app);
        DBUtil.clearDB();
    }

    private SettingActivity open(Intent intent) {
        // Every activity the tests open has its resources patched before use.
        return withSandboxLoader(Robolectric.buildActivity(SettingActivity.class, intent).setup().get());
    }

    /**
     * Support 23.2.1 wraps the activity's resources in TintResources, built with the system class
     * loader; under Robolectric framework drawables (the progress dialog's) must come from the
     * sandbox loader.
     */
    private static <T extends SettingActivity> T withSandboxLoader(T activity) {
        try {
            // Sets two private fields of the activity's Resources by reflection: mClassLoader gets
            // the activity's loader and mDrawableInflater is cleared. A missing field fails the
            // test with an AssertionError.
            Field loader = Resources.class.getDeclaredField("mClassLoader");
            loader.setAccessible(true);
            loader.set(activity.getResources(), activity.getClassLoader());
            Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
            inflater.setAccessible(true);
            inflater.set(activity.getResources(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    private static void waitFor(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart (about two seconds), idling the main looper so
        // results posted by the task are handled. A timeout returns without failing, and a null
        // task throws.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SettingActivity open() {
        return open(new Intent(app, SettingActivity.class));
    }

    /** Taps the row with this id, as the user does in the list. */
    private View row(SettingActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.preference_list);
        PreferencesAdapter adapter = (PreferencesAdapter) list.getAdapter();
        // Searches from position 0 for the item whose id equals the string resource id. Nothing
        // stops the search except finding that id.
        int position = 0;
        while (adapter.getItem(position).getId() != id) position++;
        list.scrollToPosition(position);
        // The fixed measure and layout after scrolling bind holders up to the chosen position, so
        // the holder lookup below finds the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a value list row and picks the entry at this position. */
    private void choose(SettingActivity activity, int id, int position) {
        row(activity, id).performClick();
        // The first RecyclerView in the dialog's view tree, found depth first, is the list of
        // choices.
        RecyclerView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // AT_MOST 2000 gives the choice list room for its full height, so entries such as position
        // 5 have holders to click.
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 480, choices.getMeasuredHeight());
        choices.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Depth-first search that starts with the view itself and returns the first view of the type,
     * or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the confirm click has run before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private AppEntity storedApp(String packageName) {
        // Both constructor arguments get the package name. The entity is read back from the
        // database, so the caller holds the stored copy.
        AppEntity app = new AppEntity(packageName, packageName);
        DBUtil.insertUpdateApp(app);
        return DBUtil.getApp(packageName);
    }

    private void installLauncherApp(String packageName) {
        // Builds a launcher activity and a package entry for the name, so a launcher query returns
        // it and the package counts as installed.
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".Main";
        activityInfo.applicationInfo = new ApplicationInfo();
        activityInfo.applicationInfo.packageName = packageName;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activityInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = activityInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void eachKindOfPreferenceIsStoredAndApplied() {
        // Contacts access and overlay are allowed, so the service created next shows the hotspot.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(SwipeWindowService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity activity = open();
        // value list of the hotspot, handed to the running hotspot
        choose(activity, R.string.hotspot_alpha, 5);
        assertEquals(5, DataStoreUtil.getValue(app.getString(R.string.hotspot_alpha), 0));
        FloatingView hotspot = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingView) hotspot = (FloatingView) view;
        }
        assertEquals(127, hotspot.findViewWithTag(FloatingView.HOTSPOT_TAG).getBackground().getAlpha());
        // switch
        row(activity, R.string.haptic_feedback).findViewById(R.id.toggle).performClick();
        assertFalse(DataStoreUtil.getValue(app.getString(R.string.haptic_feedback), true));
        // value list of the battery bar, which is told to rebuild
        choose(activity, R.string.pref_battery_bar_position, 1);
        assertEquals(1, DataStoreUtil.getValue(app.getString(R.string.pref_battery_bar_position), 0));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName() + ".BATTERY_BAR_CONFIG_CHANGED", broadcasts.get(broadcasts.size() - 1).getAction());
        // colour, the running hotspot is restarted to take it
        while (shadowOf(app).getNextStartedService() != null) ;
        choose(activity, R.string.hotspot_color, 3);
        // Entry 3 of the colour list stores Color.RED. The WHITE default makes this fail when
        // nothing was written.
        assertEquals(Color.RED, DataStoreUtil.getValue(app.getString(R.string.hotspot_color), Color.WHITE));
        assertEquals(SwipeWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // count: an index into list_counts, the recent list reloads with it
        EntityProviderUtil.loadRecentEntities = null;
        choose(activity, R.string.pref_recent_count, 1);
        assertEquals(1, DataStoreUtil.getValue(app.getString(R.string.pref_recent_count), 0));
        assertNotNull(EntityProviderUtil.loadRecentEntities);
        // The row shows the chosen count, not the stored index: index 1 shows [10].
        assertEquals("[10]", ((TextView) row(activity, R.string.pref_recent_count).findViewById(R.id.set_value)).getText().toString());
    }

    @Test
    public void clearHistoryEmptiesRecents() throws Exception {
        DBUtil.insertUpdateHistory(storedApp("com.example.one"));
        // Waits for the reload so the recent list holds the app before the activity opens.
        waitFor(EntityProviderUtil.loadRecentEntities);
        assertEquals(1, EntityProviderUtil.recentEntities.size());
        SettingActivity activity = open();
        row(activity, R.string.pref_title_clear_history).performClick();
        confirmLatestDialog();
        waitFor(EntityProviderUtil.loadRecentEntities);
        // Once the history table is empty, the history list reads as null rather than as an empty
        // list.
        assertNull(DBUtil.getRecentHistoryDOList());
        assertTrue(EntityProviderUtil.recentEntities.isEmpty());
    }

    @Test
    public void rebuildCacheReadsAppsAndKeepsGroups() throws Exception {
        installLauncherApp("com.example.kept");
        AppEntity kept = storedApp("com.example.kept");
        storedApp("com.example.gone");
        DBUtil.insertUpdateTagElement(kept, 3);
        // Records the kept app's row id before the rebuild, so the test can show the id and the
        // group 3 element that refers to it both survive.
        long keptId = DBUtil.getAppDO("com.example.kept").getId();
        SettingActivity activity = open();
        row(activity, R.string.pref_title_rebuild_cache).performClick();
        confirmLatestDialog();
        // Polls up to 100 times, 20 ms apart, while the progress dialog shows, idling the main
        // looper so the rebuild's completion is delivered.
        for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());
        // The app with no installed package is removed. The installed one keeps its id, and group
        // 3's element still points at it.
        assertEquals(null, DBUtil.getApp("com.example.gone"));
        assertEquals(keptId, DBUtil.getAppDO("com.example.kept").getId());
        assertEquals(keptId, DBUtil.getTagElements(3).get(0).getDataId());
    }

    @Test
    public void resetAppClearsDataAndSchedulesTutorial() throws Exception {
        Robolectric.buildService(SwipeWindowService.class).get();
        File data = new File(app.getFilesDir(), "data.txt");
        // A file in the app's files folder must be gone after the reset.
        assertTrue(data.createNewFile());
        SettingActivity activity = open();
        row(activity, R.string.pref_title_reset_app).performClick();
        SecurityManager previous = System.getSecurityManager();
        // The replacement manager allows every permission check but turns System.exit into a
        // SecurityException with the status in its message. The exit call therefore ends
        // confirmLatestDialog instead of the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exited = null;
        try {
            confirmLatestDialog();
        } catch (SecurityException exit) {
            exited = exit.getMessage();
        } finally {
            // Restored in finally, so later tests run with the previous manager whatever the
            // dialog throws.
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exited);
        assertFalse(data.exists());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The reset schedules an alarm, and the shadow of its PendingIntent gives back the intent
        // it was built with, which must start TutorialActivity.
        Intent scheduled = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TutorialActivity.class.getName(), scheduled.getComponent().getClassName());
    }

    @Test
    public void rateAppOpensStorePage() {
        SettingActivity activity = open();
        row(activity, R.string.pref_title_rate_app).performClick();
        confirmLatestDialog();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page's data must end with id= followed by the app's package.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void hiddenItemIsRestoredAndUndone() {
        AppEntity hidden = storedApp("com.example.hidden");
        DBUtil.insertExcludeItem(hidden);
        SettingActivity activity = open();
        row(activity, R.string.pref_title_hidden_items).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.exclude_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Removing the first hidden item un-hides it at once, and the row's count drops to [0].
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
        assertFalse(DBUtil.isExcludedItem(hidden));
        assertEquals("[0]", ((TextView) row(activity, R.string.pref_title_hidden_items).findViewById(R.id.set_value)).getText().toString());
        // the snackbar's undo hides it again
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(DBUtil.isExcludedItem(hidden));
        assertEquals("[1]", ((TextView) row(activity, R.string.pref_title_hidden_items).findViewById(R.id.set_value)).getText().toString());
    }

    @Test
    public void alertsOfIntentShowAlertAndProProducts() {
        String[] expected = {app.getString(R.string.message_trial_expired), app.getString(R.string.message_gesture), "Hello", "50% off"};
        // Types 1 to 4 map to expected[type - 1]: trial expired, gesture, then two texts passed in
        // the message extra. Each run opens a new activity, and the latest dialog's message must
        // start with that text.
        for (int type = 1; type <= 4; type++) {
            Intent intent = new Intent(app, SettingActivity.class).putExtra("intentShowAlert", type).putExtra("message", expected[type - 1]);
            open(intent);
            assertTrue(latestMessage().startsWith(expected[type - 1]));
        }
        // pro products, nothing owned here
        open(new Intent(app, SettingActivity.class).putExtra("WITH_PROFEATURE_ALERT", true));
        RecyclerView products = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Four products are listed, and with nothing owned the first one offers the buy label.
        assertEquals(4, products.getAdapter().getItemCount());
        products.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        products.layout(0, 0, 480, products.getMeasuredHeight());
        TextView buy = (TextView) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy_button);
        assertEquals(app.getString(R.string.label_buy), buy.getText().toString());
    }
}
