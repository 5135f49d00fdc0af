/*
 * Robolectric tests that drive the overlay's main grid through an OverlayHost and check what users
 * would see or start. setUp stores four groups ("Pair" with the search action then the mail app,
 * "Solo" with mail, "Sound" with the audio action, and "Family" with a contact whose default
 * action dials a number) and then opens the overlay. Each test finds a cell by its title and acts
 * on it, either with synthetic touch events or by running an item of the cell's menu directly.
 * Results are read from the intents the host records through nextStarted, from the dialogs
 * ShadowDialog tracks, and from the rows DBUtil reads back. storedOrder and fillPair let tests
 * read and rewrite the stored element order of "Pair".
 */
package com.galtanex.drawerapp.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.GetResultActivity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.DropZoneItem;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.TestData;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.OverlayHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The groups of the main grid: the folder popup, the group menu and flings, through the overlay
 * as the service shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DropZoneAdapterTest {
    /**
     * Built fresh before each test, so intents and dialogs recorded by one test never reach
     * another.
     */
    private OverlayHost host;
    private AppEntity mail;
    private BaseEntity search;
    /**
     * Tag id of "Pair"; DBUtil looks up its rows by this id, and storedOrder lists them.
     */
    private int pair;
    /**
     * Tag id of "Family", whose single element is the contact with a dial default action.
     */
    private int family;

    /**
     * mail and search are read before the groups are made because they become group elements, and
     * the overlay is opened last so the grid is built after every group exists.
     */
    @Before
    public void setUp() {
        host = new OverlayHost();
        mail = DBUtil.getApp(OverlayHost.APP);
        search = ActionUtil.getInstance(host.app).getActionEntityByTag("SEARCH_BUTTON", false);
        pair = host.group("Pair", search, mail);
        host.group("Solo", mail);
        host.group("Sound", ActionUtil.getInstance(host.app).getActionEntityByTag(Context.AUDIO_SERVICE, false));
        // The contact rows get an entry with id 7 and name "Mum", matching the ContactEntity built
        // below, so lookups by that id find the same person.
        TestData.CONTACTS.add(new Object[]{7L, "Mum"});
        ContactEntity mum = new ContactEntity();
        mum.set_id(7);
        mum.setName("Mum");
        family = host.group("Family");
        // The stored default action dials 5551234; aContactCardShowsAndClearsTheDefaultAction
        // expects this number in the card header.
        host.element(family, mum, "{\"action\": \"action_dial\", \"action_item\": \"5551234\"}");
        host.open(true);
    }

    /**
     * Maps a cell's title to its view holder, which exposes the cell's folderContextMenu.
     */
    private DropZoneAdapter.DropMainViewHolder holder(String title) {
        RecyclerView list = host.list(R.id.drop_list_main);
        return (DropZoneAdapter.DropMainViewHolder) list.getChildViewHolder(host.cell(R.id.drop_list_main, title));
    }

    /** Picks an item of the menu a long press opens on the cell. */
    private void menu(String title, int item) {
        // performIdentifierAction runs the item's handler without showing the menu, and host.idle
        // lets any work it posts finish before the test checks results.
        holder(title).folderContextMenu.getMenu().performIdentifierAction(item, 0);
        host.idle();
    }

    /** Opens the folder of "Pair" and returns its list. */
    private RecyclerView openFolder() {
        // Releasing the "Pair" cell opens its folder popup, whose header view the adapter keeps in
        // the static currentPopupHeaderView; context_view inside it is the folder's list.
        host.release(host.cell(R.id.drop_list_main, "Pair"));
        host.idle();
        return (RecyclerView) DropZoneAdapter.currentPopupHeaderView.findViewById(R.id.context_view);
    }

    /**
     * All events of one gesture share the down time passed in, while each event time is the
     * current uptime; the meta state is 0.
     */
    private static void touch(View v, long down, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Names of Pair's elements in the order the database holds them; the 9 is passed through as it
     * stands.
     */
    private List<String> storedOrder() {
        return TestData.names(Utils.getTagEntities(host.app, DBUtil.getTagElements(pair), 9));
    }

    @Test
    public void aFolderItemLaunches() {
        RecyclerView folder = openFolder();
        // Row 1 is mail, because search was added to "Pair" first.
        View mailRow = folder.getChildAt(1);

        long down = SystemClock.uptimeMillis();
        touch(mailRow, down, MotionEvent.ACTION_DOWN, 5, 5);
        touch(mailRow, down, MotionEvent.ACTION_UP, 5, 5);

        // The expected component is the one the package manager reports as the app's launch
        // target.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(OverlayHost.APP);
        assertEquals(launch.getComponent(), host.nextStarted().getComponent());
    }

    @Test
    public void renamingAFolderIsStored() {
        openFolder();
        EditText title = (EditText) DropZoneAdapter.currentPopupHeaderView.findViewById(R.id.titleEdit);
        // Clicking starts editing; clearing focus afterwards commits the text, which is stored
        // trimmed as "Work".
        title.performClick();
        title.setText(" Work ");
        title.clearFocus();

        // Labels are kept under GRID_LABEL_LIST and found by the group's tag id.
        GridLabelList stored = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
        assertEquals("Work", stored.getLabels().get(stored.findByTagId(pair)).getLabel());
        host.idle();
        // After the grid settles, the cell is looked up by its new title.
        host.cell(R.id.drop_list_main, "Work");
    }

    @Test
    public void sortingAGroupStoresTheOrder() {
        // Read before sorting: search is first as inserted, which the first assertion below
        // confirms.
        String first = storedOrder().get(0);
        menu("Pair", R.id.sort);

        List<String> order = storedOrder();
        assertEquals(search.getName(), first);
        // After sorting, the first two stored names are in case-insensitive order.
        assertTrue(order.get(0).compareToIgnoreCase(order.get(1)) <= 0);
    }

    @Test
    public void deletingAGroupCanBeUndone() {
        // Delete removes both elements of "Pair" from the database at once.
        menu("Pair", R.id.delete);
        assertEquals(0, DBUtil.getTagElements(pair).size());

        // The snackbar's action restores both rows, and the cell reappears under the same title.
        host.overlay.findViewById(R.id.snackbar_action).performClick();
        host.idle();

        assertEquals(2, DBUtil.getTagElements(pair).size());
        host.cell(R.id.drop_list_main, "Pair");
    }

    /** A vertical fling on the cell, delivered to the overlay's window at the cell's place, as a finger's is. */
    private void fling(View cell, int from, int to) {
        // Coordinates are the cell's screen position plus offsets, e.g. a cell at (40, 300) with
        // from 5 and to 90 gives a down at (60, 305), a move at (60, 347) and an up at (60, 390);
        // idleFor(500) lets delayed gesture handling run.
        int[] xy = new int[2];
        cell.getLocationOnScreen(xy);
        long down = SystemClock.uptimeMillis();
        touch(host.overlay, down, MotionEvent.ACTION_DOWN, xy[0] + 20, xy[1] + from);
        touch(host.overlay, down, MotionEvent.ACTION_MOVE, xy[0] + 20, xy[1] + (from + to) / 2);
        touch(host.overlay, down, MotionEvent.ACTION_UP, xy[0] + 20, xy[1] + to);
        host.idleFor(500);
    }

    @Test
    public void flingingOnAGroupRunsItsFirstOrSecondElementWhilePro() {
        // A downward fling runs the first element (search, started with the QUICK_SEARCH action),
        // and the upward one runs the second (mail).
        fling(host.cell(R.id.drop_list_main, "Pair"), 5, 90);
        assertEquals("com.galtanex.drawerapp.QUICK_SEARCH", host.nextStarted().getAction());
        fling(host.cell(R.id.drop_list_main, "Pair"), 90, 5);
        assertEquals(OverlayHost.APP, host.nextStarted().getComponent().getPackageName());

        // trial over and the free gestures of the day used up
        DataStoreUtil.putValue(host.app.getString(R.string.trial_expired), true);
        // The current day is counted as milliseconds divided by 86,400,000; for example,
        // 172,800,000 ms gives day 2. The same day with a count of 20 marks the day's free
        // gestures as used.
        DataStoreUtil.putValue("GESTURE_USAGE_DAY", System.currentTimeMillis() / (24L * 60 * 60 * 1000));
        DataStoreUtil.putValue("GESTURE_USAGE_COUNT", 20);
        fling(host.cell(R.id.drop_list_main, "Pair"), 5, 90);
        // Nothing is started; a dialog is shown instead.
        assertNull(host.nextStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The group menu's Add, then the option at this index of the add dialog. */
    private void add(int option) {
        while (host.nextStarted() != null) ;
        // Intents left from earlier steps were drained first, so the next nextStarted call returns
        // only what this add starts.
        menu("Pair", R.id.add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list row at this index, passing the index as both position and id.
        dialog.getListView().performItemClick(null, option, option);
        host.idle();
    }

    @Test
    public void theAddDialogLeadsToEachKindOfElement() {
        // A fake activity answering ACTION_CREATE_SHORTCUT gives the shortcut option one creator
        // to list.
        ComponentName creator = new ComponentName(OverlayHost.APP, OverlayHost.APP + ".NewShortcut");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(creator);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(creator, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));

        // Option 0 opens the app picker for this group, with list type 0.
        add(0);
        Intent apps = host.nextStarted();
        assertEquals("com.galtanex.drawerapp.QUICK_ADD_TO_LABEL", apps.getAction());
        assertEquals(pair, apps.getIntExtra("com.galtanex.TAG_ID", -1));
        assertEquals(0, apps.getIntExtra("com.galtanex.LIST_TYPE", -1));

        // Option 1 opens a second list of shortcut creators; picking row 0 chooses the fake
        // creator, whose class and the group's tag id go to GetResultActivity.
        add(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shortcut = host.nextStarted();
        assertEquals(GetResultActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(shortcut.getBooleanExtra("SHORTCUT_RESULT", false));
        assertEquals(creator.getClassName(), shortcut.getStringExtra("CLASS_NAME"));
        assertEquals(pair, shortcut.getIntExtra("TAG_ID", -1));

        // Option 4 asks GetResultActivity for a widget for this group.
        add(4);
        Intent widget = host.nextStarted();
        assertEquals(GetResultActivity.class.getName(), widget.getComponent().getClassName());
        assertTrue(widget.getBooleanExtra("WIDGET_RESULT", false));
        assertEquals(pair, widget.getIntExtra("TAG_ID", -1));
    }

    /** Touches the middle of a folder row, through the folder list. */
    private static void touchRow(RecyclerView folder, int row, long down, int action, int dx) {
        // Coordinates are in the folder list's own space: the row's centre, moved dx to the right.
        View v = folder.getChildAt(row);
        touch(folder, down, action, v.getLeft() + v.getWidth() / 2 + dx, v.getTop() + v.getHeight() / 2);
    }

    @Test
    public void deletingAFolderItemCanBeUndone() {
        RecyclerView folder = openFolder();
        long down = SystemClock.uptimeMillis();
        touchRow(folder, 0, down, MotionEvent.ACTION_DOWN, 0);
        // Holding for 1000 ms makes the touch a long press, which prepares the adapter's item
        // menu; its delete then removes row 0 (search).
        host.idleFor(1000);
        ((FolderContentAdapter) folder.getAdapter()).menu.getMenu().performIdentifierAction(R.id.delete, 0);
        host.idle();
        // Only mail remains stored.
        assertEquals(1, DBUtil.getTagElements(pair).size());

        host.overlay.findViewById(R.id.snackbar_action).performClick();
        host.idle();

        assertEquals(2, DBUtil.getTagElements(pair).size());
        // The undo restores both the stored row and the folder list's item count.
        assertEquals(2, folder.getAdapter().getItemCount());
    }

    @Test
    public void draggingAFolderItemStoresTheOrder() {
        assertEquals(search.getName(), storedOrder().get(0));
        RecyclerView folder = openFolder();
        // The horizontal distance between the first two rows, since the folder lays its rows side
        // by side.
        int step = folder.getChildAt(1).getLeft() - folder.getChildAt(0).getLeft();
        long down = SystemClock.uptimeMillis();
        touchRow(folder, 0, down, MotionEvent.ACTION_DOWN, 0);
        host.idleFor(1000);
        // The finger moves from half a step to one and a half steps in quarter steps; with a step
        // of 100 that is dx 50, 75, 100, 125 and 150, idling after each so the drag can react.
        for (int dx = step / 2; dx <= step * 3 / 2; dx += step / 4) {
            touchRow(folder, 0, down, MotionEvent.ACTION_MOVE, dx);
            host.idle();
        }
        touchRow(folder, 0, down, MotionEvent.ACTION_UP, step * 3 / 2);
        host.idle();

        // Dropping search past mail puts mail first in the stored order.
        assertEquals(mail.getName(), storedOrder().get(0));
    }

    @Test
    public void theGroupMenuOpensInfoAndSettings() {
        // App info opens the system details page for the app's package.
        menu("Mail", R.id.app_info);
        Intent info = host.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + OverlayHost.APP, info.getDataString());

        // The "Sound" group's cell is titled with the audio action's name, so the cell is found by
        // that name.
        String sound = ActionUtil.getInstance(host.app).getActionEntityByTag(Context.AUDIO_SERVICE, true).getName();
        menu(sound, R.id.open_settings);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, host.nextStarted().getAction());
    }

    @Test
    public void aContactCardShowsAndClearsTheDefaultAction() {
        // The "Family" cell is titled after its only element, the contact.
        menu("Mum", R.id.set_default_action);
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView header = (TextView) card.findViewById(R.id.default_value);
        // The header shows the number from the stored dial action.
        assertEquals("5551234", header.getText().toString());

        // The positive button clears the default, which is stored as DEFAULT in both fields.
        card.findViewById(R.id.positive_button).performClick();
        host.idle();
        assertFalse(card.isShowing());
        assertEquals("{\"action\": \"DEFAULT\", \"action_item\": \"DEFAULT\"}", DBUtil.getTagElements(family).get(0).getDefaultAction());

        // without a default action, the contact opens its card
        host.release(host.cell(R.id.drop_list_main, "Mum"));
        // Releasing the cell now opens a new dialog, not the dismissed card.
        assertNotSame(card, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Gives "Pair" these elements in this order, after a deleted first one if asked, and shows the grid again. */
    private void fillPair(boolean afterADelete, BaseEntity... elements) {
        // Empties "Pair" first. When afterADelete is set, mail is stored ahead of the given
        // elements and its row is deleted afterwards, so the remaining rows follow a deleted one.
        DBUtil.deleteTag(pair);
        if (afterADelete) {
            DBUtil.insertUpdateTagElement(mail, pair);
        }
        for (BaseEntity e : elements) {
            DBUtil.insertUpdateTagElement(e, pair);
        }
        if (afterADelete) {
            DBUtil.deleteTagElement(DBUtil.getTagElements(pair).get(0).getId());
        }
        // Each grid item reloads its elements and the adapter redraws, so the grid shows the
        // rewritten rows.
        for (DropZoneItem item : grid().mItems) {
            item.updateTagElements();
        }
        grid().notifyDataSetChanged();
        host.idle();
    }

    private DropZoneAdapter grid() {
        return (DropZoneAdapter) host.list(R.id.drop_list_main).getAdapter();
    }

    @Test
    public void sortingAGroupOfThreeStoresTheOrder() {
        // The expected order is the three names sorted by EntityNameComparator with a null
        // argument.
        List<BaseEntity> abc = new ArrayList<>(Arrays.asList(search, mail,
                ActionUtil.getInstance(host.app).getActionEntityByTag(Context.AUDIO_SERVICE, false)));
        Collections.sort(abc, new EntityNameComparator(null));

        // Stored in reverse order, then sorted; the second round shuffles them after a deleted
        // row.
        fillPair(false, abc.get(2), abc.get(1), abc.get(0));
        menu("Pair", R.id.sort);
        assertEquals(TestData.names(abc), storedOrder());

        fillPair(true, abc.get(0), abc.get(2), abc.get(1));
        menu("Pair", R.id.sort);
        assertEquals(TestData.names(abc), storedOrder());
    }

    @Test
    public void draggingAFolderItemStoresTheOrderAfterADelete() {
        // Reruns the drag test with the same order (search, mail) but after a deleted row.
        fillPair(true, search, mail);
        draggingAFolderItemStoresTheOrder();
    }

    @Test
    public void aFolderItemBelowADeletedOneLaunches() {
        // Long press then release prepares the item menu; the delete then removes search from row
        // 0.
        RecyclerView folder = openFolder();
        long down = SystemClock.uptimeMillis();
        touchRow(folder, 0, down, MotionEvent.ACTION_DOWN, 0);
        host.idleFor(1000);
        touchRow(folder, 0, down, MotionEvent.ACTION_UP, 0);
        ((FolderContentAdapter) folder.getAdapter()).menu.getMenu().performIdentifierAction(R.id.delete, 0);
        host.idleFor(1000);

        // Adapter position 0 now holds mail, and a tap on it launches mail's package.
        View mailRow = folder.findViewHolderForAdapterPosition(0).itemView;
        down = SystemClock.uptimeMillis();
        touch(mailRow, down, MotionEvent.ACTION_DOWN, 5, 5);
        touch(mailRow, down, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(OverlayHost.APP, host.nextStarted().getComponent().getPackageName());
    }

    /** Mum with her number, as the contacts give her. */
    private static ContactEntity mumWithHerNumber() {
        // Same id and name as setUp's contact, with the number 5551234; the 2 is passed as it
        // stands.
        ContactEntity mum = new ContactEntity();
        mum.set_id(7);
        mum.setName("Mum");
        mum.setContactNumbers(Arrays.asList(new ContactNumber("5551234", 2)));
        return mum;
    }

    @Test
    public void aContactWithoutAStoredDefaultOpensItsCard() {
        TagElementEntity element = DBUtil.getTagElements(family).get(0);
        // Only the object read back is changed; the call below receives that object, not a stored
        // value.
        element.setDefaultAction("");

        // as a tap or fling on the contact's cell runs it
        grid().performPrimaryAction(mumWithHerNumber(), element);
        host.idle();
        // With an empty default action, a dialog opens and is showing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The rows of the card that showPopup opens. */
    private RecyclerView card(BaseEntity entity, TagElementEntity element, boolean isDefault) {
        // The third argument is null; the card is the latest dialog, and its rows are in
        // context_view.
        grid().showPopup(entity, element, null, isDefault);
        host.idle();
        return (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.context_view);
    }

    @Test
    public void leavingTheDefaultModeFreesTheDefaultActionsButton() {
        // In default mode the dial button of the first row starts disabled.
        RecyclerView rows = card(mumWithHerNumber(), DBUtil.getTagElements(family).get(0), true);
        View dial = rows.getChildAt(0).findViewById(R.id.dial);
        assertFalse(dial.isEnabled());

        ((ContactContextAdapter) rows.getAdapter()).setConfigureDefaultEnabled(false);
        // Leaving default mode enables the same button without rebuilding the row.
        assertTrue(dial.isEnabled());
    }

    @Test
    public void anAppCardAddsAHomeShortcutWhateverTheIcon() {
        // Both layers of an AdaptiveIconDrawable are one 108 by 108 GradientDrawable, set as the
        // app's icon.
        GradientDrawable layer = new GradientDrawable();
        layer.setSize(108, 108);
        shadowOf(host.app.getPackageManager()).setApplicationIcon(OverlayHost.APP, new AdaptiveIconDrawable(layer, layer));

        // Element 1 of "Pair" is mail; clicking the icon in row 1 of its card sends the shortcut
        // broadcast.
        card(mail, DBUtil.getTagElements(pair).get(1), false).getChildAt(1).findViewById(R.id.icon).performClick();
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // The last broadcast must be the launcher's install-shortcut intent and carry an icon.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}
