/*
 * Collects the app's shared constants: alert and request codes, preference and action item codes,
 * the intro action JSON payloads with the keys, values and tags they repeat, timing and gesture
 * limits, and per-scheme theme style arrays. No methods are declared; all values are set by static
 * initialisers when the class loads. Fields without final are plain mutable statics, so any code
 * can reassign them and every later reader sees the new value. Integer codes are unique only
 * within their own group, so compare a code only against the constants of the group it belongs to.
 */
package com.galtanex.drawerapp.utility;

import android.graphics.Color;

import com.galtanex.drawerapp.R;

public class ConstantUtils {

    public static final String DEV_EMAIL = "support@drawerapp.example";

    public static final String DRAW_OVER_PERMISSION = "draw_over_permission";
    /**
     * These three alert type codes are distinct from one another (1, 2, 3).
     */
    public static final int TRIAL_EXPIRY_ALERT_TYPE = 1;
    public static final int GESTURE_DISABLED_ALERT_TYPE = 2;
    public static final int SIMPLE_ALERT = 3;

    /**
     * Not final, unlike the codes above, so its value can be changed at runtime and is shared by
     * all readers.
     */
    public static int THEME_UPDATE_REQUEST = 4;

    public static int AD_REPEAT_INDEX = 4;
    public static int AD_MIN_DISTANCE = 3;
    /**
     * The three notification IDs are consecutive (1001 to 1003) and differ from each other and
     * from NOTIFICATION_DISABLE (151).
     */
    public static int NOTIFICATION_ONE_ID = 1001;
    public static int NOTIFICATION_TWO_ID = 1002;
    public static int NOTIFICATION_THREE_ID = 1003;

    /**
     * Color.argb packs alpha, red, green and blue into one int; alpha 255 makes it fully opaque,
     * giving 0xFFFF2A7F. The field is mutable, so the colour can be replaced at runtime.
     */
    public static int notificationColor = Color.argb(255, 255, 42, 127);

    /**
     * Declared long while SEARCH_START_DELAY is an int, so arithmetic with this value is done in
     * long.
     */
    public static final long UNDO_DELAY = 5000;
    public static final int SEARCH_START_DELAY = 500;


    /* Hotspot Related Short Time Constants*/
    public static final long TEMP_HOTSPOT_HIDE_TIMER = 20000L;

    public static final int HOTSPOT_TAP_MAX_TIME = 100;

    /**
     * Mutable default, unlike the final hotspot timing values around it.
     */
    public static int DEFAULT_BATTERY_BAR_HEIGHT = 2;
    /* Hotspot Related Short Time Constants*/


    /*Intro Related Constants */
    public static final String CALL_LOG_ACTION_JSON_STRING = "{\"action\": \"action_call_log\", \"action_item\": \"CALL_LOGS_BUTTON\"}";
    /**
     * Each JSON payload uses the keys in KEY_ACTION and KEY_ACTION_ITEM. Its action value equals a
     * VALUE_ACTION_* constant, here "action_contact". Its action_item equals a tag constant, here
     * FREQUENT_TAG_CONTACT. Editing one side without the other breaks the match.
     */
    public static final String FREQUENT_CONTACTS_ACTION_JSON_STRING = "{\"action\": \"action_contact\", \"action_item\": \"FREQUENT_CONTACT_BUTTON\"}";
    public static final String FREQUENT_APPS_ACTION_JSON_STRING = "{\"action\": \"action_app\", \"action_item\": \"FREQUENT_APP_BUTTON\"}";
    public static final String SEARCH_ACTION_JSON_STRING = "{\"action\": \"action_search\", \"action_item\": \"SEARCH_BUTTON\"}";
    /**
     * Uses "DEFAULT" for both fields, which matches no VALUE_ACTION_* or tag constant in this
     * class.
     */
    public static final String DEFAULT_ACTION_JSON_STRING = "{\"action\": \"DEFAULT\", \"action_item\": \"DEFAULT\"}";

    public static final String SEARCH_INTRO = "SEARCH_INTRO";
    public static final String CONTACT_INTRO = "CONTACT_INTRO";
    /**
     * The text carries a "_2" suffix that the other intro keys lack, so compare against this
     * constant rather than a literal built from the name.
     */
    public static final String GRID_INTRO = "GRID_INTRO_2";
    public static final String APP_INTRO = "APP_INTRO";
    public static final String DIRECT_ACTION = "DIRECT_ACTION";
    public static final String STICKY_ACTION = "STICKY_ACTION";

    public static final String GROUP_TAG = "GROUP_TAG";
    public static final String EMPTY_TAG = "EMPTY_TAG";

    /**
     * Equal to the action_item text in SEARCH_ACTION_JSON_STRING, and CALL_LOGS_TAG equals the one
     * in CALL_LOG_ACTION_JSON_STRING.
     */
    public static final String SEARCH_TAG = "SEARCH_BUTTON";
    public static final String THEME_TAG = "THEME_BUTTON";
    public static final String HOW_TO_TAG = "HOW_TO_BUTTON";
    public static final String ABOUT_TAG = "ABOUT_BUTTON";
    public static final String UPDATE_TAG = "UPDATE_BUTTON";
    public static final String HOTSPOT_CONFIG_TAG = "HOTSPOT_CONFIG_BUTTON";
    public static final String SETTING_TAG = "SETTING_BUTTON";
    public static final String SYSTEM_SETTING_TAG = "SYSTEM_SETTING_BUTTON";
    public static final String CALL_LOGS_TAG = "CALL_LOGS_BUTTON";

    public static final String CALL_LOGS_LABEL = "Call Logs";
    public static final String SYSTEM_SETTING_LABEL = "System Settings";
    public static final String SEARCH_LABEL = "Search";
    public static final String SETTING_LABEL = "Settings";
    public static final String FREQUENT_CONTACT_LABEL = "Frequent Contact";
    /**
     * The frequent-item tags put TAG in the middle of the name, but their values follow the same
     * "_BUTTON" pattern as the tags above.
     */
    public static final String FREQUENT_TAG_CONTACT = "FREQUENT_CONTACT_BUTTON";
    public static final String FREQUENT_APP_LABEL = "Frequent App";
    public static final String FREQUENT_TAG_APP = "FREQUENT_APP_BUTTON";

    public static final String EXCLUDE_TYPE_RECENT = "EXCLUDED_RECENT";
    public static final String EXCLUDE_TYPE_SEARCH = "EXCLUDED_SEARCH";

    /**
     * Key names shared by the JSON payloads above; action_name and action_icon do not appear in
     * any payload here.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_ACTION_ITEM = "action_item";
    public static final String KEY_ACTION_NAME = "action_name";
    public static final String KEY_ACTION_ICON = "action_icon";

    public static final String VALUE_ACTION_DIAL = "action_dial";
    public static final String VALUE_ACTION_WHATSAPP = "action_whatsapp";
    public static final String VALUE_ACTION_EMAIL = "action_email";
    public static final String VALUE_ACTION_TEXT = "action_text";
    public static final String VALUE_ACTION_SEARCH = "action_search";
    public static final String VALUE_ACTION_FREQUENT_CONTACTS = "action_contact";
    public static final String VALUE_ACTION_FREQUENT_APPS = "action_app";
    public static final String VALUE_ACTION_WIDGET = "widget";
    public static final String VALUE_ACTION_SHORTCUT = "shortcut";
    public static final String VALUE_ACTION_CALL_LOG = "action_call_log";

    public static final int USE_COUNT_FOR_EXPIRY = 40;
    public static final long DAYS_FOR_EXPIRY = 14;

    /**
     * Preference row types 0 to 3, with PREF_SECTION set apart at 100.
     */
    public static final int PREF_SET_VALUE = 0;
    public static final int PREF_SWITCH_VALUE = 1;
    public static final int PREF_ACTION = 2;
    public static final int PREF_OPEN_NEW_ACTIVITY = 3;
    public static final int PREF_SECTION = 100;

    /**
     * LAUNCH and the hotspot update codes below both use 1, so these small codes collide across
     * groups.
     */
    public static final int LAUNCH = 1;
    public static final int MESSAGE_TEXT = 0;
    public static final int MESSAGING_PREF = 2;
    public static final int KEYBOARD_PREF = 3;
    public static final int HOTSPOT_PREF = 4;
    public static final int CLEAR_DATA = 5;
    public static final int REBUILD_CACHE = 6;
    public static final int CLEAR_RECENT_DATA = 7;
    public static final int HOTSPOT_UPDATE_ALPHA = 1;
    public static final int HOTSPOT_UPDATE_HEIGHT = 2;
    public static final int HOTSPOT_UPDATE_WIDTH = 3;
    public static final int HOTSPOT_UPDATE_BUTTON = 4;

    /**
     * Not ascending and not unique within the group: ADD_TO_HOME and OFFER_ALERT are both 4.
     */
    public static final int DETAIL = 3;
    public static final int OFFER_ALERT = 4;
    public static final int PLAYSTORE = 5;
    public static final int DIAL = 6;
    public static final int ADD_TO_HOME = 4;
    public static final int NEW_PRIMARY = 9;
    public static final int WHATSAPP = 8;
    public static final int SMS = 11;
    public static final int EMAIL = 10;

    /**
     * These reuse numbers from the group above: HAPTIC_FEEDBACK_PREF equals EMAIL (10) and
     * ON_BOOT_SERVICE_PREF equals SMS (11).
     */
    public static final int HAPTIC_FEEDBACK_PREF = 10;
    public static final int ON_BOOT_SERVICE_PREF = 11;
    public static final int RECENT_VISIBILITY = 12;
    public static final int EXCLUDE_FROM_RECENT = 13;
    public static final int EXCLUDE_FROM_SEARCH = 14;

    public static final int RECENT_COUNT_PREF = 15;
    /**
     * Values 12 to 14 repeat RECENT_VISIBILITY, EXCLUDE_FROM_RECENT and EXCLUDE_FROM_SEARCH.
     */
    public static final int TRANSLATIONS_LINK = 12;
    public static final int TRANSLATIONS_CREDIT = 13;
    public static final int ABOUT_APP = 14;
    public static final int SHARE_APP = 16;
    public static final int FEEDBACK_APP = 17;
    public static final int RATE_US = 18;
    public static final int FREQUENT_COUNT_PREF = 19;
    public static final int GRID_COUNT_PREF = 20;
    /**
     * Shares the value 20 with GRID_COUNT_PREF on the line above.
     */
    public static final int RATE_US_PERIOD = 20;
    public static final int THEME_PREF = 21;
    public static final int ICONPACK_PREF = 22;
    public static final int EXCLUDED_PREF = 23;
    public static final int SHOW_TIP_PREF = 25;
    public static final int PRO_PRODUCT_PREF = 26;
    public static final int BATTERY_BAR_LOCATION_PREF = 27;
    public static final int BATTERY_BAR_HEIGHT_PREF = 28;
    public static final int NAVIGATION_ASSITANT_BUTTON_PREF = 29;
    public static final int COMPACT_MODE_PREF = 30;
    public static final int UPPER_HOTSPOT_UP_PREF = 31;
    public static final int UPPER_HOTSPOT_DOWN_PREF = 32;
    public static final int LOWER_HOTSPOT_UP_PREF = 33;
    public static final int LOWER_HOTSPOT_DOWN_PREF = 34;

    //ToolTip constants
    public static final long TIP_TIME = 10000;

    public static final String WIFI_AP_TOGGLE = "WIFI_AP_TOGGLE";
    public static final String SYNC_TOGGLE = "MASTER_SYNC";

    /**
     * A float literal, so it can be passed without a cast where a float size is expected.
     */
    public static final float FONTDRAWABLE_TEXT_SIZE = 64f;

    /**
     * Every theme array lists four styles in the same order: dark app, light app, dark quick,
     * light quick. Callers can pick a scheme and then use one index for the variant. The array
     * references are final, but their elements can still be overwritten.
     */
    public static final int THEME_DEFAULT[] = {R.style.DarkAppTheme, R.style.LightAppTheme, R.style.DarkQuickTheme, R.style.LightQuickTheme};

    public static final int THEME_SCHEME_ONE[] = {R.style.SchemeOneDarkAppTheme, R.style.SchemeOneLightAppTheme, R.style.SchemeOneDarkQuickTheme, R.style.SchemeOneLightQuickTheme};

    public static final int THEME_SCHEME_TWO[] = {R.style.SchemeTwoDarkAppTheme, R.style.SchemeTwoLightAppTheme, R.style.SchemeTwoDarkQuickTheme, R.style.SchemeTwoLightQuickTheme};

    public static final int THEME_SCHEME_THREE[] = {R.style.SchemeThreeDarkAppTheme, R.style.SchemeThreeLightAppTheme, R.style.SchemeThreeDarkQuickTheme, R.style.SchemeThreeLightQuickTheme};

    public static final int THEME_SCHEME_FOUR[] = {R.style.SchemeFourDarkAppTheme, R.style.SchemeFourLightAppTheme, R.style.SchemeFourDarkQuickTheme, R.style.SchemeFourLightQuickTheme};

    public static final int THEME_SCHEME_FIVE[] = {R.style.SchemeFiveDarkAppTheme, R.style.SchemeFiveLightAppTheme, R.style.SchemeFiveDarkQuickTheme, R.style.SchemeFiveLightQuickTheme};

    public static final int MAX_DAILY_GESTURE_USAGE = 20;

    public static final int SWIPE_MIN_DISTANCE = 60;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static final String SEARCH_STRING_SEPARATOR = "||||";
    /**
     * The custom action limit (8) is one below the general folder item limit (9).
     */
    public static final int FOLDER_CUSTOM_ACTION_MAX_LIMIT = 8;
    public static final int FOLDER_ITEM_MAX_LIMIT = 9;
    /**
     * The sticky-mode delay (500) is a quarter of the sticky-mode time (2000).
     */
    public static final int STICKY_MODE_ENABLE_LONGPRESS_DELAY = 500;
    public static final int STICKY_MODE_ENABLE_LONGPRESS_TIME = 2000;
    public static final int ASYNCTASK_COMPLETION_CHECK = 500;
    public static final int STICKY_MODE_ENABLE_LONGPRESS_PERIOD = 10;
    /**
     * Mutable like the other non-final ints, and separate from the 1001 to 1003 notification ID
     * range.
     */
    public static int NOTIFICATION_DISABLE = 151;

}
