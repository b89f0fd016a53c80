/*
 * Reads and writes SharedPreferences. The font flag is stored under the entry "font" in a file
 * named by the caller's key. Every other method uses one fixed preferences file and treats a null
 * context as a no-op or as a reason to return the default. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package com.mq.zaldevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void setFontEnabled(Context context, String key, boolean value) {
        // Here key names a whole preferences file, so each key gets its own file holding one
        // boolean.
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("font", value);
        editor.apply();
    }

    public static boolean isFontEnabled(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns false when the flag was never set.
        return prefs.getBoolean("font", false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
            String result = "";
            // If the stored value is not a string, the exception is swallowed and "" is returned,
            // not defaultValue.
            try {
                result = sharedPreferences.getString(key, defaultValue);
            } catch (Exception e) {
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    public static void removeKeys(Context context, String[] keys) {
        // A null context or a null or empty key list does nothing; otherwise all removals share
        // one editor and one apply.
        if (context == null || keys == null || keys.length == 0) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Removes, in one apply, every key that starts with prefix.
     */
    public static void removeKeysStartingWith(Context context, String prefix) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removals are staged on the editor and take effect only at apply, so they don't disturb
        // the loop over getAll's keys.
        for (String key : sharedPreferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void clearAll(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.vtg.app.mymytel.Pref", Context.MODE_PRIVATE);
        // Empties only the shared file; files written by setFontEnabled are left untouched.
        sharedPreferences.edit().clear().apply();
    }
}
