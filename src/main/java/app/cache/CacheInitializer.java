package app.cache;

import android.app.Application;

import java.io.File;

/** Sets up the app's cache folder for this device id: cacheDir/<devId>, made when missing. */
public final class CacheInitializer {
    private static File cacheDir;

    private CacheInitializer() {
    }

    public static void init(Application app, String devId) {
        cacheDir = new File(app.getCacheDir(), devId == null ? "default" : devId);
        cacheDir.mkdirs();
    }

    public static File getCacheDir() {
        return cacheDir;
    }
}
