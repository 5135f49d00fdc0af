/*
 * Keeps process-wide cached lists of launchable entities (apps, contacts, frequent apps and
 * contacts, recents, shortcut apps, actions and toggles) and refreshes them with background tasks.
 * getInstance records the context and returns the single shared instance, and loadList starts one
 * AsyncTask per requested list type. Each task fetches raw data in doInBackground and then, in
 * onPostExecute on the UI thread, either drops items DBUtil marks as excluded or sorts by name
 * before assigning the result to the matching static field. Every task reads the static mContext
 * when it runs, so getInstance must have been called with a usable context first.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.database.entity.HistoryDO;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class EntityProviderUtil {

    /**
     * Selectors passed to loadList; a value that matches no case in its switch is silently
     * ignored.
     */
    public static final int APPS_LIST = 0;
    public static final int CONTACTS_LIST = 1;
    public static final int FREQUENT_APPS_LIST = 4;
    public static final int FREQUENT_CONTACTS_LIST = 5;
    public static final int RECENT_LIST = 6;
    public static final int SHORTCUT_APP_LIST = 7;
    public static final int ACTION_LIST = 8;
    public static final int TOGGLE_LIST = 9;

    /**
     * Replaced on every getInstance call, even when the instance already exists, so running tasks
     * use whichever context was passed most recently.
     */
    public static Context mContext;

    /**
     * Each list stays null until its loading task first completes, so readers must handle null; a
     * reload replaces the reference rather than filling the old list.
     */
    public static List<BaseEntity> apps;
    public static List<BaseEntity> contacts;
    public static List<BaseEntity> frequentContacts;
    public static List<BaseEntity> frequentApps;
    public static List<BaseEntity> entities;
    public static List<BaseEntity> shortcutApps;
    public static List<BaseEntity> actionEntities;
    public static List<BaseEntity> recentEntities;
    public static List<BaseEntity> toggleEntities;

    /**
     * Lazily created shared instance; creation is not synchronized, so getInstance is expected to
     * be called from one thread.
     */
    public static EntityProviderUtil entityProvider;

    /**
     * The most recently started task for each list, kept so callers can check its status; starting
     * a new load overwrites the reference without cancelling the previous task, which still
     * assigns its result when it finishes.
     */
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadApps;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadContacts;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadFrequentApps;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadFrequentContacts;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadRecentEntities;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadShortcutApps;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadActionEntities;
    public static AsyncTask<TypeEnum, Void,List<BaseEntity>> loadToggleEntities;

    private EntityProviderUtil() {
        entities = new ArrayList<BaseEntity>();
    }

    /**
     * Get instance of EntityProviderUtil
     * @return EntityProviderUtil
     */
    public static EntityProviderUtil getInstance(Context context){
        // The context is stored before the null check, so a later call with a different context
        // affects every task started afterwards.
        mContext = context;
        if(entityProvider == null) {
            entityProvider = new EntityProviderUtil();
        }
        return entityProvider;
    }

    /**
     * Load List.  If nothing specified in parameter, then load apps, contacts and recent items.
     * @param args list types to load
     */
  public void loadList(int ... args) {

        // With no arguments only apps, contacts and recents are reloaded; frequent, shortcut,
        // action and toggle lists are left as they are.
        if(args.length == 0) {
            loadApps = new LoadApps().execute();
            loadContacts = new LoadContacts().execute();
            loadRecentEntities = new LoadRecent().execute();
        } else {
            for(int i = 0, len = args.length; i < len; i++)
            {
                switch(args[i]){
                    case APPS_LIST:
                        loadApps = new LoadApps().execute();
                    break;

                    case CONTACTS_LIST:
                        // Contact data is refreshed synchronously on the calling thread before the
                        // task starts, so the background query reads the refreshed data.
                        ContactUtil.getInstance(mContext).refreshContactData();
                        // Clearing in place means anyone holding the old contacts list sees it
                        // empty until the task assigns a new list.
                        if(contacts != null){contacts.clear();}
                        loadContacts = new LoadContacts().execute();
                    break;

                    case FREQUENT_APPS_LIST:
                        loadFrequentApps = new LoadFrequentApps().execute();
                    break;

                    case FREQUENT_CONTACTS_LIST:
                        loadFrequentContacts = new LoadFrequentContacts().execute();
                    break;

                    case RECENT_LIST:
                        loadRecentEntities = new LoadRecent().execute();
                    break;

                    case SHORTCUT_APP_LIST:
                        loadShortcutApps = new LoadShortcutApps().execute();
                        break;

                    case ACTION_LIST:
                        loadActionEntities = new LoadAction().execute();
                        break;

                    case TOGGLE_LIST:
                        loadToggleEntities = new LoadToggle().execute();
                        break;
                }
            }
        }
    }

    class LoadToggle extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadToggle() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param list The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);
            // Sorts the list returned by ActionUtil in place, by name ignoring case, before
            // publishing it.
            Collections.sort(list, new AlphabeticComparator());
            toggleEntities = list;
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            return ActionUtil.getInstance(mContext).getAvailableToggleActionEntities();
        }
    }

    /**
     * Same pattern as LoadToggle, but for all available actions rather than toggle actions.
     */
    class LoadAction extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadAction() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);
            Collections.sort(list, new AlphabeticComparator());
            actionEntities = list;
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            return ActionUtil.getInstance(mContext).getAvailableActionEntities();
        }
    }

    /**
     * Builds the recents list from history rows: hidden rows dropped, newest first, capped by the
     * user's recent-count preference.
     */
    class LoadRecent extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadRecent() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // A fresh list is built so exclusions are applied without changing the list produced
            // in the background.
            recentEntities = new ArrayList<BaseEntity>();

            for (BaseEntity entity : list) {
                if(!DBUtil.isExcludedItem(entity)) {
                    recentEntities.add(entity);
                }
            }
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            List<BaseEntity> entityList = new ArrayList<BaseEntity>();

            final int[] array = mContext.getResources().getIntArray(R.array.list_counts);
            // The preference stores an index into the list_counts resource array, not the count
            // itself; when nothing is stored, index 0 is used.
            int maxLimit = array[DataStoreUtil.getValue(mContext.getString(R.string.pref_recent_count), 0)];

            List<HistoryDO> searchHistoryDOList;

            // A null result skips all processing and returns the empty list created above.
            searchHistoryDOList = DBUtil.getRecentHistoryDOList();

            List<HistoryDO> topItems = new ArrayList<HistoryDO>();

            if (searchHistoryDOList != null) {

                // Rows hidden from recents (history_visible 0) are left out.
                for (Iterator<HistoryDO> it = searchHistoryDOList.iterator(); it.hasNext(); ) {
                    if (!it.next().isIncludeInRecent()) {
                        it.remove();
                    }
                }

                // Most recently used first
                Collections.sort(searchHistoryDOList, new Comparator<HistoryDO>() {
                    @Override
                    public int compare(HistoryDO historyDO, HistoryDO historyDO2) {
                        // Arguments are swapped relative to the parameters, which gives descending
                        // order by last-used time.
                        return historyDO2.getLastUsed().compareTo(historyDO.getLastUsed());
                    }
                });

                // Copies items until index reaches maxLimit, so the first maxLimit entries are
                // kept; e.g. maxLimit 10 with 25 rows keeps indices 0 to 9, and with 4 rows all 4
                // are kept.
                for (int i = 0; i < searchHistoryDOList.size(); i++) {
                    if(i != maxLimit) {
                        topItems.add(searchHistoryDOList.get(i));
                    } else {
                        break;
                    }
                }

                // Conversion happens only after trimming, so at most maxLimit history rows are
                // turned into entities.
                entityList = HistoryUtil.toBaseEntityList(topItems, mContext);
            }

            return entityList;
        }
    }

    /**
     * Unlike frequent apps, the limit here is applied after excluded items are removed, so the
     * published list can hold up to maxLimit visible contacts.
     */
    class LoadFrequentContacts extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadFrequentContacts() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // Removal goes through the iterator to avoid a ConcurrentModificationException; the
            // list is the copy made in doInBackground, so ContactUtil's own list is untouched.
            Iterator<BaseEntity> iter = list.iterator();
            while(iter.hasNext()) {
                BaseEntity item = iter.next();
                if(DBUtil.isExcludedItem(item)){
                    iter.remove();
                }
            }

            // When every item was excluded or none were found, frequentContacts keeps its previous
            // value rather than becoming empty.
            if(list.size() > 0) {

                final int[] array = mContext.getResources().getIntArray(R.array.list_counts);
                int maxLimit = array[DataStoreUtil.getValue(mContext.getString(R.string.pref_frequent_count), 0)];

                // subList returns a view backed by list; e.g. 8 contacts with maxLimit 5 gives
                // items 0 to 4, while 3 contacts give all 3.
                frequentContacts = list.subList(0, list.size() < maxLimit ? list.size() : maxLimit);

            }
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {

            // Starting from an empty list means a null result from ContactUtil yields an empty
            // list instead of null.
            List<BaseEntity> entityList = new ArrayList<BaseEntity>();
            final ContactUtil contactUtil = ContactUtil.getInstance(mContext);

            if (contactUtil.getFrequentContacts() != null) {
                entityList.addAll(contactUtil.getFrequentContacts());
            }

            return entityList;
        }

    }

    /**
     * Loads shortcut apps from AppUtil and publishes them sorted by name.
     */
    class LoadShortcutApps extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadShortcutApps() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // Sorts the list returned by AppUtil in place before assigning it.
            Collections.sort(list, new AlphabeticComparator());
            shortcutApps = list;
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            return AppUtil.getInstance(mContext).getShortcutList();
        }

    }

    /**
     * The count limit is passed to the history query and excluded items are removed afterwards, so
     * frequentApps can end up shorter than maxLimit.
     */
    class LoadFrequentApps extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadFrequentApps() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // Only non-excluded entities are copied; the list from doInBackground is left
            // unchanged.
            frequentApps = new ArrayList<BaseEntity>();
            for (BaseEntity entity : list) {
                if(!DBUtil.isExcludedItem(entity)) {
                    frequentApps.add(entity);
                }
            }

        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {

            List<BaseEntity> entityList = new ArrayList<BaseEntity>();
            final int[] array = mContext.getResources().getIntArray(R.array.list_counts);
            // pref_frequent_count holds an index into list_counts, as for frequent contacts.
            int maxLimit = array[DataStoreUtil.getValue(mContext.getString(R.string.pref_frequent_count), 0)];

            // A null result leaves the empty list to be returned.
            List<HistoryDO> historyDOList = DBUtil.getFrequentHistoryList(maxLimit);

            if (historyDOList != null) {
                // The history list is queried a second time for conversion; any exception there is
                // swallowed and the empty list is returned.
                try {
                    entityList = HistoryUtil.toBaseEntityList(DBUtil.getFrequentHistoryList(maxLimit), mContext);
                }catch (Exception e) {}
            }

            return entityList;
        }

    }

    /**
     * Loads every app from DBUtil and publishes only those not marked as excluded.
     */
    class LoadApps extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private LoadApps() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // A new list is built on each load, so the previous apps list is replaced rather than
            // modified.
            apps = new ArrayList<BaseEntity>();
            for (BaseEntity entity : list) {
                if(!DBUtil.isExcludedItem(entity)) {
                    apps.add(entity);
                }
            }

        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            return DBUtil.getAllApps();
        }

    }

    /**
     * Loads all contacts through ContactUtil and publishes the non-excluded ones.
     */
    class LoadContacts extends AsyncTask<TypeEnum, Void,List<BaseEntity>> {

        private ContactUtil mContactUtil;

        private LoadContacts() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BaseEntity> list) {
            super.onPostExecute(list);

            // Builds a new list instead of refilling the one loadList may have cleared, so the
            // cleared list stays empty.
            contacts = new ArrayList<BaseEntity>();
            for (BaseEntity entity : list) {
                if(!DBUtil.isExcludedItem(entity)) {
                    contacts.add(entity);
                }
            }
        }

        @Override
        protected List<BaseEntity> doInBackground(TypeEnum... params) {
            // Contacts are copied into a new list, so later filtering never changes ContactUtil's
            // own list.
            List<BaseEntity> entityList = new ArrayList<BaseEntity>();

            mContactUtil = ContactUtil.getInstance(mContext);

            entityList.addAll(mContactUtil.getContacts());
            return entityList;
        }

    }

    /**
     * Orders entities by name without regard to case; a null name on the first entity throws a
     * NullPointerException during sorting.
     */
    public static class AlphabeticComparator implements Comparator<BaseEntity> {

        @Override
        public int compare(BaseEntity entity1, BaseEntity entity2) {
            return entity1.getName().compareToIgnoreCase(entity2.getName());
        }
    }
}
