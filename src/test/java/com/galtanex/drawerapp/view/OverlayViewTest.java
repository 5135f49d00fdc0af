/*
 * Robolectric tests of the overlay's drop zones. Each test stores groups, elements or fixed cells
 * through OverlayHost, opens the overlay, and then releases or hovers over a cell found by its
 * title. It then checks what followed: the next started intent, a shown folder or dialog, a
 * changed ringer mode or a performed global action. A fresh host is built before every test, so no
 * test sees another's stored groups.
 */
package com.galtanex.drawerapp.view;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.DropZoneAdapter;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class OverlayViewTest {
    private OverlayHost host;
    private AppEntity app;
    private BaseEntity search;

    @Before
    public void setUp() {
        host = new OverlayHost();
        // The stored app is the one installed under OverlayHost.APP; the tests expect its cell
        // title to be "Mail".
        app = DBUtil.getApp(OverlayHost.APP);
        // The search action entity serves both as a group element and as the source of its own
        // cell title.
        search = ActionUtil.getInstance(host.app).getActionEntityByTag("SEARCH_BUTTON", false);
    }

    @Test
    public void mainGridShowsTheStoredGroups() {
        host.group("Solo", app);
        host.group("Pair", app, search);
        host.group(null);
        host.open(true);

        // a single element shows its own name, a folder its title, an empty slot nothing
        assertEquals(Arrays.asList("Mail", "Pair", ""), host.titles(R.id.drop_list_main).subList(0, 3));
    }

    @Test
    public void releasingOverAnAppLaunchesIt() {
        host.group("Solo", app);
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, "Mail"));

        // Only the component is compared: the started intent must target what the package manager
        // would launch for that package.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(OverlayHost.APP);
        assertEquals(launch.getComponent(), host.nextStarted().getComponent());
    }

    @Test
    public void hoveringOverAnActionRunsIt() {
        host.group("Solo", search);
        host.open(true);
        View cell = host.cell(R.id.drop_list_main, search.getName());
        int[] xy = new int[2];
        cell.getLocationOnScreen(xy);
        long down = SystemClock.uptimeMillis();
        // Two moves at the cell's centre followed by 1500 ms of scheduled work must start the
        // search exactly once; the null from the second nextStarted shows the hover did not fire
        // twice.
        for (int i = 0; i < 2; i++) {
            host.overlay.hotspotMovement(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    xy[0] + cell.getWidth() / 2, xy[1] + cell.getHeight() / 2, 0));
        }
        host.idleFor(1500);

        assertEquals("com.galtanex.drawerapp.QUICK_SEARCH", host.nextStarted().getAction());
        assertNull(host.nextStarted());
    }

    /** Mum, as the contacts give her. */
    private static ContactEntity mum() {
        // The contact row with id 7 is registered before the entity is built, so a contact lookup
        // by that id finds "Mum".
        TestData.CONTACTS.add(new Object[]{7L, "Mum"});
        ContactEntity mum = new ContactEntity();
        mum.set_id(7);
        mum.setName("Mum");
        return mum;
    }

    @Test
    public void releasingOverAContactRunsItsDefaultAction() {
        ContactEntity mum = mum();
        int tagId = host.group("Solo");
        // The element's JSON sets a dial action with the number 5551234; releasing over the cell
        // must turn it into ACTION_CALL with the data tel:5551234.
        host.element(tagId, mum, "{\"action\": \"action_dial\", \"action_item\": \"5551234\"}");
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, "Mum"));

        Intent call = host.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234"), call.getData());
    }

    @Test
    public void aContactWhoseDefaultActionLacksItsKeysStillShowsInTheGridAndItsFolder() {
        ContactEntity mum = mum();
        // "{}" has neither the action nor the action_item key, yet the contact must still appear
        // as a solo cell and inside the Pair folder.
        host.element(host.group("Solo"), mum, "{}");
        int pair = host.group("Pair", app);
        host.element(pair, mum, "{}");
        host.open(true);

        assertEquals(Arrays.asList("Mum", "Pair"), host.titles(R.id.drop_list_main).subList(0, 2));
        host.release(host.cell(R.id.drop_list_main, "Pair"));
        android.support.v7.widget.RecyclerView folder = (android.support.v7.widget.RecyclerView)
                DropZoneAdapter.currentPopupHeaderView.findViewById(R.id.context_view);
        // The folder lays out two children, the app and the contact, so the contact with empty
        // JSON is not dropped there either.
        assertEquals(2, folder.getChildCount());
    }

    @Test
    public void releasingOverAGroupOpensItsFolder() {
        host.group("Pair", app, search);
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, "Pair"));

        View folder = DropZoneAdapter.currentPopupHeaderView;
        assertTrue(folder.isAttachedToWindow());
        // The folder's adapter holds the group's two elements, app and search.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) folder.findViewById(R.id.context_view)).getAdapter().getItemCount());
    }

    @Test
    public void releasingOverAnEmptySlotOffersTheAddDialog() {
        host.group(null);
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, ""));

        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing());
        // The add dialog lists five choices.
        assertEquals(5, add.getListView().getCount());
    }

    @Test
    public void releasingOverTheSearchCellOpensSearch() {
        // A fixed search cell is titled with R.string.title_search, not with the entity's name as
        // in the hover test.
        host.fixed("SEARCH_BUTTON");
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, host.app.getString(R.string.title_search)));

        assertEquals("com.galtanex.drawerapp.QUICK_SEARCH", host.nextStarted().getAction());
    }

    @Test
    public void theGearOpensTheSettingsFromTheService() {
        host.open(true);

        host.overlay.findViewById(R.id.open_settings).performClick();

        // Opening the settings must close the overlay and start SettingActivity.
        assertTrue(host.closed);
        assertEquals(SettingActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aToggleChangesItsSetting() {
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts at normal so that a single release moves it to vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        host.open(false);
        // The toggle's name is read before the release, because the lookup after the change can
        // return a different name.
        String ringer = ActionUtil.getInstance(host.app).getActionEntityByTag(Context.AUDIO_SERVICE, true).getName();

        host.release(host.cell(R.id.drop_list_main, ringer));

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // a toggle applied in place keeps the switcher open (ToggleAdapter closes it only when
        // startAction opened a screen) and its cell shows the new state
        assertFalse(host.closed);
        host.cell(R.id.drop_list_main, ActionUtil.getInstance(host.app).getActionEntityByTag(Context.AUDIO_SERVICE, true).getName());
    }

    @Test
    public void aQuickActionRunsItsGlobalAction() {
        // Accessibility is switched on and HelperService is listed as enabled before the service
        // is created, so the quick action can reach it.
        Settings.Secure.putInt(host.app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.galtanex.drawerapp/com.galtanex.drawerapp.services.HelperService");
        HelperService helper = Robolectric.buildService(HelperService.class).create().get();
        host.open(false);

        host.release(host.cell(R.id.drop_list_quick_action, host.app.getString(R.string.label_back)));

        // Exactly one global action, Back, must reach the helper service.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(helper).getGlobalActionsPerformed());
    }

    @Test
    public void theSettingsRowOpensItsScreen() {
        host.open(false);

        host.release(host.cell(R.id.drop_list_settings, host.app.getString(R.string.title_settings)));

        // The settings row starts the QUICK_SETTING action rather than SettingActivity, unlike the
        // gear button.
        assertEquals("com.galtanex.drawerapp.QUICK_SETTING", host.nextStarted().getAction());
    }
}
