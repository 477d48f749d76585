package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics (not served here): the switch the app sets; nothing is collected. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
