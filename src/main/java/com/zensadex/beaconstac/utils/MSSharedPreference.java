/*
 * Static wrappers over two SharedPreferences stores. The put and get overloads use the app's
 * default preferences. setFact, getFact, getAllKeys and clearAllKeys use the private
 * "beaconstac.facts" file, where internal keys carry the "bs-" prefix and user keys are stored
 * unchanged. Writes go through commit, which writes synchronously and returns whether it
 * succeeded. The overloads without an isUserPref argument pass false and so use the internal
 * namespace.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class MSSharedPreference {

    // Facts file name
    private final static String factsPrefs = "beaconstac.facts";
    /**
     * For example, setFact(ctx, "visits", 3) stores the key "bs-visits", while setFact(ctx,
     * "visits", 3, true) stores "visits".
     */
    private final static String internalKeyPrefix = "bs-";

    // This class should not be instantiated
    private MSSharedPreference() {
    }

    static public boolean put(Context context, String key, String value) {
        // The application context is used so that callers passing any Context reach the same
        // default preferences.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        // commit blocks until the write finishes and returns false if it fails.
        return editor.commit();
    }

    static public boolean put(Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        return editor.commit();
    }

    static public boolean put(Context context, String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    static public boolean put(Context context, String key, long value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putLong(key, value);
        return editor.commit();
    }

    static public boolean put(Context context, String key, float value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat(key, value);
        return editor.commit();
    }

    static public String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getString(key, defaultValue);
    }

    static public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Reads an int and falls back to a stored long.
     */
    static public int getInt(Context context, String key, int defaultValue) {
        int val;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // A value stored as long is read back and re-stored as int
        try {
            // getInt throws ClassCastException when the key holds a long.
            val = pref.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            // The long is narrowed to int, which drops its high bits; for example 4294967297L
            // becomes 1.
            val = (int) pref.getLong(key, defaultValue);
            // Rewriting the value as an int lets later reads take the plain getInt path.
            put(context, key, val);
        }
        return val;
    }

    static public long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getLong(key, defaultValue);
    }

    static public float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getFloat(key, defaultValue);
    }

    static public boolean setFact(Context context, String key, String value, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The same key mapping is used by every setFact and getFact overload.
        editor.putString((isUserPref)?key :internalKeyPrefix + key, value);
        return editor.commit();
    }

    static public boolean setFact(Context context, String key, boolean value, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean((isUserPref)?key :internalKeyPrefix + key, value);
        return editor.commit();
    }

    static public boolean setFact(Context context, String key, int value, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt((isUserPref)?key :internalKeyPrefix + key, value);
        return editor.commit();
    }

    static public boolean setFact(Context context, String key, long value, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong((isUserPref)?key :internalKeyPrefix + key, value);
        return editor.commit();
    }

    static public boolean setFact(Context context, String key, float value, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat((isUserPref)?key :internalKeyPrefix + key, value);
        return editor.commit();
    }

    /**
     * The overloads without the flag always write internal keys.
     */
    static public boolean setFact(Context context, String key, String value) {
        return setFact(context, key, value, false);
    }

    static public boolean setFact(Context context, String key, boolean value) {
        return setFact(context, key, value, false);
    }

    static public boolean setFact(Context context, String key, int value) {
        return setFact(context, key, value, false);
    }

    static public boolean setFact(Context context, String key, long timeValue) {
        return setFact(context, key, timeValue, false);
    }

    static public boolean setFact(Context context, String key, float value) {
        return setFact(context, key, value, false);
    }

    /**
     * A value must be read with the same isUserPref flag it was written with. For example, after
     * setFact(ctx, "k", v, true), getFact(ctx, "k", d) looks up "bs-k" and returns d.
     */
    static public String getFact(Context context, String key, String defaultValue, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        return pref.getString((isUserPref)?key :internalKeyPrefix + key, defaultValue);
    }

    static public boolean getFact(Context context, String key, boolean defaultValue, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        return pref.getBoolean((isUserPref)?key :internalKeyPrefix + key, defaultValue);
    }

    /**
     * Android's getInt throws ClassCastException if the key holds a value of another type.
     */
    static public int getFact(Context context, String key, int defaultValue, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        return pref.getInt((isUserPref)?key :internalKeyPrefix + key, defaultValue);
    }

    static public long getFact(Context context, String key, long defaultValue, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        return pref.getLong((isUserPref)?key :internalKeyPrefix + key, defaultValue);
    }

    static public float getFact(Context context, String key, float defaultValue, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        return pref.getFloat((isUserPref)?key :internalKeyPrefix + key, defaultValue);
    }

    static public String getFact(Context context, String key, String defaultValue) {
        return getFact(context, key, defaultValue, false);
    }

    static public boolean getFact(Context context, String key, boolean defaultValue) {
        return getFact(context, key, defaultValue, false);
    }

    static public int getFact(Context context, String key, int defaultValue) {
        return getFact(context, key, defaultValue, false);
    }

    static public long getFact(Context context, String key, long defaultValue) {
        return getFact(context, key, defaultValue, false);
    }

    static public float getFact(Context context, String key, float defaultValue) {
        return getFact(context, key, defaultValue, false);
    }

    /**
     * Returns a new map whose keys keep the "bs-" prefix, with the values boxed as stored. With
     * isUserPref true it copies every entry in the file, internal ones included; with false it
     * copies only the prefixed keys.
     */
    static public HashMap<String, Object> getAllKeys(Context context, boolean isUserPref) {
        HashMap<String, Object> resp = new HashMap<String, Object>();
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        Map<String, ?> all = pref.getAll();
        for(Map.Entry<String,?> entry : all.entrySet()){
            if(isUserPref) {
                resp.put(entry.getKey(), entry.getValue());
            } else {
                if(entry.getKey().startsWith(internalKeyPrefix)) {
                    resp.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return resp;
    }

    static public HashMap<String, Object> getAllKeys(Context context) {
        return getAllKeys(context, false);
    }

    /**
     * With isUserPref true every key in the facts file is removed; with false only the "bs-" keys
     * are removed and user keys stay.
     */
    static public void clearAllKeys(Context context, boolean isUserPref) {
        SharedPreferences pref = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Map<String, ?> all = pref.getAll();
        for(Map.Entry<String,?> entry : all.entrySet()) {
            if(isUserPref) {
                editor.remove(entry.getKey());
            } else {
                if(entry.getKey().startsWith(internalKeyPrefix)) {
                    editor.remove(entry.getKey());
                }
            }
        }
        // All removals are applied together in one commit.
        editor.commit();
    }

    static public void clearAllKeys(Context context) {
        clearAllKeys(context, false);
    }
}
