/*
 * Public state holder for watching which rows of a RecyclerView are on screen. It keeps the list,
 * a Handler and Runnable for scroll work, the last first and last visible positions with a
 * timestamp, a lifecycle observer and a label. Static get and set pairs read or write these fields
 * on a given instance. Each setter returns the value it stored, so an assignment can sit inside an
 * expression. exposeStatic forwards its arguments to the instance method expose.
 */
package app.track.support;

import android.os.Handler;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

public class ExposureWatcher {

    public String pageName = null;

    public RecyclerView recyclerView;

    public Handler handler;

    public Runnable scrollTask;

    /**
     * The visible positions and lastTime have no initial value set here, so they read 0 until
     * their setters run.
     */
    public int lastFirst;

    public int lastLast;

    public long lastTime;

    /**
     * The observer is only stored and returned here; it is not registered with any lifecycle in
     * this class.
     */
    public DefaultLifecycleObserver observer;

    public String label;

    public interface Callback {
    }

    public static String getLabel(ExposureWatcher watcher) {
        return watcher.label;
    }

    public static RecyclerView getRecyclerView(ExposureWatcher watcher) {
        return watcher.recyclerView;
    }

    public static Handler getHandler(ExposureWatcher watcher) {
        return watcher.handler;
    }

    public static Runnable getScrollTask(ExposureWatcher watcher) {
        return watcher.scrollTask;
    }

    public static DefaultLifecycleObserver getObserver(ExposureWatcher watcher) {
        return watcher.observer;
    }

    /**
     * A static form of expose that takes the watcher as its first argument, matching the other
     * static accessors.
     */
    public static void exposeStatic(
            ExposureWatcher watcher,
            RecyclerView recyclerView,
            String name, String tag,
            ExposureWatcher.Callback callback) {
        watcher.expose(recyclerView, name, tag, callback);
    }

    public static int setLastLast(ExposureWatcher watcher, int lastLast) {
        watcher.lastLast = lastLast;
        return lastLast;
    }

    public static RecyclerView setRecyclerView(ExposureWatcher watcher, RecyclerView recyclerView) {
        watcher.recyclerView = recyclerView;
        return recyclerView;
    }

    public static int setLastFirst(ExposureWatcher watcher, int lastFirst) {
        watcher.lastFirst = lastFirst;
        return lastFirst;
    }

    public static long setLastTime(ExposureWatcher watcher, long lastTime) {
        watcher.lastTime = lastTime;
        return lastTime;
    }

    public static Handler setHandler(ExposureWatcher watcher, Handler handler) {
        watcher.handler = handler;
        return handler;
    }

    public static Runnable setScrollTask(ExposureWatcher watcher, Runnable scrollTask) {
        watcher.scrollTask = scrollTask;
        return scrollTask;
    }

    public final void expose(
            RecyclerView recyclerView,
            final String name, final String tag,
            final Callback callback) {
        throw null;
    }
}
