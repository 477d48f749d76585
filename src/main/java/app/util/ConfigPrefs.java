/*
 * Reads and writes booleans in the private "config" SharedPreferences file; writes use commit, so
 * the value is saved synchronously before setConfigBoolean returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    public static boolean getConfigBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setConfigBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }
}
