package lib.platform.init;

import android.app.Application;

/** Stand-in for the Firebase app start-up (not served here): there is nothing to start. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Application application) {
    }
}
