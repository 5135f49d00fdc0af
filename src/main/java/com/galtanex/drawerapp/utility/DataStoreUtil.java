/*
 * Stores settings in one private SharedPreferences file called SETTING_PREF. Primitive values go
 * straight through SharedPreferences, and other objects go through ComplexPreferences on the same
 * file. The two preference handles are static fields that only the constructor sets, so
 * getInstance or reInit must run before any static get or put, or they hit null fields.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

public class DataStoreUtil {

    private static DataStoreUtil dataStore;
    private static ComplexPreferences complexPreferences;
    private static SharedPreferences mSharedPreferences;

    public static final String SETTING_PREF = "SETTING_PREF";
    public static final String QUICK_ACTION_LIST = "QUICK_ACTION_LIST";
    public static final String TOGGLE_LABEL_LIST = "TOGGLE_LABEL_LIST";
    public static final String GRID_LABEL_LIST = "GRID_LABEL_LIST";

    private DataStoreUtil(Context context){
        mSharedPreferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        complexPreferences = ComplexPreferences.getComplexPreferences(context, SETTING_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance only on the first call; the Context passed later is ignored until
     * reInit.
     */
    public static DataStoreUtil getInstance(Context context){
        if(dataStore == null){
            dataStore = new DataStoreUtil(context);
        }
        return dataStore;
    }

    public static void reInit(Context context){
        // Always builds a new instance, so both static handles are rebuilt from the given context.
        dataStore = new DataStoreUtil(context);
    }

    public static String getValue(String key, String defaultValue){
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static boolean getValue(String key, boolean defaultValue){
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public static long getValue(String key, long defaultValue){
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public static float getValue(String key, float defaultValue){
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public static int getValue(String key, int defaultValue){
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public static <T> T getValue(String key, Class<T> type){
        // Objects are read through ComplexPreferences, not through the SharedPreferences handle
        // used for primitives.
        return complexPreferences.getObject(key, type);
    }

    public static void putValue(String key, String value){
        // apply writes in the background; the value is readable through getValue right away.
        mSharedPreferences.edit().putString(key ,value).apply();
    }

    public static void putValue(String key, boolean value){
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putValue(String key, long value){
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public static void putValue(String key, float value){
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void putValue(String key, int value){
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putValue(String key, Object value){
        complexPreferences.putObject(key, value);
        // Objects are saved with an explicit commit after the put.
        complexPreferences.commit();
    }

    public static boolean hasKey(String key){
        // Checked on the SharedPreferences handle; it opens the same SETTING_PREF file that
        // ComplexPreferences uses.
        return mSharedPreferences.contains(key);
    }


}
