/*
 * Stand-in for the ComplexPreferences library, which no registry serves here: only the members
 * this app calls (DataStoreUtil). Objects are kept as JSON strings in SharedPreferences, written
 * and read through Gson.
 */
package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * A store over the preference file of that name, the same file getSharedPreferences(name, mode)
     * opens.
     */
    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    /**
     * Stages the object as JSON under key; a null object removes the key. Nothing is written
     * until commit.
     */
    public void putObject(String key, Object object) {
        if (editor == null) {
            editor = preferences.edit();
        }
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object));
        }
    }

    /**
     * Writes what putObject staged; true when there was nothing to write or the write succeeded.
     */
    public boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean written = editor.commit();
        editor = null;
        return written;
    }

    /**
     * The object stored under key, or null when the key is absent or its value is not JSON of
     * that class.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.d("ComplexPreferences", "[PREF] not readable as " + type.getName() + ": " + key, e);
            return null;
        }
    }
}
