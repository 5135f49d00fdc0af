/*
 * Wraps a single shared DataSource in static helpers that translate between stored rows (AppDO,
 * HistoryDO, TagElementDO, ExcludeDO) and UI entities (AppEntity, ContactEntity, ActionEntity,
 * TagElementEntity). openDB must run first, because it creates the DataSource and stores the
 * Context that the package-name check, tracking, usage counts and list reloads all need. Many
 * writes end by asking EntityProviderUtil to reload a list, so the in-memory apps, contacts and
 * recent items follow the database. The read helpers near the end query no tables and work only on
 * those loaded lists.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.database.DataSource;
import com.galtanex.drawerapp.database.entity.AppDO;
import com.galtanex.drawerapp.database.entity.ExcludeDO;
import com.galtanex.drawerapp.database.entity.HistoryDO;
import com.galtanex.drawerapp.database.entity.TagElementDO;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DBUtil {

    /**
     * Created once on the first openDB and reused after that; a later openDB reopens the same
     * instance instead of building a new one.
     */
    private static DataSource dataSource;
    /**
     * Replaced on every openDB call, so the most recent caller's Context is used by every later
     * helper.
     */
    private static Context mContext;

    public static void openDB(Context context){
        mContext = context;
        if(dataSource == null){
            dataSource = new DataSource(mContext);
        }
        dataSource.openDB();
        Log.d("DBUtil","[DB] DB opened");
    }

    public static void close(){
        dataSource.closeDB();
    }

    public static void clearDB(){
        dataSource.clearDB();
    }

    public static void clearHistoryTable(){
        dataSource.clearHistoryTable();
    }

    public static void clearAppList(){
        dataSource.clearDBAppList();
    }

    public static void insertUpdateApp(AppDO appDO){
        // The package name Utils returns for the stored context is never written. The check calls
        // getPackageName on appDO, so a null name throws before anything else runs.
        if (!appDO.getPackageName().equals(Utils.getPackageName(DBUtil.mContext))) {
            // Upsert keyed by package name: an existing row is updated, otherwise a new one is
            // inserted, so repeated calls never duplicate an app.
            if (dataSource.getApp(appDO.getPackageName()) != null) {
                dataSource.updateApp(appDO);
            } else {
                dataSource.insertApp(appDO);
            }
        }

    }

    public static void insertUpdateApp(AppEntity app){
        AppDO appDO = toAppDO(app);
        insertUpdateApp(appDO);
        // The single-app path reloads the app list. The bulk path below leaves the list as it is.
        EntityProviderUtil.getInstance(DBUtil.mContext).loadList(EntityProviderUtil.APPS_LIST);
    }

    public static void insertUpdateAllApps(List<AppEntity> appList){
        for(AppEntity app: appList){
            // Each conversion copies only name, package and version, so existing rows are updated
            // on those fields alone.
            AppDO appDO = toAppDO(app);
            insertUpdateApp(appDO);
        }
    }

    public static AppEntity getApp(String packageName){
        AppEntity entity = null;
        try{
            // The lookup runs twice, once for the null test and once for the conversion. A
            // NullPointerException from either, such as when openDB has not run yet, leaves entity
            // null.
            entity = getAppDO(packageName) == null? null : toAppEntity(getAppDO(packageName));
        }
        catch (NullPointerException exc){
            // database not available, no app returned
        }
        return entity;
    }

    public static AppDO getAppDO(String packageName){
        return dataSource.getApp(packageName);
    }

    public static AppEntity getApp(long id){
        // No null guard, so the id must belong to a stored app.
        return toAppEntity(dataSource.getApp(id));
    }

    public static List<AppEntity> getApps(long[] id_set){
        List<AppEntity> result = new ArrayList<>();
        if(id_set.length > 0) {
            // Turns the ids into the strings getAppList takes. For {3, 7}, Arrays.toString gives
            // "[3, 7]"; splitting on brackets gives "" and "3, 7", index 1 is "3, 7", and
            // splitting on ", " gives "3" and "7". The length check above matters, because "[]"
            // splits to nothing and index 1 would not exist.
            String id_string = Arrays.toString(id_set);
            String[] ids = id_string.split("[\\[\\]]")[1].split(", ");
            // The list is queried twice, once for the null test and once for the loop.
            if(dataSource.getAppList(ids) != null) {
                for (AppDO appDO : dataSource.getAppList(ids)) {
                    result.add(toAppEntity(appDO));
                }
            }
        }
        return result;
    }

    public static void removeApp(AppDO appDO){
        // The stored row supplies the database id; the passed appDO comes from toAppDO and has
        // only name, package and version.
        AppDO storedAppDO = dataSource.getApp(appDO.getPackageName());
        if(storedAppDO != null) {
            // History and tag elements reference the app by its id, so they are cleared along with
            // the app row while that id is still known.
            removeHistoryDO(storedAppDO);
            dataSource.delete(storedAppDO);
            dataSource.deleteAllDataTagElement(storedAppDO.getId());
            EntityProviderUtil.getInstance(DBUtil.mContext).loadList(EntityProviderUtil.APPS_LIST);
        }
    }

    public static void removeApp(AppEntity appEntity){
        removeApp(toAppDO(appEntity));
    }

    public static List<BaseEntity> getAllApps(){
        List<BaseEntity> result = new ArrayList<>();
        if(dataSource.getAppLists()!=null) {
            for (AppDO appDO : dataSource.getAppLists()) {
                result.add(toAppEntity(appDO));
            }
        }
        return result;
    }

    public static List<BaseEntity> getFavoriteApps(){
        List<BaseEntity> result = new ArrayList<>();
        if(dataSource.getFavoriteAppLists()!=null) {
            for (AppDO appDO : dataSource.getFavoriteAppLists()) {
                result.add(toAppEntity(appDO));
            }
        }
        return result;
    }

    /**
     * The id and any other AppDO fields stay unset, so the result is only good for package-name
     * lookups and the fields copied here.
     */
    private static AppDO toAppDO(AppEntity appEntity){
        AppDO appDO = new AppDO();
        appDO.setName(appEntity.getName());
        appDO.setPackageName(appEntity.getPackageName());
        appDO.setVersion(appEntity.getVersion());
        return appDO;
    }

    private static AppEntity toAppEntity(AppDO appDO){
        AppEntity app = new AppEntity(appDO.getName(), appDO.getPackageName());
        app.setVersion(appDO.getVersion());
        return app;
    }

    /**
     * A record matching the passed one by type and data id has its count raised by one, for
     * example 4 to 5, and its last-used time reset. Otherwise the passed object is stored with
     * count 1. Either way an analytics event is sent, usage counts are refreshed and the recent
     * list reloads.
     */
    public static void insertUpdateHistory(HistoryDO historyDO){
        if(dataSource.getHistoryDO(historyDO) != null){
            // The stored copy replaces the argument so its id and current count are the values
            // updated.
            historyDO = dataSource.getHistoryDO(historyDO);
            historyDO.setLastUsed(new Date());
            historyDO.setUsageCount(historyDO.getUsageCount()+1L);
            dataSource.updateHistory(historyDO);
        }else{
            historyDO.setLastUsed(new Date());
            historyDO.setUsageCount(1L);
            dataSource.insertHistory(historyDO);
        }
        // Build and send an Event.
        DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory(mContext.getString(R.string.app_name))
                .setAction("Accessed")
                .setLabel(historyDO.getType().name() + " accessed")
                .setValue(1L)
                .build());
        Utils.updateUsageCounts(mContext);
        // The recent list is reloaded after every recorded access.
        EntityProviderUtil.getInstance(mContext).loadList(EntityProviderUtil.RECENT_LIST);
    }

    public static void insertUpdateHistory(AppEntity appEntity){
        // The app must already be stored; its row id is the data id the history lookup uses.
        insertUpdateHistory(getHistoryDO(dataSource.getApp(appEntity.getPackageName())));
    }

    public static void insertUpdateHistory(ContactEntity contactEntity){
        insertUpdateHistory(getHistoryDO(contactEntity));
    }

    public static void toggleRecentVisibility(BaseEntity entity){
        if(Utils.isAppEntity(entity)){
            // Apps are matched through their stored row id; every other entity is cast to
            // ContactEntity and matched by its contact id.
            AppDO appDO = dataSource.getApp(((AppEntity)entity).getPackageName());
            HistoryDO historyDO = getHistoryDO(appDO);
            dataSource.toggleRecentVisibility(historyDO);
        }else {
            HistoryDO historyDO = getHistoryDO((ContactEntity) entity);
            dataSource.toggleRecentVisibility(historyDO);
        }
    }

    public static HistoryDO getHistoryDO(long id){
        return dataSource.getHistoryDO(id);
    }

    public static List<HistoryDO> getRecentHistoryDOList(){
        return dataSource.getHistoryList();
    }

    public static int getUsageCount(){
        int count = 0;
        try {
            count = dataSource.getUsageCounts();
        }catch(NullPointerException exc){
            // database not available, count stays 0
        }
        return count;
    }

    public static List<HistoryDO> getFrequentHistoryList(int limit){
        return dataSource.getFrequentHistoryList(limit);
    }

    public static void removeHistoryDO(HistoryDO historyDO){
        dataSource.delete(historyDO);
    }

    public static void removeHistoryDO(AppDO appDO){
        dataSource.deleteHistoryDO(appDO);
    }

    /**
     * The lookup key is type APP plus the app's row id. The stored record is returned when found,
     * so callers get its id and count; otherwise an unsaved key-only record comes back.
     */
    private static HistoryDO getHistoryDO(AppDO appDO){
        HistoryDO historyDO = new HistoryDO();
        historyDO.setDataId(appDO.getId());
        historyDO.setType(TypeEnum.APP);
        HistoryDO storedHistoryDO = dataSource.getHistoryDO(historyDO);
        return (storedHistoryDO == null ? historyDO : storedHistoryDO);
    }

    private static HistoryDO getHistoryDO(ContactEntity contactEntity){
        HistoryDO historyDO = new HistoryDO();
        historyDO.setType(TypeEnum.CONTACT);
        historyDO.setDataId(contactEntity.get_id());
        HistoryDO storedHistoryDO = dataSource.getHistoryDO(historyDO);
        return (storedHistoryDO == null? historyDO: storedHistoryDO);
    }

    /**
     * return false, if it was not inserted
     * @param entity
     * @param tagID
     */
    public static boolean insertUpdateTagElement(BaseEntity entity, int tagID){
        Log.i("Tag element inserted", "tagId: "+tagID+", entity: "+entity.getName());
        if(Utils.isAppEntity(entity)){
            AppDO appDO = dataSource.getApp(((AppEntity)entity).getPackageName());
            if(appDO == null) {
                return false;
            }
            long dataId = appDO.getId();
            // Apps and contacts get a fixed default-action JSON in which both fields are DEFAULT.
            TagElementDO tagElementDO = new TagElementDO(dataId, entity.getType(), tagID, 0, "{\"action\": \"DEFAULT\", \"action_item\": \"DEFAULT\"}");
            dataSource.insertTagElement(tagElementDO);
        }else if(Utils.isContactEntity(entity)){
            long dataId = ((ContactEntity) entity).get_id();
            TagElementDO tagElementDO = new TagElementDO(dataId, entity.getType(), tagID, 0, "{\"action\": \"DEFAULT\", \"action_item\": \"DEFAULT\"}");
            dataSource.insertTagElement(tagElementDO);
        }else if(Utils.isActionEntity(entity)){
            ActionEntity actionEntity = (ActionEntity) entity;
            // Built from the action's name and action value. A name Call with action X gives
            // {"action": "Call", "action_item": "X"}. That string is also the duplicate key
            // checked on the next line.
            String defaultAction = "{\"action\": \""+ actionEntity.getName() +"\", \"action_item\": \""+actionEntity.getAction()+"\"}";
            if(dataSource.getTagElementDO(defaultAction, tagID, entity.getType()) == null) {
                TagElementDO tagElementDO = new TagElementDO(ActionUtil.getInstance(mContext).getActionID(actionEntity.getAction()), entity.getType(), tagID, 0, defaultAction);
                dataSource.insertTagElement(tagElementDO);
            }else{
               return false;
            }
        }else if(Utils.isShortcutEntity(entity)){
            ActionEntity actionEntity = (ActionEntity)entity;
            // Shortcuts use their raw action value as both the default action and the duplicate
            // key.
            String defaultAction = actionEntity.getAction();
            if(dataSource.getTagElementDO(defaultAction, tagID, entity.getType()) == null) {
                TagElementDO tagElementDO = new TagElementDO(ActionUtil.getInstance(mContext).getActionID(actionEntity.getAction()), entity.getType(), tagID, 0, defaultAction);
                dataSource.insertTagElement(tagElementDO);
            }else{
                return false;
            }
        }else if(Utils.isWidgetEntity(entity)){
            ActionEntity widgetEntity = (ActionEntity)entity;
            String defaultAction = widgetEntity.getAction();
            if(dataSource.getTagElementDO(defaultAction, tagID, entity.getType()) == null) {
                TagElementDO tagElementDO = new TagElementDO(ActionUtil.getInstance(mContext).getActionID(widgetEntity.getAction()), entity.getType(), tagID, 0, defaultAction);
                dataSource.insertTagElement(tagElementDO);
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * The given default action is stored only for apps and contacts; actions and shortcuts replace
     * it with the same strings the boolean overload builds. Widgets and other types insert
     * nothing. Unlike that overload, an app missing from the database throws here instead of
     * returning false.
     */
    public static void insertUpdateTagElement(BaseEntity entity, int tagID, String defaultAction){
        Log.i("Tag element inserted", "tagId: "+tagID+", entity: "+entity.getName());
        if(Utils.isAppEntity(entity)){
            AppDO appDO = dataSource.getApp(((AppEntity)entity).getPackageName());
            long dataId = appDO.getId();
            TagElementDO tagElementDO = new TagElementDO(dataId, entity.getType(), tagID, 0, defaultAction);
            dataSource.insertTagElement(tagElementDO);
        }else if(Utils.isContactEntity(entity)){
            long dataId = ((ContactEntity) entity).get_id();
            TagElementDO tagElementDO = new TagElementDO(dataId, entity.getType(), tagID, 0, defaultAction);
            dataSource.insertTagElement(tagElementDO);
        }else if(Utils.isActionEntity(entity)){
            ActionEntity actionEntity = (ActionEntity) entity;
            defaultAction = "{\"action\": \""+ actionEntity.getName() +"\", \"action_item\": \""+actionEntity.getAction()+"\"}";
            if(dataSource.getTagElementDO(defaultAction, tagID, entity.getType()) == null) {
                TagElementDO tagElementDO = new TagElementDO(ActionUtil.getInstance(mContext).getActionID(actionEntity.getAction()), entity.getType(), tagID, 0, defaultAction);
                dataSource.insertTagElement(tagElementDO);
            }
        }else if(Utils.isShortcutEntity(entity)){
            ActionEntity actionEntity = (ActionEntity)entity;
            defaultAction = actionEntity.getAction();
            if(dataSource.getTagElementDO(defaultAction, tagID, entity.getType()) == null) {
                TagElementDO tagElementDO = new TagElementDO(ActionUtil.getInstance(mContext).getActionID(actionEntity.getAction()), entity.getType(), tagID, 0, defaultAction);
                dataSource.insertTagElement(tagElementDO);
            }
        }
    }

    public static int deleteUnreferencedTagElements(String[] notInList, int tagID){
        return dataSource.deleteUnreferencedTagElement(notInList, tagID);
    }

    public static long insertUpdateTagElement(TagElementEntity tagElementEntity){
        TagElementDO tagElementDO = new TagElementDO(tagElementEntity.getDataId(), tagElementEntity.getType(),
                tagElementEntity.getTagId(), tagElementEntity.getOrderId(), tagElementEntity.getDefaultAction());
        // Every field, order id included, comes from the entity. The result is whatever
        // insertTagElement returns.
        return dataSource.insertTagElement(tagElementDO);
    }

    public static void updateDefaultAction(long tagElementId, String defaultAction) {
        TagElementDO tagElementDO = dataSource.getTagElementDO(tagElementId);
        tagElementDO.setDefaultAction(defaultAction);
        dataSource.updateTagElement(tagElementDO);
    }

    /**
     * Moves one element of a tag to a new order position and leaves the others to the DataSource
     * shift calls. Moving from 2 to 5 calls shiftOrderIdsToStart(tag, 5, 2), moving from 5 to 2
     * calls shiftOrderIdsToEnd(tag, 2, 5), and equal positions shift nothing. The element then
     * gets the new order id.
     */
    public static void updatePosition(long tagElementId, int position){
        TagElementDO tagElementDO = dataSource.getTagElementDO(tagElementId);
        int fromId = tagElementDO.getOrderId();
        int tagID = tagElementDO.getTagId();
        if(position > fromId){
            dataSource.shiftOrderIdsToStart(tagID, position, fromId);
        }else if(position < fromId){
            dataSource.shiftOrderIdsToEnd(tagID, position, fromId);
        }
        tagElementDO.setOrderId(position);
        dataSource.updateTagElement(tagElementDO);
    }

    private static TagElementDO getTagElementDO(BaseEntity entity, int tagId){
        long dataID = 0;
        if(Utils.isAppEntity(entity)) {
            // Non-app entities are cast to ContactEntity here, and an app must be stored or getId
            // throws.
            dataID = dataSource.getApp(((AppEntity) entity).getPackageName()).getId();
        }else{
            dataID = ((ContactEntity)entity).get_id();
        }
        return dataSource.getTagElementDO(dataID, tagId, entity.getType());
    }

    public static TagElementEntity deleteTagElement(long id){
        TagElementDO tagElementDO = dataSource.getTagElementDO(id);
        // The entity is copied from the row before the delete, so the caller still gets its values
        // once the row is gone.
        TagElementEntity tagElementEntity = new TagElementEntity(tagElementDO.getId(),
        tagElementDO.getDataId(), tagElementDO.getType(), tagElementDO.getTagId(), tagElementDO.getOrderId(), tagElementDO.getDefaultAction());
        dataSource.deleteTagElement(id);
        return tagElementEntity;
    }

    public static List<TagElementEntity> deleteTag(int id){
        // Read before the delete for the same reason; swapping these two lines would return an
        // empty list.
        List<TagElementEntity> tagElementEntityList = getTagElements(id);
        dataSource.deleteTag(id);
        return tagElementEntityList;
    }

    public static int getCustomActionCounts(Long id){
        return dataSource.getTotalCustomActionCounts(id);
    }

    public static List<TagElementEntity> getTagElements(int tagId){
        return toTagElementEntities(dataSource.getTagElementDOList(tagId));
    }

    private static List<TagElementEntity> toTagElementEntities(List<TagElementDO> tagElementDOS){
        List<TagElementEntity> tagElementEntityList = new ArrayList<>();
        if(tagElementDOS != null) {
            for (TagElementDO tagElementDO : tagElementDOS) {
                tagElementEntityList.add(new TagElementEntity(tagElementDO.getId(),
                        tagElementDO.getDataId(), tagElementDO.getType(), tagElementDO.getTagId(), tagElementDO.getOrderId(), tagElementDO.getDefaultAction()));
            }
        }
        return tagElementEntityList;
    }

    /**
     * True while apps, contacts or recent items are still loading.
     */
    public static boolean isBusy(){
        return isRunning(EntityProviderUtil.loadApps) || isRunning(EntityProviderUtil.loadContacts)
                || isRunning(EntityProviderUtil.loadRecentEntities);
    }

    private static boolean isRunning(AsyncTask<?, ?, ?> task){
        // A null task counts as idle; PENDING and RUNNING both count as busy.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * A new list of the loaded apps followed by the loaded contacts (both already without excluded
     * items).
     */
    public static List<BaseEntity> getEntities(){
        List<BaseEntity> result = new ArrayList<>();
        // Both lists are fields filled by EntityProviderUtil loads, so the result can be partial
        // while isBusy is true.
        if(EntityProviderUtil.apps != null) {
            result.addAll(EntityProviderUtil.apps);
        }
        if(EntityProviderUtil.contacts != null) {
            result.addAll(EntityProviderUtil.contacts);
        }
        return result;
    }

    /**
     * The loaded recent items whose name contains query (ignoring case); all of them for an empty
     * or null query.
     */
    public static List<BaseEntity> getSearchedHistory(String query){
        List<BaseEntity> result = new ArrayList<>();
        if(EntityProviderUtil.recentEntities != null) {
            // Whitespace is trimmed and the query lower-cased, so " Ma " is matched as "ma"; a
            // query of only spaces returns every recent item.
            String q = query == null ? "" : query.trim().toLowerCase();
            for (BaseEntity entity : EntityProviderUtil.recentEntities) {
                if (q.isEmpty() || entity.getMainSearchTag().contains(q)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    public static void removeExcludeEntity(BaseEntity baseEntity){
        ExcludeDO excludeDO = toExcludeDO(baseEntity);
        // The stored record is fetched so the delete gets the full row, not just the type and data
        // id built above.
        excludeDO = dataSource.getExcludeItem(excludeDO);
        dataSource.deleteExcludeDO(excludeDO);
        // The no-argument loadList is called after each exclude change, so every loaded list is
        // refreshed.
        EntityProviderUtil.getInstance(mContext).loadList();
    }

    public static void insertExcludeItem(BaseEntity baseEntity){
        ExcludeDO excludeDO = toExcludeDO(baseEntity);
        dataSource.insertExcludeItem(excludeDO);
        EntityProviderUtil.getInstance(mContext).loadList();
    }

    public static boolean isExcludedItem(BaseEntity baseEntity){
        boolean result = false;
        try {
            ExcludeDO excludeDO = toExcludeDO(baseEntity);
            // toExcludeDO throws for an app with no stored row, which the catch below reports as
            // not excluded.
            result = dataSource.getExcludeItem(excludeDO) != null;
        }catch(NullPointerException exc) {
            // unknown entity, treated as not excluded
        }
        return result;
    }

    public static List<BaseEntity> getAllExcludedEntity(){
        List<BaseEntity> result = new ArrayList<>();
        List<ExcludeDO> excludeList = dataSource.getAllExcludeItems();
        if(excludeList != null) {
            for (ExcludeDO exc : excludeList) {
                result.add(toBaseEntity(exc));
            }
        }
        return result;
    }

    private static BaseEntity toBaseEntity(ExcludeDO excludeDO){
        // APP rows are resolved through the apps table by id; every other type is looked up as a
        // contact.
        return (excludeDO.getType().equals(TypeEnum.APP) ? getApp(excludeDO.getDataId()): ContactUtil.getInstance(mContext).getContact(excludeDO.getDataId()));
    }

    private static ExcludeDO toExcludeDO(BaseEntity baseEntity){
        ExcludeDO excludeDO = new ExcludeDO();
        // Apps use their stored row id and all other entities their contact id; an app with no
        // stored row makes getId throw.
        excludeDO.setDataId(Utils.isAppEntity(baseEntity)? dataSource.getApp(((AppEntity)baseEntity).getPackageName()).getId(): ((ContactEntity)baseEntity).get_id());
        excludeDO.setType(baseEntity.getType());
        return excludeDO;
    }
}
