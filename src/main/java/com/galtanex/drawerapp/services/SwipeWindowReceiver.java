/*
 * Routes broadcasts for the floating hotspot service. Its own actions carry the package name from
 * Utils as a prefix; they drive the overlay, the tutorial, data reload, hotspot visibility, the
 * torch and restart. System broadcasts either close the overlay or refresh its tiles. The
 * system-state branches share one pattern: in MAIN_GRID_MODE the whole adapter is notified, and in
 * TOGGLE_GRID_MODE only the item keyed by a feature string is notified. Nothing happens in either
 * case when no overlay view exists.
 */
package com.galtanex.drawerapp.services;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.Utils;

class SwipeWindowReceiver extends BroadcastReceiver {
    final SwipeWindowService service;

    SwipeWindowReceiver(SwipeWindowService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        // Actions are compared one by one in a fixed order; only the first match runs, and an
        // unmatched action does nothing.
        if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".START_OVERLAY")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] START_OVERLAY");
            // A pending temporary hide is ended early by running its finish step. The field is
            // then cleared so a later START_OVERLAY does not finish it again.
            if (this.service.drawOverDownTimer != null) {
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] START_OVERLAY-->Temporary hidden hotspot is re-enabled(hidden time is flushed)");
                this.service.drawOverDownTimer.onFinish();
                this.service.drawOverDownTimer = null;
            }
            // Without draw-over permission the floating view is not added and the permission
            // notification stays, but the tutorial or overlay step below still runs.
            if (PermissionController.checkSystemAlertPermission(this.service.mContext)) {
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] START_OVERLAY-->Adding hotspot(System permission available to add)");
                this.service.addFloatingView();
                this.service.mNotificationManager.cancel(this.service.PERMISSION_REQUIRED_NOTIFICATION_TAG);
            }
            // The tutorial path returns here, so showOverlay below is not called directly; the
            // feature-alert extra defaults to false.
            if (intent.getBooleanExtra("WITH_TUTORIAL", false)) {
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] START_OVERLAY-->Starting hand animation");
                this.service.playHandAnimation(true, intent.getBooleanExtra("WITH_PROFEATURE_ALERT", false));
                return;
            }
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] START_OVERLAY-->showOverlay");
            this.service.showOverlay(true, false);
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".SHOW_OVERLAY_MESSAGE")) {
            // This only shows the permission tip; no stored state is changed.
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] SHOW_OVERLAY_MESSAGE");
            this.service.showPermissionTip();
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".INIT_DATA_RELOAD")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] INIT_DATA_RELOAD");
            this.service.initDataReload();
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".HIDE_HOTSPOT")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] HIDE_HOTSPOT");
            // HIDE_HOTSPOT and REFRESH_SERVICE change only the hotspot's visibility, not the
            // stored hotspot settings.
            this.service.setHotspotVisibility(View.GONE);
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".REFRESH_SERVICE")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] REFRESH_SERVICE-->Just setting visibility to VISIBLE");
            this.service.setHotspotVisibility(View.VISIBLE);
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".TURN_OFF_TORCH")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] TURN_OFF_TORCH-->Removing notification");
            // The torch notification is cancelled right after the toggle call.
            ActionUtil.getInstance(this.service.mContext).toggleTorch();
            this.service.mNotificationManager.cancel(ActionUtil.TORCH_ENABLED_NOTIFICATION);
            // In TOGGLE_GRID_MODE only the flash tile is refreshed, while in any other mode an
            // existing view gets a full adapter refresh. The system-state branches below differ:
            // they refresh the whole adapter only in MAIN_GRID_MODE.
            if (this.service.overlayMode == SwipeWindowService.TOGGLE_GRID_MODE && this.service.emptyView != null) {
                this.service.emptyView.notifyItemChanged("android.hardware.camera.flash");
            } else if (this.service.emptyView != null) {
                this.service.emptyView.notifyAdapterDataChanged();
            }
        } else if (intent.getAction().equals(Utils.getPackageName(this.service.mContext) + ".RESTART")) {
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART");
            // With permission, a restart re-adds the hotspot and resets stored state; without
            // permission, only the not-permitted notice is shown.
            if (PermissionController.checkSystemAlertPermission(this.service.mContext)) {
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART-->Adding hotspot(System permission available to add1)");
                this.service.addFloatingView();
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART-->Removing restart hotspot service notifications");
                // The notification manager is fetched again before both the disabled and
                // permission-required notifications are cancelled.
                this.service.mNotificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
                this.service.mNotificationManager.cancel(this.service.HOTSPOT_DISABLED_NOTIFICATION_TAG);
                this.service.mNotificationManager.cancel(this.service.PERMISSION_REQUIRED_NOTIFICATION_TAG);
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART-->Setting re-enable time to 0 and state of hotspot enable is true");
                Log.d("SwipeWindowService", "[HOTSPOT] R.string.hotspot_enable 5");
                DataStoreUtil.putValue(this.service.mContext.getString(R.string.hotspot_enable), true);
                // The re-enable time is set to 0. This differs from the -1L the confirm listener
                // stores for a permanent disable and from the future timestamp it stores for a
                // timed one.
                DataStoreUtil.putValue(this.service.mContext.getString(R.string.hotspot_re_enable), 0L);
                Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART-->Hotspot visibility to VISIBLE");
                this.service.setHotspotVisibility(View.VISIBLE);
                // Any running re-enable countdown is cancelled; both paths then return.
                if (this.service.reEnableCountDownTimer != null) {
                    this.service.reEnableCountDownTimer.cancel();
                    return;
                }
                return;
            }
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] RESTART-->Draw over permissions not granted");
            this.service.showDrawOverOtherAppsNotPermitted();
        } else if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            // The overlay is removed and the mode is reset to NO_GRID_MODE before the hotspot is
            // shown again.
            this.service.removeEmptyView();
            this.service.setOverlayMode(SwipeWindowService.NO_GRID_MODE);
            Log.d("SwipeWindowService", "[BROADCAST_RECEIVED] ACTION_CLOSE_SYSTEM_DIALOGS-->");
            this.service.setHotspotVisibility(View.VISIBLE);
        } else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            Log.d("OverlayActivity", "[BROADCAST_RECEIVED] BluetoothAdapter.ACTION_STATE_CHANGED");
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // A missing extra yields Integer.MIN_VALUE, which matches neither state and is
                // ignored. Only STATE_ON and STATE_OFF react, not the intermediate states.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    if (this.service.overlayMode == SwipeWindowService.MAIN_GRID_MODE) {
                        if (this.service.emptyView != null) {
                            this.service.emptyView.notifyAdapterDataChanged();
                        }
                    } else if (this.service.overlayMode == SwipeWindowService.TOGGLE_GRID_MODE && this.service.emptyView != null) {
                        // The LE tile key is used when either ActionUtil or the package manager
                        // reports Bluetooth LE; otherwise the classic Bluetooth key is used.
                        if (ActionUtil.getInstance(this.service.mContext).isBluetoothLEAvailable() || this.service.mContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                            this.service.emptyView.notifyItemChanged("android.hardware.bluetooth_le");
                        } else {
                            this.service.emptyView.notifyItemChanged("android.hardware.bluetooth");
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
            Log.d("OverlayActivity", "[BROADCAST_RECEIVED] AudioManager.RINGER_MODE_CHANGED_ACTION");
            // Ringer changes trigger a refresh without checking which mode the ringer switched to.
            if (this.service.overlayMode == SwipeWindowService.MAIN_GRID_MODE) {
                if (this.service.emptyView != null) {
                    this.service.emptyView.notifyAdapterDataChanged();
                }
            } else if (this.service.overlayMode == SwipeWindowService.TOGGLE_GRID_MODE && this.service.emptyView != null) {
                this.service.emptyView.notifyItemChanged("audio");
            }
        } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            // A missing extra yields WIFI_STATE_UNKNOWN, which is ignored along with the enabling
            // and disabling states.
            int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
            Log.d("OverlayActivity", "[BROADCAST_RECEIVED] WifiManager.WIFI_STATE_CHANGED_ACTION");
            if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                if (this.service.overlayMode == SwipeWindowService.MAIN_GRID_MODE) {
                    if (this.service.emptyView != null) {
                        this.service.emptyView.notifyAdapterDataChanged();
                    }
                } else if (this.service.overlayMode == SwipeWindowService.TOGGLE_GRID_MODE && this.service.emptyView != null) {
                    this.service.emptyView.notifyItemChanged("android.hardware.wifi");
                }
            }
        } else if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            // Only the values 13 and 11 trigger a refresh; a missing extra yields 0 and is
            // ignored.
            int apState = intent.getIntExtra("wifi_state", 0);
            Log.d("OverlayActivity", "[BROADCAST_RECEIVED] WifiManager.WIFI_AP_STATE_CHANGED");
            if (apState == 13 || apState == 11) {
                if (this.service.overlayMode == SwipeWindowService.MAIN_GRID_MODE) {
                    if (this.service.emptyView != null) {
                        this.service.emptyView.notifyAdapterDataChanged();
                    }
                } else if (this.service.overlayMode == SwipeWindowService.TOGGLE_GRID_MODE && this.service.emptyView != null) {
                    this.service.emptyView.notifyItemChanged("WIFI_AP_TOGGLE");
                }
            }
        }
    }
}
