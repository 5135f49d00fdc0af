/*
 * Robolectric tests that drive SwipeOpenActivity through its quick-action intents and check three
 * things: what its lists show, which activities, services and broadcasts it starts, and what it
 * stores through DBUtil and DataStoreUtil. Each test seeds data first, by installing launchable
 * fake apps, adding rows to TestData.CONTACTS and loading the EntityProviderUtil lists with
 * TestData.settle. Only then does it open the activity and pump the main looper with waitFor until
 * the expected rows appear. The helpers lay out the RecyclerView so view holders exist, read row
 * names from the adapter, and fire swipes straight into the list's ItemTouchHelper callback.
 */
package com.galtanex.drawerapp.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.AddToLabelAdapter;
import com.galtanex.drawerapp.adapter.MainAppContactAdapter;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEmail;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.GridLabel;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.fragment.SearchFragment;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.TestData;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies shadow objects for the package manager, dialogs, the
 * started-activity and started-service queues and the main looper, and the tests read and drive
 * all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeOpenActivityTest {

    /**
     * Set in setUp before every test; it serves as the context for every intent, shadow and
     * broadcast below.
     */
    private Application app;
    /**
     * Each action the activity is opened with, and each broadcast sent to it, is this prefix plus
     * a suffix such as ".QUICK_SEARCH".
     */
    private String pkg;

    @Before
    public void setUp() {
        // A new application per test, so the contacts, database rows and stored values the test
        // adds start from what TestData.start provides.
        app = TestData.start();
        pkg = app.getPackageName();
    }

    /** An installed app with a launcher entry, stored as the app cache does. */
    private AppEntity install(String label) throws Exception {
        // The label lowercased gives the package, so "Notes" becomes "com.example.notes", which is
        // the package the launch assertions compare against.
        String packageName = "com.example." + label.toLowerCase();
        TestData.installApp(packageName, label);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The "<package>.Main" component with a MAIN/LAUNCHER filter lets the shadow package
        // manager resolve a launch intent for the package, so a tap on the app starts a component
        // of that package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // The app is written to the app table and read back, so callers get the entity with the
        // fields the database fills in, as the app cache holds it.
        DBUtil.insertUpdateApp(new AppEntity(label, packageName));
        return DBUtil.getApp(packageName);
    }

    /**
     * The action is the package name plus the suffix. setup() runs create, start, resume and
     * visible, so the activity's views exist when this returns.
     */
    private SwipeOpenActivity open(String action) {
        Intent intent = new Intent(app, SwipeOpenActivity.class).setAction(pkg + action);
        return Robolectric.buildActivity(SwipeOpenActivity.class, intent).setup().get();
    }

    /** Lets the fragments' polling timers and the filter reach the main thread until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of idle and a 10 ms sleep, about ten seconds in all. The sleep lets
        // background loaders post their results. It never fails by itself: if the condition is
        // never met, the caller's assertion reports it.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so work posted in the same round runs before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(SwipeOpenActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_list);
        // Until it is measured and laid out at a fixed 480x2000 size, the RecyclerView has no
        // bound view holders, and findViewHolderForAdapterPosition returns null. This size is tall
        // enough for every list these tests build.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> shown(SwipeOpenActivity activity) {
        // The adapter is null until the screen's data arrives. The loop guard then returns an
        // empty list, so waitFor conditions stay false instead of throwing.
        MainAppContactAdapter adapter = (MainAppContactAdapter) list(activity).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /** Search: history for an empty query, matches for a query; a tap launches and records it. */
    @Test
    public void searchListsMatchesShowsHistoryAndLaunches() throws Exception {
        // Both apps are installed but only Maps is launched, so the empty-query history should
        // hold just Maps.
        install("Notes");
        AppEntity maps = install("Maps");
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        // This launch is what puts Maps into the history. The start it records is cleared below,
        // so the tap later is the only start that getNextStartedActivity sees.
        LaunchController.launchApp(app, maps);
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        shadowOf(app).clearNextStartedActivities();

        final SwipeOpenActivity activity = open(".QUICK_SEARCH");
        waitFor(() -> shown(activity).size() > 0);
        assertEquals(Arrays.asList("Maps"), shown(activity));

        ((SearchView) activity.findViewById(R.id.search)).setQuery("no", false);
        waitFor(() -> shown(activity).contains("Nora"));
        List<String> matches = shown(activity);
        assertEquals(Arrays.asList("Nora", "Notes"), sorted(matches));

        // The click goes to the row's cardViewHolder child, found by the current index of "Notes"
        // in the shown list, not to the row itself.
        list(activity).findViewHolderForAdapterPosition(matches.indexOf("Notes")).itemView.findViewById(R.id.cardViewHolder).performClick();
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Settling lets the launch record of Notes be stored before the query is cleared. Without
        // it the history could still show only Maps.
        TestData.settle();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("", false);
        waitFor(() -> shown(activity).contains("Notes"));
        assertEquals(Arrays.asList("Maps", "Notes"), sorted(shown(activity)));
    }

    /** Four entities match "no". */
    private void fourMatches() throws Exception {
        // Four entities contain "no" regardless of case: three apps and one contact. This gives
        // each query several matches.
        install("Notes");
        install("Nova");
        install("Nokia");
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
    }

    /** A query lists just its matches, in the search and in the add-to-group list. */
    @Test
    public void queryWithAdsListsJustTheMatches() throws Exception {
        // Without pro (trial over) the lists have ad slots.
        DataStoreUtil.putValue(app.getString(R.string.trial_expired), true);
        // With the trial marked expired, the lists carry ad slots, and those slots must not show
        // up among a query's matches.
        fourMatches();
        final SwipeOpenActivity activity = open(".QUICK_SEARCH");
        // The test waits only for the adapter, not for rows, because the query set next decides
        // what is listed.
        waitFor(() -> list(activity).getAdapter() != null);
        ((SearchView) activity.findViewById(R.id.search)).setQuery("no", false);
        waitFor(() -> shown(activity).contains("Nora"));
        List<String> matches = shown(activity);
        assertFalse("an ad slot among the matches", matches.contains(null));
        assertEquals(Arrays.asList("Nokia", "Nora", "Notes", "Nova"), sorted(matches));

        // The add-to-group screen reads the stored group list, so a group is seeded first.
        emptyGroup();
        final SwipeOpenActivity add = addToGroup(1, 0).get();
        // Four picks are asserted, because the same four entities match in this list as in the
        // search.
        search(add, "no");
        AddToLabelAdapter adapter = (AddToLabelAdapter) list(add).getAdapter();
        List<String> picks = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            picks.add(adapter.getItem(i).getName());
        }
        assertFalse("an ad slot among the matches", picks.contains(null));
        assertEquals(Arrays.asList("Nokia", "Nora", "Notes", "Nova"), sorted(picks));
    }

    /** Once a swipe hides Nora, her row shows Elinor, who has no number: it shows none and calls nobody. */
    @Test
    public void contactWithoutNumberInAReusedRowCallsNobody() throws Exception {
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        TestData.CONTACTS.add(new Object[]{2L, "Elinor"});
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        // The loaded contact objects are changed in place after loadList, so only the first
        // contact gets a number. The second has none, which is the case under test.
        for (BaseEntity contact : EntityProviderUtil.contacts) {
            if (contact.getName().equals("Nora")) {
                ((ContactEntity) contact).setContactNumbers(Arrays.asList(new ContactNumber("5550101", 2)));
            }
        }
        // Granting CALL_PHONE means a missing started activity below shows that no call was made,
        // not that the permission stopped it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        final SwipeOpenActivity activity = open(".QUICK_SEARCH");
        waitFor(() -> list(activity).getAdapter() != null);
        ((SearchView) activity.findViewById(R.id.search)).setQuery("nor", false);
        waitFor(() -> shown(activity).size() == 2);
        // The order matters here: position 0 must be the contact with the number, so the swipe
        // hides that one.
        assertEquals(Arrays.asList("Nora", "Elinor"), shown(activity));

        RecyclerView list = list(activity);
        // Hiding row 0 moves the second contact into the view holder that showed the first, so any
        // number or click listener left over from the first contact would show up here.
        swipe(list, list.findViewHolderForAdapterPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe itself may start nothing, but the queue is cleared so only the call button's
        // click can add a start.
        shadowOf(app).clearNextStartedActivities();
        // The list is laid out again so position 0 is rebound to the contact that moved up.
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("", ((TextView) row.findViewById(R.id.primary_phone_number)).getText().toString());
        row.findViewById(R.id.call_primary).performClick();
        assertEquals(null, next());
    }

    /** The card's rows, laid out as on screen. */
    private static RecyclerView card() {
        // The card is the newest dialog, so each helper call reads whatever popup showPopup opened
        // last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.context_view);
        // The width is exact, while the height is AT_MOST 1000, so the card's rows take their
        // natural height and all of them get bound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, 1000);
        return rows;
    }

    private static View row(RecyclerView rows, int position, int id) {
        // Returns null for a row that was not laid out. The callers rely on the small cards
        // fitting in 1000 pixels.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private Intent next() {
        // Each call removes one entry from the started-activity queue, so the assertions must
        // follow the order of the clicks.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The contact card calls, texts, opens WhatsApp and mails; the app card launches, adds to home, opens info and store. */
    @Test
    public void contactAndAppCardsRunTheirActions() throws Exception {
        AppEntity notes = install("Notes");
        // The shortcut broadcast is asserted to carry an icon extra. An adaptive icon built from
        // 108-pixel layers gives the shortcut step an icon with a real size to work from.
        GradientDrawable layer = new GradientDrawable();
        layer.setSize(108, 108);
        shadowOf(app.getPackageManager()).setApplicationIcon(notes.getPackageName(), new AdaptiveIconDrawable(layer, layer));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        SwipeOpenActivity activity = open(".QUICK_SEARCH");
        // The quick-search screen holds a SearchFragment in fragment_container. The test calls
        // showPopup on it directly instead of long-pressing a row.
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Starts made while the screen opened are dropped, so the first next() returns the dial
        // intent.
        shadowOf(app).clearNextStartedActivities();

        ContactEntity nora = new ContactEntity();
        nora.set_id(1);
        nora.setName("Nora");
        // One number, flagged as a messaging number, and one email give the card a number row at
        // position 0 and an email row at position 1.
        ContactNumber number = new ContactNumber("5550101", 2);
        number.setWhatsappNumber(true);
        nora.setContactNumbers(Arrays.asList(number));
        nora.setContactEmails(Arrays.asList(new ContactEmail("nora@example.com", 1)));
        search.showPopup(nora);
        RecyclerView rows = card();
        row(rows, 0, R.id.dial).performClick();
        // With the permission granted, dial is expected to place the call with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, next().getAction());
        row(rows, 0, R.id.sms).performClick();
        assertEquals("sms:5550101", next().getDataString());
        row(rows, 0, R.id.whatsapp).performClick();
        // The messaging action is asserted only by the package its intent is aimed at.
        assertEquals("com.whatsapp", next().getPackage());
        row(rows, 1, R.id.icon).performClick();
        // The email row's intent wraps the mail intent in EXTRA_INTENT, as a chooser does. The
        // address is read from the wrapped intent's data.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("nora@example.com", mail.getData().getSchemeSpecificPart());

        // A new card is shown before each app-card click, so each row acts on its own popup. The
        // rows are launch, add to home, store page and app details, in that order.
        search.showPopup(notes);
        row(card(), 0, R.id.icon).performClick();
        assertEquals("com.example.notes", next().getComponent().getPackageName());
        search.showPopup(notes);
        row(card(), 1, R.id.icon).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The shortcut request goes out as a broadcast, not as an activity start, so the last sent
        // broadcast is checked.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNotNull(broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        search.showPopup(notes);
        row(card(), 2, R.id.icon).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", next().getDataString());
        search.showPopup(notes);
        row(card(), 3, R.id.icon).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
    }

    /** Notes launched once and Maps twice. */
    private AppEntity[] notesAndMapsLaunched() throws Exception {
        // Notes gets one launch and Maps gets two, which sets the frequency order the tests
        // expect: Maps before Notes.
        AppEntity notes = install("Notes");
        AppEntity maps = install("Maps");
        LaunchController.launchApp(app, notes);
        LaunchController.launchApp(app, maps);
        LaunchController.launchApp(app, maps);
        return new AppEntity[]{notes, maps};
    }

    /** Frequent apps by use count, frequent contacts in the order the contacts provider ranks them. */
    @Test
    public void frequentAppsAndContactsInUsageOrder() throws Exception {
        AppEntity notes = notesAndMapsLaunched()[0];
        TestData.CONTACTS.add(new Object[]{2L, "Olga"});
        // The contact with id 2 is added first, and the expected order follows this insertion
        // order, not ids or names.
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        // As the quick action does before it opens the list.
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        final SwipeOpenActivity apps = open(".QUICK_FREQUENT_APPS");
        waitFor(() -> shown(apps).size() == 2);
        // Two launches put Maps ahead of Notes with one.
        assertEquals(Arrays.asList("Maps", "Notes"), shown(apps));

        // Notes used more, then a database change (DB_MODIFIED): the shown list follows.
        LaunchController.launchApp(app, notes);
        // Notes now has three launches against two for Maps. The list is reloaded and settled
        // before the broadcast, so the screen picks up the new order when DB_MODIFIED reaches it.
        LaunchController.launchApp(app, notes);
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        TestData.settle();
        app.sendBroadcast(new Intent(pkg + ".DB_MODIFIED"));
        waitFor(() -> shown(apps).equals(Arrays.asList("Notes", "Maps")));
        assertEquals(Arrays.asList("Notes", "Maps"), shown(apps));

        // The contacts list is loaded before its screen opens, as is done for the apps list above.
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_CONTACTS_LIST);
        final SwipeOpenActivity contacts = open(".QUICK_FREQUENT_CONTACTS");
        waitFor(() -> shown(contacts).size() == 2);
        assertEquals(Arrays.asList("Olga", "Nora"), shown(contacts));
    }

    /** An app removed from the device since it was used leaves the frequent list; the rest stay. */
    @Test
    public void frequentAppsDropAnAppNoLongerInstalled() throws Exception {
        AppEntity maps = notesAndMapsLaunched()[1];
        // The list is loaded while Maps is still installed, so any drop of Maps has to happen when
        // the screen shows the list.
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        shadowOf(app.getPackageManager()).removePackage(maps.getPackageName());
        final SwipeOpenActivity activity = open(".QUICK_FREQUENT_APPS");
        waitFor(() -> shown(activity).equals(Arrays.asList("Notes")));
        assertEquals(Arrays.asList("Notes"), shown(activity));
        // A child count of one shows that the removed app leaves no empty row behind.
        assertEquals(1, list(activity).getChildCount());
    }

    /** A swipe hides the item from the frequent and search lists (pro feature, open while the trial runs); undo brings it back. */
    @Test
    public void swipeHidesItemUntilUndo() throws Exception {
        AppEntity[] apps = notesAndMapsLaunched();
        AppEntity maps = apps[1];
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        final SwipeOpenActivity activity = open(".QUICK_FREQUENT_APPS");
        waitFor(() -> shown(activity).size() == 2);

        RecyclerView list = list(activity);
        // Position 0 is Maps, the most used app. The swipe should both drop it from the list and
        // record it as excluded.
        swipe(list, list.findViewHolderForAdapterPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Notes"), shown(activity));
        assertTrue(DBUtil.isExcludedItem(maps));

        // The snackbar's action is undo. After it, Maps is back in its old place and no longer
        // excluded.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Maps", "Notes"), shown(activity));
        assertFalse(DBUtil.isExcludedItem(maps));

        // the search list's history hides and restores the same way
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        final SwipeOpenActivity search = open(".QUICK_SEARCH");
        waitFor(() -> shown(search).size() == 2);
        String first = shown(search).get(0);
        // Index 1 of the pair is Maps and index 0 is Notes, so hidden is the entity behind the
        // first history row.
        AppEntity hidden = apps[first.equals("Maps") ? 1 : 0];
        RecyclerView history = list(search);
        swipe(history, history.findViewHolderForAdapterPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(search).contains(first));
        assertTrue(DBUtil.isExcludedItem(hidden));
        search.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, shown(search).get(0));
        assertFalse(DBUtil.isExcludedItem(hidden));
    }

    /** Without pro the pro dialog puts the swiped item back and takes the undo snackbar away. */
    @Test
    public void swipeWithoutProRestoresTheItemOnce() throws Exception {
        // Without pro, a swipe is expected to raise the pro dialog instead of hiding the item.
        DataStoreUtil.putValue(app.getString(R.string.trial_expired), true);
        notesAndMapsLaunched();
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
        final SwipeOpenActivity activity = open(".QUICK_FREQUENT_APPS");
        // The test waits for a name rather than a count, because the ad slot in this list changes
        // the number of rows.
        waitFor(() -> shown(activity).contains("Notes"));
        // the list holds an ad slot as well, without pro
        List<String> before = shown(activity);

        RecyclerView list = list(activity);
        // Maps is found by name, because the ad slot can shift positions.
        swipe(list, list.findViewHolderForAdapterPosition(before.indexOf("Maps")));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals(before, shown(activity));
    }

    /** Hiding an item again from the settings (LIST_MODIFIED) takes it out of the shown history. */
    @Test
    public void listModifiedReloadsTheShownHistory() throws Exception {
        AppEntity maps = notesAndMapsLaunched()[1];
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        final SwipeOpenActivity activity = open(".QUICK_SEARCH");
        waitFor(() -> shown(activity).size() == 2);

        // The exclusion is written straight to the database and settled first. Only the
        // LIST_MODIFIED broadcast tells the open screen to reload.
        DBUtil.insertExcludeItem(maps);
        TestData.settle();
        app.sendBroadcast(new Intent(pkg + ".LIST_MODIFIED"));
        waitFor(() -> shown(activity).size() == 1);
        assertEquals(Arrays.asList("Notes"), shown(activity));
    }

    /** Hands a swipe to the list's ItemTouchHelper callback, as the touch handling does. */
    private static void swipe(RecyclerView list, RecyclerView.ViewHolder holder) throws Exception {
        // mItemDecorations is a private field of RecyclerView, read by reflection. An
        // ItemTouchHelper attaches itself as a decoration, which is how it is found.
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        decorations.setAccessible(true);
        for (Object decoration : (List<?>) decorations.get(list)) {
            if (decoration instanceof ItemTouchHelper) {
                // mCallback is the helper's private callback. Calling onSwiped with LEFT skips the
                // drag gesture and the animation. If the list has no helper, this method does
                // nothing.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(decoration)).onSwiped(holder, ItemTouchHelper.LEFT);
            }
        }
    }

    /** Picks made in the add-to-group list become the group's tag elements when the screen is left. */
    @Test
    public void addToGroupStoresPicksAsTagElements() throws Exception {
        install("Notes");
        install("Maps");
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        // The add-to-group screen needs the stored group list, so an empty group is seeded before
        // it opens.
        emptyGroup();
        int tagId = 1;
        ActivityController<SwipeOpenActivity> controller = addToGroup(tagId, 0);
        final SwipeOpenActivity activity = controller.get();
        // "no" matches Notes and the contact here. Maps drops out, so two picks are expected.
        search(activity, "no");
        pickAll(activity);
        // The queue is cleared so the only started service checked is the one started when the
        // screen is left.
        shadowOf(app).clearStartedServices();

        // Pausing is what leaves the screen. The picks are expected in the database only after
        // this call.
        controller.pause();
        List<String> stored = new ArrayList<>();
        for (TagElementEntity element : DBUtil.getTagElements(tagId)) {
            // Each stored element becomes "TYPE:dataId", so the contact with id 1 shows up as
            // CONTACT:1.
            stored.add(element.getType() + ":" + element.getDataId());
        }
        assertEquals(2, stored.size());
        assertTrue(stored.contains(TypeEnum.CONTACT + ":1"));
        GridLabelList labels = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
        // The group found by its tag id should now be typed GROUP_TAG, since it holds picked
        // elements.
        assertEquals("GROUP_TAG", labels.getLabels().get(labels.findByTagId(tagId)).getType());
        assertTrue(activity.isFinishing());
        assertEquals(SwipeWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The overlay's groups with an empty one (tag id 1) at the first place. */
    private static void emptyGroup() {
        GridLabelList labels = new GridLabelList();
        // The stored group list is replaced with one GridLabel, so earlier tests' groups do not
        // leak in.
        labels.setLabels(new ArrayList<>(Arrays.asList(new GridLabel(0))));
        DataStoreUtil.putValue("GRID_LABEL_LIST", labels);
    }

    private ActivityController<SwipeOpenActivity> addToGroup(int tagId, int listType) {
        // The tag id, group name and list type go in as extras. A controller is returned instead
        // of the activity so callers can pause it, which triggers storing the picks.
        Intent intent = new Intent(app, SwipeOpenActivity.class).setFlags(281051136)
                .setAction(pkg + ".QUICK_ADD_TO_LABEL").putExtra("com.galtanex.TAG_ID", tagId)
                .putExtra("com.galtanex.TAG_NAME", "Work").putExtra("com.galtanex.LIST_TYPE", listType);
        return Robolectric.buildActivity(SwipeOpenActivity.class, intent).setup();
    }

    /** The list stays hidden until its data is in; then the query shows the matches. */
    private static void search(final SwipeOpenActivity activity, String query) throws Exception {
        // The test first waits for the list to be INVISIBLE, its loading state, so the query is
        // set only after the screen is ready to filter.
        waitFor(() -> list(activity).getVisibility() == View.INVISIBLE);
        ((SearchView) activity.findViewById(R.id.search)).setQuery(query, false);
        waitFor(() -> list(activity).getAdapter() != null);
    }

    /** Taps every listed row that is not an ad slot. */
    private static void pickAll(SwipeOpenActivity activity) {
        RecyclerView list = list(activity);
        AddToLabelAdapter adapter = (AddToLabelAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Ad slots are skipped, so only real entities are clicked. The list helper's
            // 2000-pixel layout keeps every row bound for these short lists.
            if (adapter.getItem(i).getType() != TypeEnum.AD) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    /** Without pro a group takes no more than its free space (9 in all). */
    @Test
    public void addToGroupStopsAtTheFreeSpaceWithoutPro() throws Exception {
        DataStoreUtil.putValue(app.getString(R.string.trial_expired), true);
        install("Notes");
        TestData.CONTACTS.add(new Object[]{1L, "Nora"});
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();
        // Eight elements are already stored in group 1, leaving one place of nine.
        for (int i = 1; i <= 8; i++) {
            DBUtil.insertUpdateTagElement(new TagElementEntity(0, 100 + i, TypeEnum.CONTACT, 1, i, "{}"));
        }
        emptyGroup();
        ActivityController<SwipeOpenActivity> controller = addToGroup(1, 0);
        final SwipeOpenActivity activity = controller.get();
        search(activity, "no");
        // Two matches are picked but only one place is free. The second pick should bring up the
        // limit dialog, whose message reports nine minus eight as one place left.
        pickAll(activity);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("At most 9 items in a group.\n1 free places left in this group. Go pro for more.", message.getText().toString());
        controller.pause();
        // Eight stored plus one accepted pick gives nine. The rejected pick is not stored.
        assertEquals(9, DBUtil.getTagElements(1).size());
    }

    /** Actions picked for a group are stored as its action elements. */
    @Test
    public void addActionsToGroup() throws Exception {
        emptyGroup();
        // The action list is loaded before the screen opens with list type 2, so the rows are
        // actions.
        EntityProviderUtil.getInstance(app).loadList(EntityProviderUtil.ACTION_LIST);
        ActivityController<SwipeOpenActivity> controller = addToGroup(1, 2);
        final SwipeOpenActivity activity = controller.get();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
        RecyclerView list = list(activity);
        ActionEntity action = (ActionEntity) ((AddToLabelAdapter) list.getAdapter()).getItem(0);
        // An action cannot be hidden, so a swipe leaves it in place.
        swipe(list, list.findViewHolderForAdapterPosition(0));
        // The row is still at position 0 after the swipe, so this click selects the same action
        // that was read above.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        controller.pause();
        List<TagElementEntity> stored = DBUtil.getTagElements(1);
        assertEquals(1, stored.size());
        assertEquals(TypeEnum.ACTION, stored.get(0).getType());
        // The stored default action only has to contain the action's string, not equal it.
        assertTrue(stored.get(0).getDefaultAction().contains(action.getAction()));

        // Deselecting the only stored action drops it, and the overlay restarts without it.
        ActivityController<SwipeOpenActivity> again = addToGroup(1, 2);
        waitFor(() -> list(again.get()).getAdapter() != null && list(again.get()).getAdapter().getItemCount() > 0);
        // The one action is already stored, so clicking its row in the new screen deselects it,
        // and pausing then leaves the group empty.
        list(again.get()).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(app).clearStartedServices();
        again.pause();
        assertTrue(DBUtil.getTagElements(1).isEmpty());
        assertEquals(SwipeWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** After a swipe hides the first match, a tick on the row that moved up picks what it shows. */
    @Test
    public void addToGroupAfterASwipePicksTheShownRow() throws Exception {
        fourMatches();
        emptyGroup();
        final SwipeOpenActivity activity = addToGroup(1, 0).get();
        search(activity, "no");
        RecyclerView list = list(activity);
        // The swipe hides the first match, and the rows below move up one place.
        swipe(list, list.findViewHolderForAdapterPosition(0));
        // The list is laid out again so position 0 is bound to the entity that moved up.
        list = list(activity);
        AddToLabelAdapter adapter = (AddToLabelAdapter) list.getAdapter();
        BaseEntity shown = adapter.getItem(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only that entity should be selected. A click that still used the hidden entity would
        // select the wrong one.
        assertEquals(Arrays.asList(shown), adapter.getSelectedGroup());
    }

    /** Help opens the tutorial, settings and hotspot config the settings screen; about/update shows a store button. */
    @Test
    public void otherQuickActionsGoWhereTheyBelong() throws Exception {
        // Help starts the tutorial with the HOW_TO_USE action and finishes at once.
        assertTrue(open(".QUICK_HELP").isFinishing());
        Intent help = next();
        assertEquals(TutorialActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(pkg + ".HOW_TO_USE", help.getAction());
        open(".QUICK_SETTING");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // Hotspot config is expected to open the same settings screen as the settings action.
        open(".QUICK_HOTSPOT_CONFIG");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // A stored update version makes about/update show a dialog. Its positive button should
        // open this app's own store page.
        DataStoreUtil.putValue("LAST_FOUND_UPDATE", "2.0");
        open(".QUICK_ABOUT_UPDATE");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, next().getDataString());
    }

    /** A picked scheme and dark mode are stored on apply, the service restarts and the screen takes them. */
    @Test
    public void themeApplyStoresItAndRestartsTheService() throws Exception {
        // The theme screen is opened with FLAG_ACTIVITY_NEW_TASK and kept as a controller instead
        // of using open().
        Intent intent = new Intent(app, SwipeOpenActivity.class).setAction(pkg + ".QUICK_THEME").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<SwipeOpenActivity> controller = Robolectric.buildActivity(SwipeOpenActivity.class, intent).setup();
        SwipeOpenActivity activity = controller.get();
        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.theme_list);
        // A 4000-pixel width gives the theme list room to bind its first holder before it is
        // clicked.
        themes.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, 4000, 200);
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((MaterialRadioButton) activity.findViewById(R.id.darkButton)).setChecked(true);
        // The queue is cleared so the service restart on apply is the only start checked.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.apply_button).performClick();

        // The first theme in the list is expected to be the brown_blue_grey scheme. That scheme
        // and the dark theme both go under their own keys.
        String scheme = app.getString(R.string.brown_blue_grey);
        assertEquals(scheme, DataStoreUtil.getValue(app.getString(R.string.color_scheme), ""));
        assertEquals(app.getString(R.string.dark_theme), DataStoreUtil.getValue(app.getString(R.string.select_theme), ""));
        assertEquals(SwipeWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After an idle, the screen's static scheme and theme fields should hold the applied
        // values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scheme, SwipeOpenActivity.currentColorScheme);
        assertFalse(SwipeOpenActivity.lightTheme);
    }

    private static List<String> sorted(List<String> names) {
        // The comparison works on a sorted copy, so the caller's list keeps the order the screen
        // showed, and comparisons that do not depend on order stay separate from those that do.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
