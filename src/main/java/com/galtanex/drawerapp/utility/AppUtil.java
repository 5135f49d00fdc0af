/*
 * Queries the package manager and the usage services for launcher apps, shortcut providers and
 * recently used apps, and wraps each as an AppEntity. getAppList can also seed a stored grid-label
 * list and the database: it relabels tags 7 and 6 as groups and files certain packages under them.
 * getForegroundTasks chooses its source by SDK level, using usage stats from Lollipop on and
 * running tasks before that. It caps the result with a count chosen through a preference.
 * getInstance hands out a shared instance, though the constructor is public too.
 */
package com.galtanex.drawerapp.utility;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppUtil {

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * getInstance caches this and keeps the context from its first call, so later calls with
     * another context still get that first one.
     */
    private static AppUtil instance;

    public AppUtil(Context mContext) {
        this.mContext = mContext;

        this.mPackageManager = mContext.getPackageManager();
    }

    public static AppUtil getInstance(Context mContext) {
        if (instance == null) {
            instance = new AppUtil(mContext);
        }

        return instance;
    }

    /**
     * Returns null instead of an entity when the package is not found, after printing the stack
     * trace.
     */
    public AppEntity getApp(String packageName) {

        AppEntity app = new AppEntity();

        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            app.setName(info.applicationInfo.loadLabel(mPackageManager).toString());
            app.setVersion(info.versionName);
            app.setPackageName(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            app = null;
            e.printStackTrace();
        }


        return app;
    }

    public List<AppEntity> getAppList(boolean updateGrid) {

        List<AppEntity> appList = new ArrayList<AppEntity>();

        // ACTION_MAIN with CATEGORY_LAUNCHER matches activities shown in the launcher, so an app
        // with two launcher activities yields two entities.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = mPackageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

        for (ResolveInfo info : pkgAppsList) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            AppEntity entity = new AppEntity(app.loadLabel(mPackageManager).toString(), app.packageName);
            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(entity.getPackageName(), PackageManager.GET_META_DATA);
                // If the version lookup fails, the version stays unset, but the app is still
                // added.
                entity.setVersion(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            appList.add(entity);

            if (updateGrid) {
                // With updateGrid set, the stored label list is read, changed and written back
                // once for each launcher app. The list must exist in the store, since findByTagId
                // is called on it.
                GridLabelList list = DataStoreUtil.getValue("GRID_LABEL_LIST", GridLabelList.class);
                int playFavIndex = list.findByTagId(7);
                int navigationIndex = list.findByTagId(6);

                // If tag 7 or tag 6 is missing, this app's grid update is skipped; the app is
                // already in the list.
                if (playFavIndex == -1 || navigationIndex == -1) {
                    continue;
                }

                list.getLabels().get(playFavIndex).setLabel(mContext.getString(R.string.new_label_title));
                list.getLabels().get(playFavIndex).setType("GROUP_TAG");
                list.getLabels().get(navigationIndex).setLabel(mContext.getString(R.string.new_label_title));
                list.getLabels().get(navigationIndex).setType("GROUP_TAG");
                DataStoreUtil.putValue("GRID_LABEL_LIST", list);

                // The Play Store package is filed under tag 7. The test below uses exact names for
                // two packages but substring matches for the others, so any package whose name
                // contains "camera", "browser" or "photos" is filed under tag 6.
                if (entity.getPackageName().equals("com.android.vending")) {
                    DBUtil.insertUpdateApp(entity);
                    DBUtil.insertUpdateTagElement(entity, 7);
                }

                if (entity.getPackageName().equals("com.google.android.gm") ||
                        entity.getPackageName().equals("com.google.android.youtube") ||
                        entity.getPackageName().contains("camera") ||
                        entity.getPackageName().contains("browser") ||
                        entity.getPackageName().contains("photos")) {
                    DBUtil.insertUpdateApp(entity);
                    DBUtil.insertUpdateTagElement(entity, 6);
                }
            }
        }

        return appList;
    }

    public List<BaseEntity> getShortcutList() {

        List<BaseEntity> baseList = new ArrayList<BaseEntity>();

        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> pkgShortcutsList = mPackageManager.queryIntentActivities(shortcutIntent, 0);

        if (pkgShortcutsList.size() != 0) {
            for (ResolveInfo info : pkgShortcutsList) {

                ActivityInfo activityInfo = info.activityInfo;

                // Shortcut providers from the contacts package are left out.
                if (!activityInfo.applicationInfo.packageName.equals("com.android.contacts")) {
                    AppEntity entity = new AppEntity(info.loadLabel(mPackageManager).toString(), activityInfo.applicationInfo.packageName);
                    // The icon resource and activity class name are stored, so the entity points
                    // at the exact shortcut activity rather than only its package.
                    entity.setIconResource(activityInfo.icon);
                    entity.setClassName(activityInfo.name);
                    entity.setType(TypeEnum.SHORTCUT);

                    try {
                        PackageInfo packageInfo = mPackageManager.getPackageInfo(activityInfo.applicationInfo.packageName, PackageManager.GET_META_DATA);
                        entity.setVersion(packageInfo.versionName);
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }

                    baseList.add(entity);
                }
            }

        }
        return baseList;
    }

    public void runApp(AppEntity app) {

    }

    public void openMarket(AppEntity app) {
    }

    public void uninstallApp(AppEntity app) {
    }

    public List<BaseEntity> getForegroundTasks() {

        // The preference holds an index into R.array.list_counts, defaulting to 0, and the value
        // at that index is the cap; for example, index 2 of an array {3, 5, 10} gives a cap of 10.
        int supportedRecentCount = mContext.getResources().getIntArray(R.array.list_counts)[DataStoreUtil.getValue(mContext.getString(R.string.pref_recent_count), 0)];

        List<BaseEntity> apps = new ArrayList<>();

        if (SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTime = System.currentTimeMillis();

            // The query covers the 1,000,000 ms (about 16.7 minutes) ending now, using monthly
            // buckets.
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, currentTime - 1000000L, currentTime);

            if (queryUsageStats == null || queryUsageStats.size() <= 0) {
                return apps;
            }

            // Most recently used apps first
            SortedMap<Long, UsageStats> map = new TreeMap<>();
            for (UsageStats usageStats : queryUsageStats) {
                // Keys are ages (now minus last use), so the TreeMap's ascending order puts the
                // newest entry first. Two stats with the same last-used time share a key, and only
                // the later one is kept.
                map.put(currentTime - usageStats.getLastTimeUsed(), usageStats);
            }

            if (map != null && !map.isEmpty()) {
                List<UsageStats> statsList = new ArrayList<>(map.values());
                for (int i = 0; i < statsList.size(); i++) {
                    // The loop stops at the cap; for example, a cap of 3 with 5 stats returns the
                    // 3 newest. getApp returns null for a package that is not found, and that null
                    // is added as it is.
                    if (i == supportedRecentCount) {
                        return apps;
                    }

                    apps.add(getApp(statsList.get(i).getPackageName()));
                }
            }
            return apps;
        }

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Before Lollipop, getRunningTasks already limits the list to supportedRecentCount, so the
        // index check below repeats that cap. Each task's top-activity package is looked up
        // through getApp.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(supportedRecentCount);

        if (tasksInfo.size() > 0) {
            for (int i = 0; i < tasksInfo.size(); i++) {
                if (i == supportedRecentCount) {
                    return apps;
                }
                apps.add(getApp(tasksInfo.get(i).topActivity.getPackageName()));
            }
        }
        return apps;
    }
}
