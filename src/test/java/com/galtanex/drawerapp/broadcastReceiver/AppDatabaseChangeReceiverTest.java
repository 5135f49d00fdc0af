package com.galtanex.drawerapp.broadcastReceiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseChangeReceiverTest {

    private static final String PKG = "com.example.notes";

    /** The system's package broadcasts reach the manifest receiver, which keeps the app cache in step. */
    @Test
    public void installAndRemovalKeepTheAppListInSync() {
        Application app = TestData.start();
        TestData.installApp(PKG, "Notes");
        broadcast(app, Intent.ACTION_PACKAGE_ADDED);

        assertNotNull(DBUtil.getApp(PKG));
        assertTrue(TestData.names(EntityProviderUtil.apps).contains("Notes"));

        // the app is placed in a group and used, then uninstalled
        DBUtil.insertUpdateTagElement(DBUtil.getApp(PKG), 3);
        DBUtil.insertUpdateHistory(DBUtil.getApp(PKG));
        shadowOf(app.getPackageManager()).removePackage(PKG);
        broadcast(app, Intent.ACTION_PACKAGE_REMOVED);

        assertNull(DBUtil.getApp(PKG));
        assertFalse(TestData.names(EntityProviderUtil.apps).contains("Notes"));
        assertTrue(DBUtil.getTagElements(3).isEmpty());
        assertNull(DBUtil.getRecentHistoryDOList());
    }

    /**
     * Robolectric registers manifest receivers by action only and so drops intents with data; the
     * receiver it registered for the action is handed the intent directly.
     */
    private static void broadcast(Application app, String action) {
        Intent intent = new Intent(action, Uri.parse("package:" + PKG));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof AppDatabaseChangeReceiver);
        receivers.get(0).onReceive(app, intent);
        TestData.settle();
    }
}
