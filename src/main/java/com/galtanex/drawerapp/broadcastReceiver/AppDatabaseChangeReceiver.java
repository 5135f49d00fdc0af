/*
 * Keeps the app database in step with package installs and uninstalls. A fresh install loads the
 * app's details and inserts or updates its record, and removing any other package deletes its
 * record. After either change a broadcast is sent whose action is the app's package name plus
 * ".DB_MODIFIED". Updates that replace an existing package are ignored.
 */
package com.galtanex.drawerapp.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtanex.drawerapp.database.entity.AppDO;
import com.galtanex.drawerapp.utility.AppUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.Utils;

public class AppDatabaseChangeReceiver extends BroadcastReceiver {

    public AppDatabaseChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent inIntent) {
        if (inIntent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // EXTRA_REPLACING is true when an update reinstalls an existing package, so updates
            // change nothing here.
            if (!inIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The intent data is a package: URI, so its scheme-specific part is the package
                // name.
                String packageName = inIntent.getData().getEncodedSchemeSpecificPart();
                AppUtil appUtil = AppUtil.getInstance(context);
                try {
                    // If the first open throws, it is tried once more; a second failure escapes
                    // onReceive.
                    DBUtil.openDB(context);
                } catch (Exception e) {
                    DBUtil.openDB(context);
                }
                DBUtil.insertUpdateApp(appUtil.getApp(packageName));
                context.sendBroadcast(new Intent(Utils.getPackageName(context) + ".DB_MODIFIED"));
            }
        } else if (inIntent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            if (!inIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = inIntent.getData().getEncodedSchemeSpecificPart();
                // Removal of this app's own package is skipped.
                if (!packageName.equals(context.getPackageName())) {
                    try {
                        DBUtil.openDB(context);
                    } catch (Exception e) {
                        DBUtil.openDB(context);
                    }
                    AppDO app = new AppDO();
                    // Only the package name is filled in on the object passed to removeApp.
                    app.setPackageName(packageName);
                    DBUtil.removeApp(app);
                    context.sendBroadcast(new Intent(Utils.getPackageName(context) + ".DB_MODIFIED"));
                }
            }
        }
    }
}
