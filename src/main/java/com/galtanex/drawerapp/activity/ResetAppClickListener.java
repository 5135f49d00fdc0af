/*
 * Dialog button handler that resets the whole app. It detaches the swipe window's contact
 * observer, stops the helper service if it is running, restarts the hotspot service and wipes
 * application data. It then schedules the tutorial screen through an alarm and kills the process,
 * so the app comes back with cleared data.
 */
package com.galtanex.drawerapp.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galtanex.drawerapp.services.HelperService;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.Utils;

class ResetAppClickListener implements DialogInterface.OnClickListener {

    final SettingActivity settingActivity;

    ResetAppClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // unregister the swipe window contact observer
        SwipeWindowService.getInstance().unregisterContactObserver();

        // stop helper service
        if (null != HelperService.mContext)
            ((HelperService) HelperService.mContext).stopSelf();

        Utils.restartHotSpotService(settingActivity.mContext, true);

        Utils.clearApplicationData(settingActivity.mContext);

        Intent intent = new Intent(settingActivity.mContext, TutorialActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        // setup pending intent
        settingActivity.setResult(Activity.RESULT_OK, null);
        PendingIntent mPendingIntent = PendingIntent.getActivity(settingActivity.mContext, 123456, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        AlarmManager mgr = (AlarmManager) settingActivity.mContext.
                getSystemService(Context.ALARM_SERVICE);
        // exit the application; the alarm relaunches it at the tutorial
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        // The process ends at once, about 100 ms before the alarm fires, so the tutorial opens in
        // a new process that sees the wiped data.
        System.exit(0);

    }
}
