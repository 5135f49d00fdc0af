/*
 * Keeps one SQLiteDatabase handle from DatabaseHelper and maps rows of four tables (app_stats,
 * history_stats, tag_content, exclude_content) to and from entity objects. openDB must run before
 * any other call, and closeDB releases the handle until openDB runs again. Most insert and update
 * methods write through ContentValues and then re-read the row by id or key, so callers get what
 * was actually stored. Every read maps cursor rows through a private setX helper, and list readers
 * return null rather than an empty list when nothing matches. getHistoryList() consults
 * exclude_content to drop excluded data ids, and tag_content keeps a per-tag order_id sequence
 * that the shift methods move.
 */
package com.galtanex.drawerapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtanex.drawerapp.database.entity.AppDO;
import com.galtanex.drawerapp.database.entity.ExcludeDO;
import com.galtanex.drawerapp.database.entity.HistoryDO;
import com.galtanex.drawerapp.database.entity.TagElementDO;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DataSource {


    /**
     * Shared by every method; it stays null until openDB, and after closeDB it still holds the
     * closed handle, which the isOpen check in openDB replaces.
     */
    SQLiteDatabase db;
    DatabaseHelper dbHelper;

    /**
     * Only builds the helper; db stays null here, so calling any other method before openDB throws
     * NullPointerException.
     */
    public DataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Can be called repeatedly: an open handle is reused, and a null or closed one is fetched
     * again from the helper.
     */
    public void openDB() {
        if (db == null || !db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Needs a prior openDB, since db is otherwise null; after closing, queries need openDB again.
     */
    public void closeDB() {
        db.close();
    }

    /**
     * Empties the four tables but keeps their schema; an exception from any delete is caught and
     * dropped, so a failure part way leaves earlier tables emptied and later ones as they were.
     */
    public void clearDB() {
        try {
            db.delete("app_stats",
                    null, null);
            db.delete("tag_content", null, null);
            db.delete("history_stats", null, null);
            db.delete("exclude_content", null, null);

        } catch (Exception ex) {

        }
    }
    /**
     * Only history rows go; app, tag and exclude rows stay as they are.
     */
    public void clearHistoryTable(){
        db.delete("history_stats", null, null);

    }

    // AppDO
    public AppDO insertApp(AppDO ado) {
        // A new row always starts non-favorite whatever ado holds, and the result is re-read by
        // the row id from insert, so it carries the generated _id; if insert fails it returns -1
        // and getApp(-1) yields null.
        ContentValues values = new ContentValues();
        values.put("name", ado.getName());
        values.put("package_name", ado.getPackageName());
        values.put("version", ado.getVersion());
        values.put("favorite", false);
        long insertId = db.insert("app_stats", null,
                values);

        return getApp(insertId);
    }

    /**
     * Matches by package name, not by _id, so every row with that package name is removed;
     * history, tag and exclude rows for the app are left in place.
     */
    public void delete(AppDO ado) {
        db.delete("app_stats",
                "package_name=?",
                new String[]{String.valueOf(ado.getPackageName())});

    }


    /**
     * Returns null when no row has this _id; otherwise maps the single row found.
     */
    public AppDO getApp(long id) {
        Cursor cursor = db.query("app_stats",
                new String[]{"_id", "name", "package_name", "version", "favorite"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            AppDO result = setApp(cursor);
            cursor.close();
            return result;
        }


    }

    /**
     * Builds the placeholder list for an IN clause: len 3 gives "?" then ",?" twice, "?,?,?",
     * which is exactly len*2-1 = 5 characters, the capacity given to the builder. Zero or a
     * negative len throws RuntimeException.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
    /**
     * Each id string is bound to one placeholder, so ids must be non-empty or makePlaceholders
     * throws. Rows come back in SQLite's order, not the order of ids, unknown ids are simply
     * absent, and null is returned when none match.
     */
    public List<AppDO> getAppList(String[] ids) {
        String id_list_query = makePlaceholders(ids.length);
        String query = "SELECT _id, name, package_name, version, favorite FROM app_stats WHERE _id IN ("
                + id_list_query + ")";
        Cursor cursor = db.rawQuery(query, ids);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<AppDO> result = new ArrayList<AppDO>();
            while (!cursor.isAfterLast()) {

                result.add(setApp(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        }
    }
    /**
     * Same as the id lookup but keyed on package name; if several rows share it, the first row the
     * cursor yields is returned.
     */
    public AppDO getApp(String packageName) {
        Cursor cursor = db.query("app_stats",
                new String[]{"_id", "name", "package_name", "version", "favorite"}, "package_name=?",
                new String[]{packageName}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            AppDO result = setApp(cursor);
            cursor.close();
            return result;
        }


    }

    /**
     * Returns null, not an empty list, when app_stats has no rows, so callers must check for null.
     */
    public List<AppDO> getAppLists() {
        Cursor cursor = db.query("app_stats",
                new String[]{"_id", "name", "package_name", "version", "favorite"}, null,
                null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<AppDO> result = new ArrayList<AppDO>();
            while (!cursor.isAfterLast()) {

                result.add(setApp(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }
    }
    /**
     * Favorites were written from a boolean, so the bound value 1 selects the rows marked true;
     * null when there are none.
     */
    public List<AppDO> getFavoriteAppLists() {
        Cursor cursor = db.query("app_stats",
                new String[]{"_id", "name", "package_name", "version", "favorite"},
                "favorite=?",
                new String[]{String.valueOf(1)}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<AppDO> result = new ArrayList<AppDO>();
            while (!cursor.isAfterLast()) {

                result.add(setApp(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }
    }

    /**
     * The new value is the negation of appDO.isFavorite(), not of the stored flag, so the caller's
     * object must be current; the row is re-read by package name so the returned object shows the
     * stored state.
     */
    public AppDO toggleFavorite(AppDO appDO) {

        ContentValues values = new ContentValues();
        values.put("favorite", !appDO.isFavorite());
        db.update("app_stats", values, "package_name=?",
            new String[]{appDO.getPackageName()});

        return getApp(appDO.getPackageName());
    }

    /**
     * Matches on package name, so writing package_name only sets it to the same value and the
     * row's _id never changes; returns the re-read row, or null if no row had that package.
     */
    public AppDO updateApp(AppDO ado) {
        ContentValues values = new ContentValues();
        values.put("name", ado.getName());
        values.put("package_name", ado.getPackageName());
        values.put("version", ado.getVersion());
        values.put("favorite", ado.isFavorite());
        db.update("app_stats", values, "package_name=?",
                new String[]{ado.getPackageName()});

        return getApp(ado.getPackageName());
    }

    /**
     * Maps the row the cursor is on without moving it; the query must include all five columns,
     * and any favorite value above 0 reads as true.
     */
    private AppDO setApp(Cursor cursor) {
        AppDO ado = new AppDO();
        ado.setId(cursor.getLong(cursor.
                getColumnIndex("_id")));
        ado.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        ado.setPackageName(cursor
                .getString(cursor
                        .getColumnIndex("package_name")));
        ado.setVersion(cursor
                .getString(cursor
                        .getColumnIndex("version")));
        ado.setFavorite(cursor.getInt(cursor
                .getColumnIndex("favorite"))>0);

        return ado;
    }


    // HistoryDO

    public HistoryDO insertHistory(HistoryDO hdo) {
        // last_used is stored as text in the pattern "dd/MM/yyyy HH:mm:ss" using the default time
        // zone; setHistory and updateHistory use the same pattern, so all must change together,
        // and milliseconds are dropped.
        ContentValues values = new ContentValues();
        SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // data_id and data_type together identify what the row counts; getHistoryDO(HistoryDO) and
        // updateHistory both key on this pair.
        values.put("data_id", hdo.getDataId());
        values.put("data_type", hdo.getType().name());
        values.put("last_used",
                d.format(hdo.getLastUsed()));
        values.put("usage_count", hdo.getUsageCount());
        values.put("history_visible", hdo.isIncludeInRecent());
        long insertId = db.insert("history_stats", null,
                values);

        return getHistoryDO(insertId);
    }

    public void delete(HistoryDO hdo) {

        // Deletes by row id only; other rows for the same data item remain.
        db.delete("history_stats", "_id=" +
                hdo.getId(), null);

    }

    /**
     * Writes the negation of the passed flag and returns nothing, so the caller's hdo still holds
     * the old value afterwards.
     */
    public void toggleRecentVisibility(HistoryDO hdo) {


        ContentValues values = new ContentValues();
        values.put("history_visible", !hdo.isIncludeInRecent());
        db.update("history_stats", values, "_id=" +
                hdo.getId(), null);



    }

    /**
     * Matches data_id alone, so history rows of any data_type that share this numeric id are
     * deleted too.
     */
    public void deleteHistoryDO(AppDO appDO) {
        db.delete("history_stats",
                "data_id=" + appDO.getId(),
                null);

    }
    /**
     * Returns null when no history row has this _id.
     */
    public HistoryDO getHistoryDO(long id) {
        HistoryDO result = null;
        Cursor cursor = db.query("history_stats",
                new String[]{"_id", "data_id", "data_type", "last_used", "usage_count", "history_visible"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setHistory(cursor);
            cursor.close();
        }

        return result;

    }
    /**
     * Looks up by the (data_id, data_type) pair of hdo rather than its _id; if several rows match,
     * only the first is returned.
     */
    public HistoryDO getHistoryDO(HistoryDO hdo) {
        HistoryDO result = null;
        Cursor cursor = db.query("history_stats",
                new String[]{"_id", "data_id", "data_type", "last_used", "usage_count", "history_visible"}, "data_id="+hdo.getDataId() +
                        " AND data_type=\"" + hdo.getType().name()+"\"", null, null, null,
                null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setHistory(cursor);
            cursor.close();
        }

        return result;

    }


    /**
     * Sums usage_count over every history row, including hidden rows and excluded data ids.
     */
    public int getUsageCounts() {
        String countQuery = "SELECT SUM(usage_count) FROM history_stats";
        int result = 0;
        Cursor cursor = db.rawQuery(countQuery, null);


        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }


        return result;
    }

    /**
     * Returns null only when history_stats is empty; if every row is filtered out the result is an
     * empty list.
     */
    public List<HistoryDO> getHistoryList() {
        Cursor cursor = db.query("history_stats",
                new String[]{"_id", "data_id", "data_type", "last_used", "usage_count", "history_visible"}, null,
                null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {

            // An exclude entry flagged for search or for recent removes every history row with
            // that data_id, whatever its data_type.
            List<Long> excludedDataIds = new ArrayList<Long>();
            List<ExcludeDO> eList = getAllExcludeItems();
            if(eList!=null) {
                for (ExcludeDO eItem : eList) {
                    if (eItem.isExcludeFromSearch() || eItem.isExcludeFromRecent()) {
                        excludedDataIds.add(eItem.getDataId());
                    }
                }
            }

            cursor.moveToFirst();
            List<HistoryDO> result = new ArrayList<HistoryDO>();
            while (!cursor.isAfterLast()) {

                HistoryDO t = setHistory(cursor);
                if(!excludedDataIds.contains(t.getDataId())) {
                    result.add(t);
                }                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }
    }


    /**
     * Only APP rows, highest usage_count first, at most limit rows; ties come back in no defined
     * order.
     */
    public List<HistoryDO> getFrequentHistoryList(int limit) {
        Cursor cursor = db.query("history_stats",
                new String[]{"_id", "data_id", "data_type", "last_used", "usage_count", "history_visible"},
                "data_type='" + TypeEnum.APP.name() + "'"
                , null, null, null,
                "usage_count DESC", String.valueOf(limit));

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<HistoryDO> result = new ArrayList<HistoryDO>();
            while (!cursor.isAfterLast()) {

                result.add(setHistory(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }
    }

    /**
     * Only visible rows, at most limit; with no ORDER BY, which rows fill the limit is not fixed
     * by the query, and unlike getHistoryList() exclude entries are not consulted.
     */
    public List<HistoryDO> getHistoryList(long limit) {
        Cursor cursor = db.query("history_stats",
                new String[]{"_id", "data_id", "data_type", "last_used", "usage_count", "history_visible"},
                "history_visible>0"
                , null, null, null,
                null, String.valueOf(limit));

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<HistoryDO> result = new ArrayList<HistoryDO>();
            while (!cursor.isAfterLast()) {

                result.add(setHistory(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }
    }

    /**
     * Updates every row sharing the (data_id, data_type) pair, not one row by _id, then returns
     * the first of them; if none exists nothing is written and null comes back, so a new item must
     * go through insertHistory.
     */
    public HistoryDO updateHistory(HistoryDO hdo) {
        ContentValues values = new ContentValues();
        SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        values.put("data_id", hdo.getDataId());
        values.put("data_type", hdo.getType().name());
        values.put("last_used",
                d.format(hdo.getLastUsed()));
        values.put("usage_count", hdo.getUsageCount());
        values.put("history_visible", hdo.isIncludeInRecent());
        db.update("history_stats", values, "data_id=" + hdo.getDataId() +
                        " AND data_type=\"" + hdo.getType().name()+"\""
                , null);

        return getHistoryDO(hdo);
    }


    /**
     * A last_used that does not parse prints the stack trace and leaves lastUsed unset, while
     * unknown data_type text makes TypeEnum.valueOf throw IllegalArgumentException.
     */
    private HistoryDO setHistory(Cursor cursor) {

        SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        HistoryDO hdo = new HistoryDO();
        hdo.setId(cursor.getLong(cursor.
                getColumnIndex("_id")));
        hdo.setDataId(cursor.
                getLong(cursor.getColumnIndex("data_id")));
        try {
            hdo.setLastUsed(d.parse(cursor.
                    getString(cursor.getColumnIndex("last_used"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        hdo.setUsageCount(cursor.
                getLong(cursor.getColumnIndex("usage_count")));
        hdo.setIncludeInRecent(cursor.
                getLong(cursor.getColumnIndex("history_visible"))>0);
        hdo.setType(TypeEnum.valueOf(cursor.
                getString(cursor.getColumnIndex("data_type"))));


        return hdo;
    }



    // tag_content

    public long insertTagElement(TagElementDO tedo) {
        // Returns the new row id, or -1 if the insert failed, instead of a re-read element.
        ContentValues values = new ContentValues();

        values.put("data_id", tedo.getDataId());
        values.put("data_type", tedo.getType().name());
        values.put("tag_id", tedo.getTagId());
        // A positive order id is kept; 0 appends after the current highest order in this tag. That
        // value is read before the insert, so two inserts into one tag must not interleave, or
        // both rows get the same order.
        values.put("order_id", tedo.getOrderId() > 0 ? tedo.getOrderId() : getLastAvailableOrder(tedo.getTagId()));
        values.put("default_action", tedo.getDefaultAction());

        return db.insert("tag_content", null,
                values);
    }

    /**
     * Keys on _id, so it can move an element to another tag or order; order_id is written as given
     * and no other row shifts, so the shift methods must run first to keep orders within a tag
     * distinct.
     */
    public TagElementDO updateTagElement(TagElementDO tedo) {
        ContentValues values = new ContentValues();
        values.put("data_id", tedo.getDataId());
        values.put("data_type", tedo.getType().name());
        values.put("tag_id", tedo.getTagId());
        values.put("order_id", tedo.getOrderId());
        values.put("default_action", tedo.getDefaultAction());

        db.update("tag_content", values,
                "_id=" + tedo.getId(), null);

        return getTagElementDO(tedo.getId());
    }

    /**
     * Adds 1 to order_id for rows of the tag with orderId <= order_id < endOrderId. Example:
     * orders 1..5 in tag 2, moving the item at 5 to position 2: shiftOrderIdsToEnd(2, 2, 5) turns
     * 2,3,4 into 3,4,5, leaving 5 for the moved row, which updateTagElement then sets to 2.
     */
    public void shiftOrderIdsToEnd(int tagId, int orderId, int endOrderId) {
        String selectQuery = "UPDATE tag_content SET order_id=order_id+1 WHERE tag_id=" + tagId +
                " AND order_id>=" + orderId + " AND order_id<" + endOrderId;

        db.execSQL(selectQuery);
    }
    /**
     * Subtracts 1 from order_id for rows with endOrderId < order_id <= orderId, so here orderId is
     * the upper bound. Example: moving the item at 2 to position 5: shiftOrderIdsToStart(2, 5, 2)
     * turns 3,4,5 into 2,3,4, freeing 5 for the moved row.
     */
    public void shiftOrderIdsToStart(int tagId, int orderId, int endOrderId) {
        String selectQuery = "UPDATE tag_content SET order_id=order_id-1 WHERE tag_id=" + tagId +
                " AND order_id<=" + orderId + " AND order_id>" + endOrderId;

        db.execSQL(selectQuery);
    }
    /**
     * Returns null when no element has this _id.
     */
    public TagElementDO getTagElementDO(long id) {
        TagElementDO result = null;
        Cursor cursor = db.query("tag_content",
                new String[]{"_id", "data_id", "data_type", "tag_id", "order_id", "default_action"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setTagElement(cursor);
            cursor.close();
        }

        return result;

    }
    /**
     * Finds a data item's element within one tag and type; the first row wins if several match,
     * null if none.
     */
    public TagElementDO getTagElementDO(long dataId, int tagId, TypeEnum type) {
        TagElementDO result = null;
        Cursor cursor = db.query("tag_content",
                new String[]{"_id", "data_id", "data_type", "tag_id", "order_id", "default_action"},
                "data_type='" + type.name() + "' AND tag_id=" + tagId +
                        " AND data_id=" + dataId, null, null, null
                , null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setTagElement(cursor);
            cursor.close();
        }

        return result;

    }


    /**
     * default_action is bound as an argument; String.valueOf on a null action gives the text
     * "null", so a null searches for that literal string.
     */
    public TagElementDO  getTagElementDO(String defaultAction, int tagId, TypeEnum type) {
        TagElementDO result = null;
        Cursor cursor = db.query("tag_content",
                new String[]{"_id", "data_id", "data_type", "tag_id", "order_id", "default_action"},
                "data_type='" + type.name() + "' AND tag_id=" + tagId +
                        " AND default_action=?", new String[]{String.valueOf(defaultAction)}, null, null
                , null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setTagElement(cursor);
            cursor.close();
        }

        return result;
    }
    /**
     * Elements of one tag in ascending order_id; null instead of an empty list when the tag has
     * none, and the count is printed to standard output.
     */
    public List<TagElementDO> getTagElementDOList(int tagId) {
        List<TagElementDO> result = null;
        Cursor cursor = db.query("tag_content",
                new String[]{"_id", "data_id", "data_type", "tag_id", "order_id", "default_action"}, "tag_id=?",
                new String[]{String.valueOf(tagId)}, null, null, "order_id ASC");

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            result = new ArrayList<TagElementDO>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                result.add(setTagElement(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            System.out.println("Tag elements: " + result.size());
        }

        return result;

    }

    /**
     * Removes the data id from every tag, for any data_type.
     */
    public void deleteAllDataTagElement(long id) {
        db.delete("tag_content", "data_id="
                + id, null);


    }

    /**
     * Deletes one element by _id; the order_id values after it in its tag are left as they are, so
     * a gap remains.
     */
    public void deleteTagElement(long id) {
        db.delete("tag_content", "_id="
                + id, null);


    }

    /**
     * Deletes every element of the tag; elements of other tags are untouched.
     */
    public void deleteTag(int tagId) {
        db.delete("tag_content", "tag_id="
                + tagId, null);


    }


    /**
     * Arguments follow the TagElementDO constructor order: _id, data_id, type, tag_id, order_id,
     * default_action.
     */
    private TagElementDO setTagElement(Cursor cursor) {

        return new TagElementDO(

                cursor.getLong(cursor.
                        getColumnIndex("_id")),
                cursor.getLong(cursor.
                        getColumnIndex("data_id")),
                TypeEnum.valueOf(cursor.
                        getString(cursor.getColumnIndex("data_type"))),
                cursor.getInt(cursor.getColumnIndex("tag_id")),
                cursor.getInt(cursor.getColumnIndex("order_id")),
                cursor.getString(cursor.getColumnIndex("default_action"))

        );
    }
    /**
     * An aggregate query yields one row even for a tag with no elements, so the else branch
     * handles that case too, with getInt reading the NULL maximum. Gaps are not reused: orders 1,
     * 2 and 7 give 8.
     */
    private int getLastAvailableOrder(int tagId){
        Cursor cursor = db.query("tag_content",
                new String[] {
                        "MAX(order_id)"
                }, "tag_id=?", new String[] { String
                .valueOf(tagId) }, null, null, null);
        if (cursor.getCount()<=0) {
            cursor.close();
            return 1;

        } else {
            cursor.moveToFirst();
            int maxOrder = cursor.getInt(0);
            cursor.close();
            return maxOrder+1;
        }

    }
    /**
     * Counts CONTACT elements across all tags whose default_action differs from the fixed default
     * JSON text, leaving out the element tagElementId; a NULL default_action is never counted, as
     * <> against NULL is not true. The ORDER BY has no effect on the count.
     */
    public int getTotalCustomActionCounts(Long tagElementId) {


        Cursor cursor = db.query("tag_content",
                new String[]{"_id", "data_id", "data_type", "tag_id", "order_id", "default_action"},
                "default_action<>? AND _id<>? AND data_type==?", new String[]{
                        "{\"action\": \"DEFAULT\", \"action_item\": \"DEFAULT\"}",
                        tagElementId + "",
                        TypeEnum.CONTACT.name()}, null, null, "order_id ASC"

        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Only app_stats is emptied; history, tag and exclude rows that refer to app ids stay.
     * Exceptions are printed, not rethrown.
     */
    public void clearDBAppList() {
        try {
            db.delete("app_stats",
                    null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes ACTION elements of tag id whose default_action is not among tags and returns how
     * many rows went; tags {"a","b"} builds "(?, ?)" with one bound argument per entry.
     */
    public int deleteUnreferencedTagElement(String[] tags, int id){
        StringBuilder strBuilder = new StringBuilder();
        String[] tagArgs = new String[tags.length];
        strBuilder.append("(");
        boolean firstItem = true;
        for(int i = 0; i < tags.length; i++){
            if(firstItem){
                strBuilder.append("?");
                firstItem = false;
            }else{
                strBuilder.append(", ?");
            }
            tagArgs[i] = String.valueOf(tags[i]);
        }
        strBuilder.append(")");
        int res = db.delete("tag_content",
                "data_type='" + TypeEnum.ACTION + "' AND tag_id=" + id +
                        " AND default_action NOT IN " + strBuilder
                , tagArgs);

        System.out.println("repeat tags deleted: " + res);

        return res;
    }


    /**
     * Returns the row re-read by the id from insert, or null if the insert failed and returned -1.
     */
    public ExcludeDO insertExcludeItem(ExcludeDO excludeDO) {

        ContentValues values = new ContentValues();
        values.put("data_id", excludeDO.getDataId());
        values.put("data_type", excludeDO.getType().name());
        values.put("exclude_from_recent", excludeDO.isExcludeFromRecent());
        values.put("exclude_from_search", excludeDO.isExcludeFromSearch());
        long insertId = db.insert("exclude_content", null, values);

        return getExcludeItem(insertId);
    }
    /**
     * Looks up by the (data_id, data_type) pair of excludeDO rather than its _id; the first match
     * wins, null if none.
     */
    public ExcludeDO getExcludeItem(ExcludeDO excludeDO) {
        ExcludeDO result = null;
        Cursor cursor = db.query("exclude_content",
                new String[]{"_id", "data_id", "data_type", "exclude_from_recent", "exclude_from_search"},
                "data_id="+excludeDO.getDataId() +
                        " AND data_type=\"" + excludeDO.getType().name()+"\"", null, null, null,
                null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setExcludeItem(cursor);
            cursor.close();
        }

        return result;

    }
    /**
     * Returns null when no exclude row has this _id.
     */
    public ExcludeDO getExcludeItem(long id) {
        ExcludeDO result = null;
        Cursor cursor = db.query("exclude_content",
                new String[]{"_id", "data_id", "data_type", "exclude_from_recent", "exclude_from_search"}, "_id="+id,
                null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            result = setExcludeItem(cursor);
            cursor.close();

        }
        return result;

    }
    /**
     * Returns null when exclude_content is empty, which getHistoryList() checks before filtering.
     */
    public List<ExcludeDO> getAllExcludeItems() {
        Cursor cursor = db.query("exclude_content",
                new String[]{"_id", "data_id", "data_type", "exclude_from_recent", "exclude_from_search"}, null,
                null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;

        } else {
            cursor.moveToFirst();
            List<ExcludeDO> result = new ArrayList<ExcludeDO>();
            while (!cursor.isAfterLast()) {
                result.add(setExcludeItem(cursor));
                cursor.moveToNext();
            }
            cursor.close();

            return result;
        }

    }

    /**
     * Each flag is read as a number and counts as set when above 0.
     */
    private ExcludeDO setExcludeItem(Cursor cursor) {
        return new ExcludeDO(cursor.getLong(cursor.
                getColumnIndex("_id")),
                cursor.getLong(cursor.
                        getColumnIndex("data_id")),
                TypeEnum.valueOf(cursor.
                        getString(cursor.getColumnIndex("data_type"))),
                cursor.getLong(cursor.getColumnIndex(
                        "exclude_from_recent")) > 0,
                cursor.getLong(cursor.getColumnIndex(
                        "exclude_from_search")) > 0
        );
    }
    /**
     * Matches on _id, so data_id and data_type may be rewritten; returns the re-read row, or null
     * if the _id does not exist.
     */
    public ExcludeDO updateExcludeItem(ExcludeDO excludeDO) {

        ContentValues values = new ContentValues();
        values.put("data_id", excludeDO.getDataId());
        values.put("data_type", excludeDO.getType().name());
        values.put("exclude_from_recent", excludeDO.isExcludeFromRecent());
        values.put("exclude_from_search", excludeDO.isExcludeFromSearch());
        db.update("exclude_content", values, "_id=" + excludeDO.getId(), null);

        return getExcludeItem(excludeDO.getId());
    }
    /**
     * Deletes by _id and prints how many rows were removed.
     */
    public void deleteExcludeDO(ExcludeDO excludeDO ){
        int result = db.delete("exclude_content",
                "_id="+excludeDO.getId(), null);
        System.out.println(result+" removed");
    }
}
