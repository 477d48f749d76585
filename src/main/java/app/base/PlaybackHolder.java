/*
 * One shared holder is registered on the Application. It adds each created activity to a list,
 * drops the activity when it is destroyed, and passes each lifecycle event on to its own callbacks
 * in the order they were registered. The last entry in the list counts as the top activity, which
 * getPlayer also returns. Each dispatch loops over a copy of the callback list, so a callback may
 * register another callback or call clear without a ConcurrentModificationException. Calling
 * register(Application) again moves the hook to the new application, and clear drops the list, the
 * callbacks and the hook.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity stack: registered on the Application, it keeps the live activities in start order and
 * hands each lifecycle event on to the callbacks registered with it.
 */
public final class PlaybackHolder implements Application.ActivityLifecycleCallbacks {
    private static final PlaybackHolder INSTANCE = new PlaybackHolder();

    /**
     * The list is in creation order, so its last item is the live activity created most recently.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();
    private Application application;

    public static PlaybackHolder get() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as get().
     */
    public static PlaybackHolder getInstance() {
        return INSTANCE;
    }

    public void register(Application.ActivityLifecycleCallbacks callback) {
        // A callback registered twice is kept once, so it hears each event only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void register(Application app) {
        // The previous application is unhooked first, so events never arrive twice after a
        // repeated register.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void clear() {
        activities.clear();
        callbacks.clear();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
    }

    public Activity getTopActivity() {
        // Returns null when no activity is alive; if A and then B are created and B is destroyed,
        // A is returned.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The activity on top, which shows the player; null when none is left. */
    public Activity getPlayer() {
        return getTopActivity();
    }

    public boolean hasActivity(String simpleName) {
        for (Activity activity : activities) {
            // Only simple class names are compared, so classes with the same name in different
            // packages match the same way.
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public void finishAll() {
        // The loop runs over a copy because onActivityDestroyed removes entries from this same
        // list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is added before the callbacks run, so they already see it as the top
        // activity.
        activities.add(activity);
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is removed before dispatch, so the callbacks see the stack without it.
        activities.remove(activity);
        for (Application.ActivityLifecycleCallbacks c : new ArrayList<>(callbacks)) {
            c.onActivityDestroyed(activity);
        }
    }
}
