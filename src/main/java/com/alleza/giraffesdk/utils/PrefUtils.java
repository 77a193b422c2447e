/*
 * Stores and reads strings in one private SharedPreferences file named by PREFS_NAME; each call
 * opens that file through the given context, and a save is written in the background by apply.
 */
package com.alleza.giraffesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    private static final String PREFS_NAME = "GiraffeSDK";

    public static void saveToPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
