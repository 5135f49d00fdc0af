/*
 * Robolectric tests of DataSource against the SQLite file named by DatabaseHelper.DATABASE_NAME.
 * The first test opens and clears the database, then writes apps, history, tag elements and
 * exclusions and reads them back through the getters. The second writes a version 1 file by hand
 * and checks that opening it through DataSource leaves working tag-element and exclusion tables.
 * Each test calls openDB before any read or write.
 */
package com.galtanex.drawerapp.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.galtanex.drawerapp.database.entity.AppDO;
import com.galtanex.drawerapp.database.entity.ExcludeDO;
import com.galtanex.drawerapp.database.entity.HistoryDO;
import com.galtanex.drawerapp.database.entity.TagElementDO;
import com.galtanex.drawerapp.entity.TypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * Apps, history, tag elements and exclusions are written to stats_info.db and read back; each
     * update hands back the row it changed (each table holds an earlier row first).
     */
    @Test
    public void rowsAreWrittenAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        DataSource dataSource = new DataSource(app);
        dataSource.openDB();
        // Clearing means the counts below (two history rows, two exclusions) see only rows written
        // here.
        dataSource.clearDB();
        assertTrue(app.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());

        dataSource.insertApp(app("Maps", "com.example.maps"));
        AppDO notes = app("Notes", "com.example.notes");
        long appId = dataSource.insertApp(notes).getId();
        // The version is changed only on the object; the update stores it, and the read by package
        // name returns "2.0".
        notes.setVersion("2.0");
        assertEquals(appId, dataSource.updateApp(notes).getId());
        assertEquals("2.0", dataSource.getApp("com.example.notes").getVersion());
        // One toggle from the AppDO's initial state leaves the app marked as favourite.
        assertEquals(appId, dataSource.toggleFavorite(notes).getId());
        assertTrue(dataSource.getApp("com.example.notes").isFavorite());

        dataSource.insertHistory(history(9, TypeEnum.CONTACT));
        HistoryDO history = history(appId, TypeEnum.APP);
        long historyId = dataSource.insertHistory(history).getId();
        history.setUsageCount(4);
        assertEquals(historyId, dataSource.updateHistory(history).getId());
        // The row read back by id carries the new count, 4.
        assertEquals(4, dataSource.getHistoryDO(historyId).getUsageCount());
        assertEquals(2, dataSource.getHistoryList().size());

        dataSource.insertTagElement(new TagElementDO(9, TypeEnum.CONTACT, 1, 0, "{}"));
        // Constructor arguments are data id, type, tag id and order id, then the default action:
        // this row has tag 2 and order 3.
        long elementId = dataSource.insertTagElement(new TagElementDO(appId, TypeEnum.APP, 2, 3, "{}"));
        TagElementDO element = dataSource.getTagElementDO(elementId);
        assertEquals(3, element.getOrderId());
        element.setDefaultAction("{\"action\": \"x\"}");
        assertEquals(elementId, dataSource.updateTagElement(element).getId());
        // getTagElementDOList(2) returns only the tag-2 row, so index 0 is the updated element.
        assertEquals("{\"action\": \"x\"}", dataSource.getTagElementDOList(2).get(0).getDefaultAction());

        // The 0 passed as id is replaced by the stored id on insert.
        dataSource.insertExcludeItem(new ExcludeDO(0, 9, TypeEnum.CONTACT, false, false));
        ExcludeDO excluded = dataSource.insertExcludeItem(new ExcludeDO(0, appId, TypeEnum.APP, true, false));
        excluded.setExcludeFromSearch(true);
        assertEquals(excluded.getId(), dataSource.updateExcludeItem(excluded).getId());
        assertEquals(2, dataSource.getAllExcludeItems().size());
    }

    /** A version 1 database (apps and history only) is brought up to the current tables. */
    @Test
    public void versionOneDatabaseIsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet, and openOrCreateDatabase needs its parent in
        // place.
        app.getDatabasePath(DatabaseHelper.DATABASE_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        old.execSQL(DatabaseHelper.CREATE_TABLE_APP);
        // The history table with its version 1 columns, written inline.
        old.execSQL("CREATE TABLE history_stats(_id INTEGER PRIMARY KEY AUTOINCREMENT, data_id INTEGER, data_type TEXT, last_used TEXT, usage_count INTEGER)");
        // Version 1 makes the helper upgrade the file when DataSource opens it.
        old.setVersion(1);
        old.close();

        DataSource dataSource = new DataSource(app);
        dataSource.openDB();
        long elementId = dataSource.insertTagElement(new TagElementDO(9, TypeEnum.CONTACT, 1, 0, "{}"));
        // Tag id 1 read back shows the tag-element table exists after the upgrade.
        assertEquals(1, dataSource.getTagElementDO(elementId).getTagId());
        // Id 1 means the exclusion table started empty.
        assertEquals(1, dataSource.insertExcludeItem(new ExcludeDO(0, 9, TypeEnum.CONTACT, true, false)).getId());
    }

    /**
     * An app row with version "1.0", so the update test can change it to "2.0".
     */
    private static AppDO app(String name, String packageName) {
        AppDO app = new AppDO();
        app.setName(name);
        app.setPackageName(packageName);
        app.setVersion("1.0");
        return app;
    }

    /**
     * A history row used now, with a usage count of 1.
     */
    private static HistoryDO history(long dataId, TypeEnum type) {
        HistoryDO history = new HistoryDO();
        history.setDataId(dataId);
        history.setType(type);
        history.setLastUsed(new Date());
        history.setUsageCount(1);
        return history;
    }
}
