/*
 * Turns string tags for quick-access grid tiles into tile entities, and runs the action behind
 * each tag. The tags are PackageManager feature names, settings keys, service names and custom
 * button names. getInstance keeps one shared instance and replaces a static Context on every call,
 * and all other methods use that Context. The two list builders make tiles through
 * getActionEntityByTag, and only toggles that pass isServiceAvailable are included. startAction
 * logs an analytics event and then flips a system setting in place, opens a settings screen, or
 * launches SwipeOpenActivity; getActionID and openActionSettings accept the same tags. Torch state
 * lives in static fields shared by toggleTorch, a 30-second auto-off timer and a notification.
 */
package com.galtanex.drawerapp.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SwipeOpenActivity;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.exception.NoPermissionException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtil {

    /**
     * Notification id used both to post the torch notification and to cancel it, so the on and off
     * paths of toggleTorch refer to the same notification.
     */
    public static final int TORCH_ENABLED_NOTIFICATION = 201;

    //Specific Action aID
    final private static int SEARCH_ID = 10;
    final private static int FREQUENT_CONTACT_ID = 11;
    final private static int FREQUENT_APP_ID = 12;
    final private static int CALL_LOGS_ID = 13;

    //Grid Actions
    final private static int WIFI_ID = 100;
    final private static int LOCATION_ID = 101;
    final private static int TORCH_ID = 102;
    final private static int NFC_ID = 103;
    final private static int BLUETOOTH_ID = 104;
    final private static int ROTATION_ID = 105;
    final private static int AUDIO_ID = 106;
    final private static int CONNECTIVITY_ID = 107;
    final private static int SYNC_ID = 108;
    final private static int WIFI_AP_ID = 109;

    /**
     * Single shared instance created lazily by getInstance. Every method reads the static
     * mContext, which getInstance overwrites on each call, so later work uses the Context of the
     * most recent caller.
     */
    private static ActionUtil actionUtility;
    static Context mContext;
    private static CameraUtil cameraUtil;
    /**
     * Static torch state. getActionEntityByTag reads it for the tile label, and the auto-off timer
     * in showCameraNotification reads it 30 seconds later. It is assigned only in toggleTorch,
     * after the hardware has been switched.
     */
    static boolean torchEnabled;
    /**
     * Fixed action tiles, listed by getAvailableActionEntities in this order with no availability
     * check.
     */
    String[] tagArr = {"SEARCH_BUTTON", "FREQUENT_CONTACT_BUTTON",
            "FREQUENT_APP_BUTTON", "CALL_LOGS_BUTTON"};
    /**
     * Toggle tags in tile order; each entry is also a tag accepted by startAction,
     * getActionEntityByTag, getActionID and openActionSettings. Bluetooth LE must stay ahead of
     * classic Bluetooth: isServiceAvailable records the LE result in bluetoothLEAvailable, and the
     * classic entry is offered only when LE was not found, so at most one Bluetooth tile appears.
     */
    String[] toggleArr = {
            PackageManager.FEATURE_WIFI,
            "WIFI_AP_TOGGLE",
            Context.CONNECTIVITY_SERVICE,
            PackageManager.FEATURE_BLUETOOTH_LE,
            PackageManager.FEATURE_BLUETOOTH,
            PackageManager.FEATURE_LOCATION_GPS,
            "MASTER_SYNC",
            Settings.System.ACCELEROMETER_ROTATION,
            Context.AUDIO_SERVICE,
            PackageManager.FEATURE_CAMERA_FLASH,
            PackageManager.FEATURE_NFC
    };

    /**
     * Assigned by isServiceAvailable when it checks flash support on Lollipop and later.
     */
    private CameraManager mCameraManager;
    /**
     * Auto-off timer created each time the torch is switched on. toggleTorch cancels it before
     * every toggle, so a timer from an earlier switch-on cannot fire after the torch has been
     * toggled again.
     */
    private static CountDownTimer torchCountDown;

    /**
     * Set only by isServiceAvailable for the Bluetooth LE tag, and false until that check has run.
     */
    private boolean bluetoothLEAvailable;
    /**
     * Records that configApState switched Wi-Fi off to start the hotspot, so Wi-Fi can be switched
     * back on when the hotspot goes off. toggleWifi clears it on every call.
     */
    private boolean wifiWasEnabled;

    /**
     * Legacy camera held open while the torch is on below Lollipop. It is released and set to null
     * when the torch goes off, so the next switch-on opens it again.
     */
    public static Camera cam;

    /**
     * The Context argument replaces the static mContext even when the instance already exists.
     */
    public static ActionUtil getInstance(Context context) {
        mContext = context;
        if (actionUtility == null) {
            actionUtility = new ActionUtil();
        }
        return actionUtility;
    }

    /**
     * Meaningful only after isServiceAvailable has been called with the Bluetooth LE tag, for
     * example through getAvailableToggleActionEntities.
     */
    public boolean isBluetoothLEAvailable() {
        return bluetoothLEAvailable;
    }


    /**
     * Navigation buttons are logged as "Action accessed". Anything else, including an unknown tag,
     * is logged as "Toggle accessed" and also updates the usage counts. Toggles return their
     * helper's result straight from the switch. Navigation buttons fall through to the shared
     * launch and return true; for example, "SEARCH_BUTTON" with package string p gives the action
     * "p.QUICK_SEARCH".
     */
    public boolean startAction(String action) {
        Intent i;
        // Base of the activity action. An unrecognised tag leaves it unchanged, so the default
        // path launches SwipeOpenActivity with the bare package string as its action.
        String activityAction = Utils.getPackageName(mContext);
        if (action.equals("FREQUENT_APP_BUTTON") || action.equals("FREQUENT_CONTACT_BUTTON") ||
                action.equals("SEARCH_BUTTON") || action.equals("HOW_TO_BUTTON") ||
                action.equals("ABOUT_BUTTON") || action.equals("THEME_BUTTON") || action.equals("UPDATE_BUTTON") ||
                action.equals("HOTSPOT_CONFIG_BUTTON") || action.equals("SETTING_BUTTON") || action.equals("CALL_LOGS_BUTTON")) {

            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Grid Usage")
                    .setAction("Action accessed")
                    .setLabel(action + " accessed")
                    .setValue(1)
                    .build());

        } else {

            DrawerApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Grid Usage")
                    .setAction("Toggle accessed")
                    .setLabel(action + " accessed")
                    .setValue(1)
                    .build());

            Utils.updateUsageCounts(mContext);

        }
        switch (action) {
            case "FREQUENT_APP_BUTTON":
                // The list is requested from EntityProviderUtil before the activity is started by
                // the shared launch below.
                EntityProviderUtil.getInstance(mContext).loadList(EntityProviderUtil.FREQUENT_APPS_LIST);
                activityAction = activityAction + ".QUICK_FREQUENT_APPS";
                break;
            case "FREQUENT_CONTACT_BUTTON":
                EntityProviderUtil.getInstance(mContext).loadList(EntityProviderUtil.FREQUENT_CONTACTS_LIST);
                activityAction = activityAction + ".QUICK_FREQUENT_CONTACTS";
                break;
            case "SEARCH_BUTTON":
                activityAction = activityAction + ".QUICK_SEARCH";
                break;
            case "CALL_LOGS_BUTTON":
                return openCallLog();
            case "HOW_TO_BUTTON":
                activityAction = activityAction + ".QUICK_HELP";
                break;
            case "UPDATE_BUTTON":
                activityAction = activityAction + ".QUICK_ABOUT_UPDATE";
                break;
            case "ABOUT_BUTTON":
                activityAction = activityAction + ".QUICK_ABOUT";
                break;
            case "THEME_BUTTON":
                activityAction = activityAction + ".QUICK_THEME";
                // The theme screen is launched with only FLAG_ACTIVITY_NEW_TASK, and the main
                // overlay is not removed first, unlike the shared launch at the end.
                i = new Intent(mContext, SwipeOpenActivity.class);
                i.setAction(activityAction);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                return true;
            case "HOTSPOT_CONFIG_BUTTON":
                activityAction = activityAction + ".QUICK_HOTSPOT_CONFIG";
                break;
            case "SETTING_BUTTON":
                activityAction = activityAction + ".QUICK_SETTING";
                break;
            case PackageManager.FEATURE_WIFI:
                return toggleWifi();
            case PackageManager.FEATURE_BLUETOOTH_LE:
            case PackageManager.FEATURE_BLUETOOTH:
                return toggleBluetooth();
            case PackageManager.FEATURE_CAMERA_FLASH:
                return toggleTorch();
            case PackageManager.FEATURE_NFC:
                return toggleNFC();
            case PackageManager.FEATURE_LOCATION_GPS:
                return toggleLocation();
            case Settings.System.ACCELEROMETER_ROTATION:
                return toggleAutoRotation();
            case Context.AUDIO_SERVICE:
                return toggleSoundProfile();
            case "WIFI_AP_TOGGLE":
                return configApState();
            case "MASTER_SYNC":
                return toggleSync();
            case Context.CONNECTIVITY_SERVICE:
                // Below Lollipop the reflective call flips mobile data in place and returns false.
                // On Lollipop and later it opens the data usage screen and returns true. Any
                // reflection failure is printed and reported as false.
                try {
                    return toggleDataConnection();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                return false;
            default:
                break;
        }
        // Shared launch for navigation buttons. The overlay is removed first; CLEAR_TASK with
        // NEW_TASK then starts SwipeOpenActivity in a fresh task that is excluded from recents.
        LaunchController.removeMainOverlay();
        i = new Intent(mContext, SwipeOpenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setAction(activityAction);
        mContext.startActivity(i);
        return true;
    }

    /**
     * Opens the call log by MIME type rather than by component, after removing the main overlay.
     * Returns true because a screen was opened.
     */
    private boolean openCallLog() {
        Log.i("Started", " Call Logs");
        LaunchController.removeMainOverlay();
        Intent callLog = new Intent();
        callLog.setAction(Intent.ACTION_VIEW);
        callLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callLog.setType(CallLog.Calls.CONTENT_TYPE);
        mContext.startActivity(callLog);
        return true;
    }

    /**
     * Takes the tag from the "action_item" field of a JSON string and builds its tile with live
     * state checks. If parsing fails the tag stays empty, which reaches the default case of
     * getActionEntityByTag.
     */
    public ActionEntity getActionEntity(String action) {
        String action_item = "";
        try {
            JSONObject query = new JSONObject(action);
            action_item = query.getString("action_item");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getActionEntityByTag(action_item, true);
    }

    /**
     * Builds a tile's label, icon glyph, background colour and has-settings flag. With checkState
     * false every "is it off" test short-circuits, so toggles take their enabled branch; Wi-Fi
     * then gets the "on" label and wifiBackground without querying WifiManager. With checkState
     * true, a toggle that is off keeps disabledBackground.
     */
    public ActionEntity getActionEntityByTag(String action_item, boolean checkState) {

        ActionEntity actionEntity = new ActionEntity();
        // Starting values that the default case keeps for an unknown or empty tag: the
        // frequent-apps title and the disabled background.
        String name = mContext.getString(R.string.title_frequent_app);
        int bgd = R.color.disabledBackground;
        int iconGlyphId;
        boolean useAlterbgd = false;
        boolean hasSettings = false;

        switch (action_item) {
            case PackageManager.FEATURE_WIFI:
                name = mContext.getString(R.string.title_wifi);
                if (checkState && !isWifiEnabled()) {
                    name = name + " " + mContext.getString(R.string.label_off);
                    iconGlyphId = R.string.mi_wifi_disabled;
                } else {
                    name = name + " " + mContext.getString(R.string.label_on);
                    bgd = R.color.wifiBackground;
                    iconGlyphId = R.string.mi_wifi_enabled;
                }
                hasSettings = true;
                break;

            case PackageManager.FEATURE_BLUETOOTH:
            case PackageManager.FEATURE_BLUETOOTH_LE:
                name = mContext.getString(R.string.title_bluetooth);
                if (checkState && !isBluetoothEnabled()) {
                    iconGlyphId = R.string.mi_bluetooth_disabled;
                    name = name + " " + mContext.getString(R.string.label_off);
                } else {
                    iconGlyphId = R.string.mi_bluetooth_enabled;
                    bgd = R.color.bluetoothBackground;
                    name = name + " " + mContext.getString(R.string.label_on);
                }
                hasSettings = true;
                break;
            case PackageManager.FEATURE_NFC:
                name = mContext.getString(R.string.title_nfc);
                hasSettings = true;
                iconGlyphId = R.string.mi_nfc;
                bgd = R.color.nfcBackground;
                break;
            case "WIFI_AP_TOGGLE":
                name = mContext.getString(R.string.title_wifi_ap);
                if (checkState && !isApOn()) {
                    name = name + " " + mContext.getString(R.string.label_off);
                    iconGlyphId = R.string.mi_wifi_ap_disabled;
                } else {
                    name = name + " " + mContext.getString(R.string.label_on);
                    bgd = R.color.wifiApBackground;
                    iconGlyphId = R.string.mi_wifi_ap_enabled;
                }
                hasSettings = true;
                break;
            case Context.CONNECTIVITY_SERVICE:
                name = mContext.getString(R.string.title_data_connectivity);
                // The data icon is the same in both states; only the label and background follow
                // isMobileNetworkEnable, which reports off whenever its reflective lookup fails.
                if (checkState && !isMobileNetworkEnable()) {
                    name = name + " " + mContext.getString(R.string.label_off);
                } else {
                    bgd = R.color.mobileDataBackground;
                    name = (name + " " + mContext.getString(R.string.label_on));
                }
                hasSettings = true;
                iconGlyphId = R.string.mi_data_enabled;
                break;

            case Settings.System.ACCELEROMETER_ROTATION:
                // When rotation is off, the locked title is kept without an on/off suffix. The
                // enabled branch replaces it with the plain auto-rotation title.
                name = mContext.getString(R.string.title_auto_rotation_locked);
                hasSettings = true;
                if (checkState && !isAutoRotationEnabled()) {
                    iconGlyphId = R.string.mi_auto_rotation_disabled;
                } else {
                    name = mContext.getString(R.string.title_auto_rotation);
                    bgd = R.color.rotationBackground;
                    iconGlyphId = R.string.mi_auto_rotation_enabled;
                }
                break;

            case Context.AUDIO_SERVICE:
                hasSettings = true;
                // The vibrate label is the starting value. Silent mode is also not
                // RINGER_MODE_NORMAL, so it shows the vibrate tile as well.
                name = mContext.getString(R.string.title_vibrate_profile) + " " + mContext.getString(R.string.label_on);
                if (checkState && !isSoundEnabled()) {
                    iconGlyphId = R.string.mi_ringer_vibrate;
                    bgd = R.color.vibrateBackground;
                } else {
                    name = mContext.getString(R.string.title_sound_profile) + " " + mContext.getString(R.string.label_on);
                    bgd = R.color.soundBackground;
                    iconGlyphId = R.string.mi_ringer_normal;
                }
                break;

            case PackageManager.FEATURE_CAMERA_FLASH:
                name = mContext.getString(R.string.title_torch);
                // Both torch branches use the same glyph and the alternate background style; only
                // the colour and the on/off suffix differ.
                if (checkState && !torchEnabled) {
                    name = name + " " + mContext.getString(R.string.label_off);
                    useAlterbgd = true;
                    iconGlyphId = R.string.fa_torch_enabled;
                } else {
                    bgd = R.color.torchBackground;
                    name = name + " " + mContext.getString(R.string.label_on);
                    useAlterbgd = true;
                    iconGlyphId = R.string.fa_torch_enabled;
                }
                break;

            case "MASTER_SYNC":
                hasSettings = true;
                name = mContext.getString(R.string.title_sync);
                if (checkState && !isSyncEnabled()) {
                    iconGlyphId = R.string.mi_sync_disabled;
                    name = name + " " + mContext.getString(R.string.label_off);
                } else {
                    bgd = R.color.syncBackground;
                    iconGlyphId = R.string.mi_sync_enabled;
                    name = name + " " + mContext.getString(R.string.label_on);
                }
                break;

            case PackageManager.FEATURE_LOCATION_GPS:
                hasSettings = true;
                name = mContext.getString(R.string.title_location_off);
                // The tile shows as off only when both the GPS and network providers are off.
                // Otherwise the label prefers GPS over network. If neither provider is on, which
                // can happen when checkState is false, the "location off" title is kept but the
                // enabled colour and icon are used.
                if (checkState && !isLocationGPSEnabled() && !isLocationNetworkEnabled()) {
                    iconGlyphId = R.string.mi_location_disabled;
                } else {
                    name = isLocationGPSEnabled() ? mContext.getString(R.string.title_location_gps) :
                            isLocationNetworkEnabled() ?
                                    mContext.getString(R.string.title_location_network) : name;

                    bgd = R.color.locationBackground;
                    iconGlyphId = R.string.mi_location_enabled;
                }
                break;

            case "CALL_LOGS_BUTTON":
                name = mContext.getString(R.string.title_call_logs);
                iconGlyphId = R.string.mi_recent;
                bgd = R.color.callLogsBackground;
                break;

            case "SEARCH_BUTTON":
                name = mContext.getString(R.string.title_search);
                iconGlyphId = R.string.mi_search;
                bgd = R.color.searchBackground;
                break;

            case "FREQUENT_CONTACT_BUTTON":
                name = mContext.getString(R.string.title_frequent_contact);
                iconGlyphId = R.string.mi_recent_contacts;
                bgd = R.color.contactBackground;
                break;

            case "FREQUENT_APP_BUTTON":
                name = mContext.getString(R.string.title_frequent_app);
                iconGlyphId = R.string.mi_recent_apps;
                bgd = R.color.appBackground;
                break;
            default:
                iconGlyphId = R.string.mi_recent_apps;
                break;
        }

        // The alternate style goes through the four-argument overload of
        // Utils.getContextActionImage; only the torch case sets it.
        if (!useAlterbgd) {
            actionEntity.setIcon(Utils.getContextActionImage(mContext, mContext.getString(iconGlyphId),
                    mContext.getResources().getColor(bgd)));
        } else {
            actionEntity.setIcon(Utils.getContextActionImage(mContext, mContext.getString(iconGlyphId),
                    mContext.getResources().getColor(bgd), useAlterbgd));
        }
        actionEntity.setHasSettings(hasSettings);
        // Without state checking, a label is cut before its first "("; for example, "Abc (x)"
        // becomes "Abc " with the trailing space kept.
        if (!checkState && name.indexOf("(") != -1) {
            actionEntity.setName(name.substring(0, name.indexOf("(")));
        } else {
            actionEntity.setName(name);
        }
        actionEntity.setAction(action_item);
        return actionEntity;
    }

    //sync
    private boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    private boolean toggleSync() {
        // Flips master sync to the opposite of its current value and returns false, since no
        // screen is opened.
        ContentResolver.setMasterSyncAutomatically(!isSyncEnabled());
        return false;
    }

    private void openSyncSettings() {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Builds the four fixed tiles in tagArr order without state checks.
     */
    public List<BaseEntity> getAvailableActionEntities() {
        List<BaseEntity> tempArr = new ArrayList<BaseEntity>();
        for (String item : tagArr) {
            tempArr.add(getActionEntityByTag(item, false));
        }
        return tempArr;
    }


    /**
     * Builds tiles only for toggles that the device supports, in toggleArr order. The same loop
     * runs the Bluetooth LE check before the classic Bluetooth one, which the Bluetooth filter
     * depends on.
     */
    public List<BaseEntity> getAvailableToggleActionEntities() {
        List<BaseEntity> tempArr = new ArrayList<BaseEntity>();
        for (String item : toggleArr) {
            if (isServiceAvailable(item)) {
                tempArr.add(getActionEntityByTag(item, false));
            }
        }
        return tempArr;
    }

    //Audio Management
    public boolean isSoundEnabled() {
        AudioManager aManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL counts as sound on.
        return aManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public boolean toggleSoundProfile() {
        AudioManager aManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate both go to normal, and normal goes to vibrate. Repeated presses
        // therefore alternate between normal and vibrate and never select silent. Returns false
        // because the change is made in place.
        switch (aManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("RINGER MODE", "Vibrate mode");
                aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("RINGER MODE", "Normal mode");
                aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
        }
        return false;
    }

    private void openSoundProfileSettings() {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Decides whether a toggle tag gets a tile. Tags that are PackageManager feature names reach
     * the default case, which passes the tag itself to hasSystemFeature. The sound, data and sync
     * tiles are always offered.
     */
    public boolean isServiceAvailable(String action) {
        boolean available = true;
        switch (action) {
            case "WIFI_AP_TOGGLE":
                Log.i("WIFI_AP_TOGGLE", "avail: " + mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI));
                available = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
                break;
            case PackageManager.FEATURE_CAMERA_FLASH:

                // On Lollipop and later, flash support is read from the characteristics of camera
                // id "0". An access error or an unknown id marks the tile unavailable.
                if (SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP) {
                    mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                    try {
                        available = mCameraManager.getCameraCharacteristics("0").get(
                                CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    } catch (CameraAccessException | IllegalArgumentException e) {
                        e.printStackTrace();
                        available = false;
                    }
                } else {
                    available = mContext.getPackageManager().hasSystemFeature(action);
                }
                break;
            case Settings.System.ACCELEROMETER_ROTATION:
                // Rotation is offered only when a default accelerometer exists.
                Sensor accelerometer = ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometer == null) {
                    available = false;
                }
                break;
            case PackageManager.FEATURE_BLUETOOTH_LE:
                bluetoothLEAvailable = mContext.getPackageManager().hasSystemFeature(action);
                available = bluetoothLEAvailable;
                break;

            // Relies on bluetoothLEAvailable being set by the LE case. If this case ran first, the
            // flag would still be false and LE support would be ignored.
            case PackageManager.FEATURE_BLUETOOTH:
                available = !bluetoothLEAvailable &&
                        mContext.getPackageManager().hasSystemFeature(action);
                break;

            case Context.AUDIO_SERVICE:
                //Show in all available devices.
                break;
            case Context.CONNECTIVITY_SERVICE:
                //Show in all available devices.
                break;
            case "MASTER_SYNC":
                //no check required
                break;

            default:
                available = mContext.getPackageManager().hasSystemFeature(action);
        }
        return available;
    }

    //Airplane Mode
    private void toggleAirplaneMode() {
        Log.i("Toggle action", "airplane mode toggled");
    }

    private void openAirplaneModeSettings() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    //NFC
    private boolean isNFCEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        // A device with no default NFC adapter counts as disabled.
        if (nfcAdapter == null)
            return false;
        return nfcAdapter.isEnabled();
    }

    //DataConnection
    private boolean toggleDataConnection() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Result is true when a settings screen was opened instead of changing data here.
        boolean toggleNotAllowed = false;
        if (SystemInformationUtil.SDK < Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below Lollipop, the manager's private "mService" field is read by reflection, and
            // its setMobileDataEnabled(boolean) method is invoked with the opposite of the current
            // state. A missing field or method throws back to startAction, which returns false.
            Field serviceField = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(dataManager);
            Class<?> serviceClass = Class.forName(service.getClass().getName());
            Method mtd = serviceClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            mtd.setAccessible(true);
            mtd.invoke(service, !isMobileNetworkEnable());
        } else {
            toggleNotAllowed = true;
            openDataConnectionSettings();
        }
        return toggleNotAllowed;
    }

    private void openDataConnectionSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Launches a named activity of the com.android.settings package. CLEAR_TOP brings an
        // existing instance forward instead of stacking a new one.
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //NFC
    private boolean toggleNFC() {
        Log.i("Toggle action", "NFC mode toggled");
        openNFCSettings();
        // The toast text depends on the current NFC state. Returns true because the user makes the
        // change in the settings screen.
        Toast.makeText(mContext, isNFCEnabled() ? "Disable" : "Enable NFC here", Toast.LENGTH_LONG).show();
        return true;
    }

    private void openNFCSettings() {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * gets the state of Mobile Data Connection Mobile
     *
     * @return boolean
     */
    private boolean isMobileNetworkEnable() {
        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        try {
            // Calls getMobileDataEnabled on the ConnectivityManager by reflection. Any failure
            // leaves the default false, so the data tile then shows as off.
            Class cmClass = Class.forName(mgr.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(mgr);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    //Notification Management
    private void showCameraNotification(NotificationManager manager) {
        // The title and text of the notification replace the R.string.XXXX placeholder with the
        // app name.
        NotificationCompat.Builder mBuilder = Utils.createNotificationBuilder(mContext,
                mContext.getString(R.string.lbl_torch_is_on).replace(mContext.getString(R.string.XXXX),
                        mContext.getString(R.string.app_name)), R.drawable.ic_stat_name,
                mContext.getString(R.string.notification_title_torch).replace(mContext
                        .getString(R.string.XXXX), mContext.getString(R.string.app_name)),
                mContext.getString(R.string.lbl_torch_off), true);
        // One intent serves both the timer and the notification tap: each sends the broadcast
        // whose action is the package string plus ".TURN_OFF_TORCH".
        final Intent i = new Intent(Utils.getPackageName(mContext) + ".TURN_OFF_TORCH");
        // The interval equals the 30,000 ms total and onTick is empty, so the only effect is
        // onFinish after 30 seconds. It sends the broadcast only if the torch is still marked on.
        torchCountDown = new CountDownTimer(1000 * 30, 1000 * 30) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (torchEnabled) {
                    mContext.sendBroadcast(i);
                }
            }
        };
        torchCountDown.start();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time the
        // torch goes on, rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        manager.notify(TORCH_ENABLED_NOTIFICATION, mBuilder.build());
    }

    //Flashlight
    public boolean toggleTorch() {
        //if the torch countdown is running then cancel it
        if (torchCountDown != null) {
            torchCountDown.cancel();
        }

        // The torch changes only when the permission check returns true. Exceptions are printed
        // and swallowed, and the method always returns false.
        Log.i("Toggle action", "flash mode toggled");
        try {
            if (PermissionController.checkTorchPermission(mContext, true)) {

                boolean isLollipop = false;
                if (SystemInformationUtil.SDK >= Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (!isLollipop) {
                    System.out.println("This was called");
                    // The legacy camera is opened once and reused while on. Switching on sets
                    // torch flash mode and starts the preview; switching off resets the mode,
                    // stops the preview and releases the camera.
                    if (cam == null) {
                        cam = Camera.open();
                    }
                    Camera.Parameters p = cam.getParameters();

                    if (!torchEnabled) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        cam.setParameters(p);
                        cam.startPreview();
                        torchEnabled = true;
                        showCameraNotification(manager);
                    } else {
                        manager.cancel(TORCH_ENABLED_NOTIFICATION);
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        cam.setParameters(p);
                        cam.stopPreview();
                        cam.release();
                        cam = null;
                        torchEnabled = false;
                    }
                } else {
                    System.out.println("QuickTorch: " + torchEnabled);
                    // A CameraUtil is created on demand and discarded when the torch goes off, so
                    // each switch-on uses a new instance. The notification and its timer are set
                    // up before torchEnabled becomes true; the timer checks the flag 30 seconds
                    // later.
                    if (cameraUtil == null) {
                        cameraUtil = new CameraUtil(mContext);
                    }
                    if(!torchEnabled) {
                        cameraUtil.turnOnFlashLight();
                        showCameraNotification(manager);
                        torchEnabled = true;
                    }
                    else {
                        cameraUtil.turnOffFlashLight();
                        cameraUtil = null;
                        manager.cancel(TORCH_ENABLED_NOTIFICATION);
                        torchEnabled = false;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Location
    private boolean isLocationGPSEnabled() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isLocationNetworkEnabled() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean toggleLocation() {
        Log.i("Toggle action", "location mode toggled");
        // Location is not changed here. The source settings screen is opened with a hint toast,
        // and the method returns true.
        openLocationSettings();
        Toast.makeText(mContext, R.string.location_toggle_toast, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //Bluetooth
    private boolean isBluetoothEnabled() {
        // Reads Bluetooth state from the default adapter.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private boolean toggleBluetooth() {

        Log.i("Toggle action", "Bluetooth mode toggled");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Requests enable or disable through the adapter, and returns false because no screen is
        // opened.
        if (isBluetoothEnabled()) {
            mBluetoothAdapter.disable();
        } else {
            mBluetoothAdapter.enable();
        }
        return false;
    }

    private void openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //WIFI
    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    private boolean toggleWifi() {
        Log.i("Toggle action", "wiFi mode toggled");
        // Clearing the flag means a Wi-Fi tile press cancels any pending Wi-Fi restore. If the
        // hotspot is on, configApState runs first with the flag already false, so it turns the
        // hotspot off without touching Wi-Fi. Wi-Fi is then set to the opposite of its state as
        // read after that step.
        wifiWasEnabled = false;
        if (isApOn()) {
            configApState();
        }
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(!isWifiEnabled());
        return false;
    }

    private boolean isApOn() {
        WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        try {
            // Looks up isWifiApEnabled declared on the manager's class by reflection; any failure
            // is printed and counts as off.
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Toggles the Wi-Fi hotspot. Wi-Fi is turned off before the hotspot
     * is enabled and turned back on after it is disabled.
     *
     * @return false if the toggle succeeded, else true
     */
    private boolean configApState() {

        //On API >22 we need to ask for permission
        if (SystemInformationUtil.SDK > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.System.canWrite(mContext)) {
            // Above API 22 without write-settings permission, a dialog is shown whose OK button
            // opens the write-settings screen. If the dialog throws NoPermissionException, a toast
            // is shown and the screen is opened directly. In both cases the hotspot is untouched
            // and the method returns true.
            try {
                AlertDialogUtil.showOkCancelAlert(mContext, mContext.getString(R.string.label_write_settings_required), mContext.getString(R.string.desc_permission_write_settings).replace("XXXX", mContext.getString(R.string.app_name)), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                });
            } catch (NoPermissionException e) {
                Toast.makeText(mContext, "Turn on WRITE PERMISSION for " + mContext.getString(R.string.app_name), Toast.LENGTH_LONG).show();
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                e.printStackTrace();
            }
            return true;
        } else {

            System.out.println("yoooooooooooooooo" + isApOn());
            WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            try {
                // The hotspot state is read once and used both for the Wi-Fi step and for the new
                // state, which is !apOn.
                boolean apOn = isApOn();

                // When the hotspot is switched on while Wi-Fi is on, toggleWifi turns Wi-Fi off
                // first and the flag is set afterwards, because toggleWifi clears it. For example,
                // with the hotspot off and Wi-Fi on: Wi-Fi goes off, the flag becomes true and the
                // hotspot goes on. A later call then switches the hotspot off and Wi-Fi back on.
                if (!apOn && isWifiEnabled()) {
                    Toast.makeText(mContext, R.string.wifi_disabled_on_hotspot_enabled, Toast.LENGTH_SHORT).show();
                    toggleWifi();
                    wifiWasEnabled = true;
                } else if (!apOn) {
                    // Wi-Fi was already off, so switching the hotspot off later leaves it off.
                    wifiWasEnabled = false;
                }
                //Second boolean toggles true-enabled, false-disabled
                Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // Invokes setWifiApEnabled(WifiConfiguration, boolean) by reflection with a null
                // configuration. Any exception in this block is printed and the method returns
                // true.
                method.invoke(wifimanager, null, !apOn);
                System.out.println("wifiWasEnabled");
                System.out.println(apOn);
                System.out.println(wifiWasEnabled);
                // Wi-Fi is restored only after the hotspot has been switched off, and only if this
                // code had turned it off.
                if (apOn && wifiWasEnabled) {
                    toggleWifi();
                }
                return false;
            } catch (Exception ignored) {
                ignored.printStackTrace();
                return true;
            }
        }
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //AutoRotation
    private boolean isAutoRotationEnabled() {
        // A missing setting defaults to 0, which counts as off.
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private boolean toggleAutoRotation() {
        // Starts true and becomes false only once the setting has actually been written.
        boolean toggleNotAllowed = true;
        Log.i("Toggle action", "Auto-Rotation mode toggled");
        ContentResolver contentResolver = mContext.getContentResolver();

        //On API >22 we need to ask for permission
        if (SystemInformationUtil.SDK > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.System.canWrite(mContext)) {
            // Uses the same write-settings permission flow as configApState; the method returns
            // true and rotation is left unchanged.
            try {
                AlertDialogUtil.showOkCancelAlert(mContext, mContext.getString(R.string.label_write_settings_required), mContext.getString(R.string.desc_permission_write_settings).replace("XXXX", mContext.getString(R.string.app_name)), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                });
            } catch (NoPermissionException e) {
                Toast.makeText(mContext, "Turn on WRITE PERMISSION for " + mContext.getString(R.string.app_name), Toast.LENGTH_LONG).show();
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                e.printStackTrace();
            }

        } else {
            // Writes 0 when rotation is on and 1 when it is off.
            Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, isAutoRotationEnabled() ? 0 : 1);
            toggleNotAllowed = false;
        }
        return toggleNotAllowed;
    }

    private void openRotationSettings() {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //useful methods
    public int getActionID(String actionItem) {
        // Fixed actions map to 10 to 13 and toggles to 100 to 109. Both Bluetooth tags share 104,
        // and an unknown tag gives 0.
        int aID;
        switch (actionItem) {
            case "SEARCH_BUTTON":
                aID = SEARCH_ID;
                break;
            case "FREQUENT_CONTACT_BUTTON":
                aID = FREQUENT_CONTACT_ID;
                break;
            case "FREQUENT_APP_BUTTON":
                aID = FREQUENT_APP_ID;
                break;
            case "CALL_LOGS_BUTTON":
                aID = CALL_LOGS_ID;
                break;
            case PackageManager.FEATURE_WIFI:
                aID = WIFI_ID;
                break;
            case PackageManager.FEATURE_LOCATION_GPS:
                aID = LOCATION_ID;
                break;
            case PackageManager.FEATURE_CAMERA_FLASH:
                aID = TORCH_ID;
                break;
            case PackageManager.FEATURE_NFC:
                aID = NFC_ID;
                break;
            case PackageManager.FEATURE_BLUETOOTH_LE:
            case PackageManager.FEATURE_BLUETOOTH:
                aID = BLUETOOTH_ID;
                break;
            case Settings.System.ACCELEROMETER_ROTATION:
                aID = ROTATION_ID;
                break;
            case Context.CONNECTIVITY_SERVICE:
                aID = CONNECTIVITY_ID;
                break;
            case Context.AUDIO_SERVICE:
                aID = AUDIO_ID;
                break;
            case "MASTER_SYNC":
                aID = SYNC_ID;
                break;
            case "WIFI_AP_TOGGLE":
                aID = WIFI_AP_ID;
                break;
            default:
                aID = 0;
        }
        return aID;
    }

    public void openActionSettings(String realTag) {
        // The torch case and unknown tags do nothing, which matches the torch tile having no
        // settings. The hotspot tag opens the Wi-Fi settings screen.
        switch (realTag) {
            case PackageManager.FEATURE_BLUETOOTH:
            case PackageManager.FEATURE_BLUETOOTH_LE:
                openBluetoothSettings();
                break;

            case PackageManager.FEATURE_CAMERA_FLASH:
                break;

            case PackageManager.FEATURE_NFC:
                openNFCSettings();
                break;

            case PackageManager.FEATURE_LOCATION_GPS:
                openLocationSettings();
                break;

            case PackageManager.FEATURE_WIFI:
                openWifiSettings();
                break;

            case Settings.System.ACCELEROMETER_ROTATION:
                openRotationSettings();
                break;

            case Context.CONNECTIVITY_SERVICE:
                openDataConnectionSettings();
                break;
            case Context.AUDIO_SERVICE:
                openSoundProfileSettings();
                break;


            case "MASTER_SYNC":
                openSyncSettings();
                break;
            case "WIFI_AP_TOGGLE":
                openWifiSettings();
                break;
        }
    }
}
