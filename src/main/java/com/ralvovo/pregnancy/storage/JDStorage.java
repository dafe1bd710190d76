/*
 * A process-wide singleton over the private SharedPreferences file "jd_storage". init must run
 * first, since getInstance returns null until then. Writes use apply, which returns before the
 * disk write ends.
 */
package com.ralvovo.pregnancy.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, kept in SharedPreferences.
 */
public class JDStorage {

    private static JDStorage instance;
    private final SharedPreferences preferences;

    private JDStorage(Context context) {
        preferences = context.getSharedPreferences("jd_storage", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so the singleton holds no activity; a second init
        // replaces the instance.
        instance = new JDStorage(context.getApplicationContext());
    }

    public static JDStorage getInstance() {
        return instance;
    }

    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
