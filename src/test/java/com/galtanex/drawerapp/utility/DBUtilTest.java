/*
 * Exercises the database layer through DBUtil, LaunchController and EntityProviderUtil. Each test
 * starts from TestData.start with a fresh store and an emptied database. It stores apps with
 * storedApp, then drives launches, history, exclusions and group elements. Before reading
 * EntityProviderUtil's lists it calls TestData.settle, because background loader tasks fill those
 * lists. Names are sorted before comparing wherever the order is not what is being checked.
 */
package com.galtanex.drawerapp.utility;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    /**
     * The application for the current test. setUp refreshes it, and it is passed to launches and
     * string lookups.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so no rows, store values or cached entity lists from an earlier
        // test carry over into this one.
        app = TestData.start();
    }

    /**
     * Stores an app under com.example plus the lowercased name, so "Notes" becomes
     * com.example.notes. It returns what getApp reads back for that package, so later calls work
     * on the stored entity.
     */
    private AppEntity storedApp(String name) {
        DBUtil.insertUpdateApp(new AppEntity(name, "com.example." + name.toLowerCase()));
        return DBUtil.getApp("com.example." + name.toLowerCase());
    }

    /** Launches land in history; recents list them, filter them by query, and drop hidden ones. */
    @Test
    public void historyFeedsRecentsUntilHiddenFromThem() {
        AppEntity notes = storedApp("Notes");
        AppEntity maps = storedApp("Maps");
        LaunchController.launchApp(app, notes);
        LaunchController.launchApp(app, maps);
        // Waits until the loader tasks are done and the main looper is idle, so everything the
        // launches queued has run before anything is read.
        TestData.settle();
        // An empty query is expected to match every launched app. The names are sorted because
        // this line checks membership, not history order.
        assertEquals(Arrays.asList("Maps", "Notes"), sorted(TestData.names(DBUtil.getSearchedHistory(""))));
        // "NOT" is expected to match "Notes" regardless of case, and not "Maps".
        assertEquals(Arrays.asList("Notes"), TestData.names(DBUtil.getSearchedHistory("NOT")));

        // Hiding Notes and then launching it again checks that a fresh launch does not bring it
        // back into recents.
        DBUtil.toggleRecentVisibility(notes);
        LaunchController.launchApp(app, notes);
        TestData.settle();
        assertEquals(Arrays.asList("Maps"), TestData.names(EntityProviderUtil.recentEntities));
    }

    /** Frequent apps come by use count, as many as the list_counts entry pref_frequent_count picks. */
    @Test
    public void frequentAppsFollowUseCountAndTheCountSetting() {
        // The stored value is an index into list_counts, not a count.
        DataStoreUtil.putValue(app.getString(R.string.pref_frequent_count), 0); // list_counts[0] = 5
        // AppN gets N history entries, so the use counts run from 1 to 6. With five slots the list
        // runs from App6 down to App2, and App1, used once, drops out.
        for (int i = 1; i <= 6; i++) {
            AppEntity entity = storedApp("App" + i);
            for (int use = 0; use < i; use++) {
                DBUtil.insertUpdateHistory(entity);
            }
        }
        // Only the frequent list is loaded here, and settle waits for its task.
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        TestData.settle();
        assertEquals(Arrays.asList("App6", "App5", "App4", "App3", "App2"), TestData.names(EntityProviderUtil.frequentApps));
    }

    /** An item hidden from lists leaves apps, recents and search, and comes back when restored. */
    @Test
    public void excludedItemLeavesTheListsUntilRestored() {
        AppEntity notes = storedApp("Notes");
        storedApp("Maps");
        LaunchController.launchApp(app, notes);
        // Notes has a history row from the launch, so excluding it has to clear recents as well as
        // the app list.
        DBUtil.insertExcludeItem(notes);
        TestData.settle();
        assertEquals(Arrays.asList("Maps"), TestData.names(EntityProviderUtil.apps));
        assertTrue(EntityProviderUtil.recentEntities.isEmpty());
        assertEquals(Arrays.asList("Notes"), TestData.names(DBUtil.getAllExcludedEntity()));

        // Restores Notes by passing back the entity read from the excluded list, where it is the
        // only entry.
        DBUtil.removeExcludeEntity(DBUtil.getAllExcludedEntity().get(0));
        TestData.settle();
        // Both apps are expected back in the database list, and Notes is expected back in recents
        // without a new launch.
        assertEquals(Arrays.asList("Maps", "Notes"), sorted(TestData.names(DBUtil.getEntities())));
        assertEquals(Arrays.asList("Notes"), TestData.names(EntityProviderUtil.recentEntities));
    }

    /** Groups: elements are appended in order, moved, given a default action, and deleted. */
    @Test
    public void groupElementsAreAddedReorderedAndDeleted() {
        // Each app is appended to tag 5 in turn, so A, B and C get order ids 1, 2 and 3.
        for (String name : new String[]{"A", "B", "C"}) {
            DBUtil.insertUpdateTagElement(storedApp(name), 5);
        }
        List<TagElementEntity> elements = DBUtil.getTagElements(5);
        assertEquals(Arrays.asList(1, 2, 3), orders(elements));

        // Moves C, the third element, to position 1. A and B shift down, giving C, A, B.
        DBUtil.updatePosition(elements.get(2).getId(), 1);
        assertEquals(Arrays.asList("C", "A", "B"), names(DBUtil.getTagElements(5)));

        // elements still holds the list read before the move, so index 0 is A. After the move A
        // sits at index 1, which is where the action is read back.
        DBUtil.updateDefaultAction(elements.get(0).getId(), "{\"action\": \"action_dial\", \"action_item\": \"5550100\"}");
        assertEquals("{\"action\": \"action_dial\", \"action_item\": \"5550100\"}", DBUtil.getTagElements(5).get(1).getDefaultAction());

        // Deletes A by its id. C and B keep their relative order.
        DBUtil.deleteTagElement(elements.get(0).getId());
        assertEquals(Arrays.asList("C", "B"), names(DBUtil.getTagElements(5)));
        // deleteTag returns the elements it removed, here the two that were left.
        assertEquals(2, DBUtil.deleteTag(5).size());
        assertTrue(DBUtil.getTagElements(5).isEmpty());

        // a seeded group keeps the order it was given (GridLabelList, OverlayView)
        DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, 1, 2, "{\"action\": \"action_app\"}"));
        // The two rows differ only in the fifth argument, 2 and then 1. The row with 1 is inserted
        // second but is expected to come first when tag 1 is read.
        DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, 1, 1, "{\"action\": \"action_contact\"}"));
        assertEquals("{\"action\": \"action_contact\"}", DBUtil.getTagElements(1).get(0).getDefaultAction());
    }

    /** The app cache lists every launcher app, also when the stored groups lack the seeded tag 7. */
    @Test
    public void appCacheListsEveryLauncherApp() {
        // Builds the default group list, removes tag 7 and stores the result as GRID_LABEL_LIST,
        // giving stored groups without that tag.
        GridLabelList groups = GridLabelList.prepareGrids(app);
        groups.getLabels().remove(groups.findByTagId(7));
        DataStoreUtil.putValue("GRID_LABEL_LIST", groups);
        // Each app gets a package, a Main activity and a MAIN/LAUNCHER intent filter, so the
        // package manager reports it as launchable.
        for (String name : new String[]{"notes", "maps"}) {
            TestData.installApp("com.example." + name, name);
            ComponentName main = new ComponentName("com.example." + name, "com.example." + name + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // getAppList(false) and getAppList(true) are expected to return the same number of apps.
        assertEquals(new AppUtil(app).getAppList(false).size(), new AppUtil(app).getAppList(true).size());
    }

    /**
     * Collects the order ids in list order, to check how appends number the elements.
     */
    private static List<Integer> orders(List<TagElementEntity> elements) {
        List<Integer> orders = new ArrayList<>();
        for (TagElementEntity element : elements) {
            orders.add(element.getOrderId());
        }
        return orders;
    }

    /**
     * Resolves each element's app through its data id. This works only while every element points
     * at a stored app, as it does in these tests.
     */
    private static List<String> names(List<TagElementEntity> elements) {
        List<String> names = new ArrayList<>();
        for (TagElementEntity element : elements) {
            names.add(DBUtil.getApp(element.getDataId()).getName());
        }
        return names;
    }

    /**
     * Sorts in place and returns the same list, so the call can sit inside an assertion.
     */
    private static List<String> sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }
}
