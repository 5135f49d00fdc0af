/*
 * Applies the user's choice from the hotspot-disable dialog. It stores that the hotspot is off
 * and, if the checkbox is ticked, turns off the battery bar too. It then either schedules a timed
 * re-enable or marks the disable as permanent. The minutes come from spinnerItemValues at the
 * index held in selectedIndex[0]. Afterward the optional response callback is told true, the
 * hotspot is hidden and the dialog closes.
 */
package com.galtanex.drawerapp.services;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.DataStoreUtil;

import java.util.concurrent.TimeUnit;

class HotspotDisableConfirmListener implements DialogInterface.OnClickListener {
    final SwipeWindowService.HotspotDisableResponse hotspotDisableResponse;
    final int[] selectedIndex;
    final long[] spinnerItemValues;
    final SwipeWindowService service;

    HotspotDisableConfirmListener(SwipeWindowService service, long[] spinnerItemValues, int[] selectedIndex, SwipeWindowService.HotspotDisableResponse hotspotDisableResponse) {
        this.service = service;
        this.spinnerItemValues = spinnerItemValues;
        this.selectedIndex = selectedIndex;
        this.hotspotDisableResponse = hotspotDisableResponse;
    }

    public void onClick(DialogInterface dialog, int which) {
        Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_enable 1");
        DataStoreUtil.putValue(this.service.mContext.getString(R.string.hotspot_enable), false);
        // Spinner values are minutes and are converted to milliseconds here; for example, 30 gives
        // 1,800,000.
        long selectedHour = TimeUnit.MINUTES.toMillis(this.spinnerItemValues[this.selectedIndex[0]]);
        System.out.println(selectedHour + " disable limit");
        if (this.service.hideBatteryBarCheckBox.isChecked()) {
            DataStoreUtil.putValue(this.service.mContext.getString(R.string.battery_bar_with_hotspot_enable), false);
        }
        // A spinner value of 0 means no re-enable: the stored re-enable time becomes -1L instead
        // of a future timestamp.
        if (this.spinnerItemValues[this.selectedIndex[0]] != 0) {
            Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 1");
            // The re-enable time is stored as an absolute time, now plus the duration; for 30
            // minutes that is now + 1,800,000 ms.
            DataStoreUtil.putValue(this.service.mContext.getString(R.string.hotspot_re_enable), System.currentTimeMillis() + selectedHour);
            System.out.println(System.currentTimeMillis() + ">>Current Time");
            System.out.println((System.currentTimeMillis() + selectedHour) + ">>Current Time");
            Log.d("SwipeWindowService", "Hide BatteryBar status: " + this.service.hideBatteryBarCheckBox.isChecked());
            // The countdown ticks ten times over the period, every 180,000 ms for 30 minutes. The
            // started timer is kept on the service so other code can cancel it.
            this.service.reEnableCountDownTimer = this.service.new ReEnableCountDownTimer(selectedHour, selectedHour / 10).start();
            Toast.makeText(this.service.mContext, this.service.getString(R.string.hotspot_disabled_temp_toast) + this.spinnerItemValues[this.selectedIndex[0]] + " Minutes", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_re_enable 2");
            DataStoreUtil.putValue(this.service.mContext.getString(R.string.hotspot_re_enable), -1L);
            Toast.makeText(this.service.mContext, this.service.getString(R.string.hotspot_disabled_for_ever_toast), Toast.LENGTH_SHORT).show();
        }
        if (this.hotspotDisableResponse != null) {
            this.hotspotDisableResponse.onResponse(true);
        }
        this.service.setHotspotVisibility(View.GONE);
        dialog.dismiss();
    }
}
