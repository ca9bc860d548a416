/*
 * Reads and writes values in the private preferences file cms_settings; every instance opens the
 * same file, so a value saved through one instance is seen by all. Writes use apply, which changes
 * the values in memory at once and saves them to disk in the background.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XmlUtils {
    private SharedPreferences preferences;

    private XmlUtils(Context context) {
        preferences = context.getSharedPreferences("cms_settings", Context.MODE_PRIVATE);
    }

    public static XmlUtils getInstance(Context context) {
        return new XmlUtils(context);
    }

    public void saveKey(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveKey(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void saveKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getKeyIntValue(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getKeyLongValue(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getKeyStringValue(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * Only a getter exists for booleans, and reading a key that was saved with another type throws
     * ClassCastException.
     */
    public boolean getKeyBooleanValue(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
