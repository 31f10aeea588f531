/*
 * Every instance opens the same private file named settings, so one helper's writes are seen by
 * every other, including the tests' own helper; a missing key gives the caller's default.
 */
package com.galrivia.translatecnen.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharedPreferencesHelper {
    private final SharedPreferences mPreferences;

    public SharedPreferencesHelper(Context mContext) {
        mPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
