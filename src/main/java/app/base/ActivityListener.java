package app.base;

import android.app.Activity;

/** Told when the app comes to the foreground, becomes active or inactive, and goes to the background. */
public interface ActivityListener {
    void onForeground(Activity activity);

    void onInactive(Activity activity);

    void onActive(Activity activity);

    void onBackground(Activity activity);
}
