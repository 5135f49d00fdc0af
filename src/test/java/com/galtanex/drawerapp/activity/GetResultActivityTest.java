/*
 * Tests GetResultActivity. setUp takes a group id from the host and stores it, and then each test
 * runs the activity through pick. pick passes a picker flag and that group id, answers the picker
 * the activity launched, and requires the activity to finish. Tests then open the host's overlay
 * and act on a cell found by its label in the main drop list, or check which service or activity
 * was started next.
 */
package com.galtanex.drawerapp.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.adapter.DropZoneAdapter;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.view.OverlayHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shortcuts and widgets reach a group through GetResultActivity (started by the overlay's add
 * dialog) and show in the main grid; a widget cell opens WidgetActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GetResultActivityTest {
    private OverlayHost host;
    private int tagId;

    @Before
    public void setUp() {
        host = new OverlayHost();
        // Every pick writes into the group with this id.
        tagId = host.group(null);
        host.store();
    }

    /** Runs GetResultActivity as the overlay starts it, answering its picker with result. */
    private GetResultActivity pick(String kind, int resultCode, Intent result) {
        // kind names the picker to run, "SHORTCUT_RESULT" or "WIDGET_RESULT". TAG_ID points at the
        // group set up above.
        Intent start = new Intent(host.app, GetResultActivity.class).putExtra(kind, true).putExtra("TAG_ID", tagId)
                .putExtra("PACKAGE_NAME", OverlayHost.APP).putExtra("CLASS_NAME", OverlayHost.APP + ".NewShortcut");
        GetResultActivity activity = Robolectric.buildActivity(GetResultActivity.class, start).setup().get();
        // The activity must have started a picker for result during setup. That picker's intent is
        // answered with the given code and data, and a null result stands for a cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void aShortcutIsStoredInTheGroup() {
        // The stored shortcut wraps a SENDTO mail intent, so releasing its cell must start an
        // intent with that action.
        pick("SHORTCUT_RESULT", Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Write")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.c"))));
        host.open(true);

        host.release(host.cell(R.id.drop_list_main, "Write"));

        assertEquals(Intent.ACTION_SENDTO, host.nextStarted().getAction());
    }

    @Test
    public void aWidgetIsStoredInTheGroupAndOpens() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(OverlayHost.APP, OverlayHost.APP + ".Clock");
        info.label = "Clock";
        // Widget id 42 is bound to a provider labelled Clock, so the stored widget's cell carries
        // that label.
        shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(42, info);

        pick("WIDGET_RESULT", Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
        host.open(true);
        host.release(host.cell(R.id.drop_list_main, "Clock"));

        Intent widget = host.nextStarted();
        assertEquals(WidgetActivity.class.getName(), widget.getComponent().getClassName());
        // The widget id travels as an int extra keyed by the widget_id string. The default of -1
        // makes a missing extra fail.
        assertEquals(42, widget.getIntExtra(host.app.getString(R.string.widget_id), -1));
        WidgetActivity shown = Robolectric.buildActivity(WidgetActivity.class, widget).setup().get();
        assertNotNull(shown.findViewById(R.id.widgetBar));
    }

    @Test
    public void aCancelledPickerClosesAndRestartsTheOverlay() {
        // Both picker kinds, when cancelled, must start SwipeWindowService again.
        for (String kind : new String[]{"SHORTCUT_RESULT", "WIDGET_RESULT"}) {
            pick(kind, Activity.RESULT_CANCELED, null);
            assertEquals(SwipeWindowService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void aWidgetWithoutProviderClosesItsScreen() {
        // With no widget id in the intent, the screen finishes at once.
        WidgetActivity shown = Robolectric.buildActivity(WidgetActivity.class, new Intent(host.app, WidgetActivity.class)).setup().get();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aShortcutRunsAsAGroupsFirstElement() {
        pick("SHORTCUT_RESULT", Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Write")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.c"))));
        host.open(true);
        // The group's elements are read back from the database. Their first entity and first
        // element are passed to performPrimaryAction, which must start the stored intent.
        List<TagElementEntity> elements = DBUtil.getTagElements(tagId);

        // as a fling on a group runs its first element
        ((DropZoneAdapter) host.list(R.id.drop_list_main).getAdapter()).performPrimaryAction(Utils.getTagEntities(host.app, elements, 1).get(0), elements.get(0));
        assertEquals(Intent.ACTION_SENDTO, host.nextStarted().getAction());
    }
}
