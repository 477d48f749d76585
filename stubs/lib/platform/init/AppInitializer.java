package lib.platform.init;

import android.app.Application;

/** Stand-in for the Firebase app start-up (not served here): records that initialisation ran for the app. */
public final class AppInitializer {
    private static Application initialized;

    private AppInitializer() {
    }

    public static void initialize(Application application) {
        initialized = application;
    }

    public static boolean isInitialized() {
        return initialized != null;
    }
}
