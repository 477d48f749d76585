/*
 * Static typed getters and putters over one process-wide MMKV store. getInstance must run once
 * before the statics are used. Until then every put is silently dropped and every get returns its
 * default. Each put commits right away through the single shared editor.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

/**
 * MMKV-backed preferences. On creation the old "SharePrefs" SharedPreferences
 * are imported into MMKV and then cleared.
 */
public class MmkvPrefs {
    public final MMKV kv;
    public final SharedPreferences.Editor editor;
    /**
     * Set only by getInstance; the static helpers all read it.
     */
    public static MmkvPrefs instance;

    public MmkvPrefs(Context context) {
        // Runs on every construction, but getInstance constructs only once.
        MMKV.initialize(context);
        kv = MMKV.defaultMMKV();
        editor = kv.edit();

        SharedPreferences sharedPreferences = context.getSharedPreferences("SharePrefs", Context.MODE_PRIVATE);
        kv.importFromSharedPreferences(sharedPreferences);
        // The old preferences are cleared synchronously after import, so a later construction
        // finds nothing left to import.
        sharedPreferences.edit().clear().commit();
    }

    public static MmkvPrefs getInstance(Context context) {
        // Creates the store on first call; later calls return it and ignore the context passed.
        if (instance == null) {
            instance = new MmkvPrefs(context);
        }
        return instance;
    }

    public static void putBoolean(String key, boolean value) {
        MmkvPrefs self = MmkvPrefs.instance;
        if (self != null) {
            self.editor.putBoolean(key, value);
            self.editor.commit();
        }
    }

    public static boolean getBoolean(String key, boolean defVal) {
        if (MmkvPrefs.instance != null) {
            return MmkvPrefs.instance.kv.getBoolean(key, defVal);
        }
        return defVal;
    }

    public static void putString(String key, String value) {
        MmkvPrefs self = MmkvPrefs.instance;
        if (self != null) {
            self.editor.putString(key, value);
            self.editor.commit();
        }
    }

    public static String getString(String key, String defVal) {
        if (MmkvPrefs.instance != null) {
            return MmkvPrefs.instance.kv.getString(key, defVal);
        }
        return defVal;
    }

    public static void putInt(String key, int value) {
        MmkvPrefs self = MmkvPrefs.instance;
        if (self != null) {
            self.editor.putInt(key, value);
            self.editor.commit();
        }
    }

    public static int getInt(String key, int defVal) {
        if (MmkvPrefs.instance != null) {
            return MmkvPrefs.instance.kv.getInt(key, defVal);
        }
        return defVal;
    }

    public static void putLong(String key, long value) {
        MmkvPrefs self = MmkvPrefs.instance;
        if (self != null) {
            self.editor.putLong(key, value);
            self.editor.commit();
        }
    }

    public static long getLong(String key, long defVal) {
        if (MmkvPrefs.instance != null) {
            return MmkvPrefs.instance.kv.getLong(key, defVal);
        }
        return defVal;
    }
}
