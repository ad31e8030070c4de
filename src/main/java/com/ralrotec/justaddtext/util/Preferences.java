/*
 * Wraps the default SharedPreferences and keeps a single Editor. Reads go straight to the stored
 * values, while put and remove only stage changes. Because the editor is created once, staged
 * changes build up across calls until apply writes them all asynchronously; until then, reads
 * still return the old values.
 */
package com.ralrotec.justaddtext.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Writes every change staged since the last apply; the same editor stays usable afterwards.
     */
    public void apply() {
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }
}
