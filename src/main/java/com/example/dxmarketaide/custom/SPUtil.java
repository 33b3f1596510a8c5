/*
 * Wraps one SharedPreferences file with a single write method and a single read method. saveData
 * picks the typed put call from the runtime class of the value. getData picks the typed get call
 * from the class of the default. A key should be read back with a default of the same type it was
 * saved with.
 */
package com.example.dxmarketaide.custom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file. A value is stored by its type (String,
 * Integer, Boolean, Float, Long) and read back as the type of the default.
 */
public class SPUtil {
    /**
     * Both methods open this name, so renaming it leaves every value saved under the old file
     * unreachable.
     */
    private static final String FILE_NAME = "dxmarketaide";

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any value not caught above is cast to String, so a Double or other type throws
            // ClassCastException here; a null value goes to putString, which SharedPreferences
            // treats as removing the key.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getData right after sees the new value.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reached for a String or null default; if the key was saved as another type,
        // SharedPreferences throws ClassCastException, e.g. "userId" saved as "42" and read with
        // default 0.
        return sp.getString(key, (String) defaultValue);
    }
}
