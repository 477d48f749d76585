package app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Foreground tracker: the first started activity brings the app to the foreground, the last stopped one sends it
 * to the background; resumed and paused make it active and inactive.
 */
public abstract class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ActivityListener {
    private int started;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            onForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActive(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onInactive(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            onBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
