package com.cydalin.screen.recorder.trackevent.base;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.track.support.ExposureWatcher;

/**
 * RecyclerView 曝光埋点: reports the items of a list as they become visible, on every resume of the
 * owner and 500 ms after the list last scrolled or was laid out anew (RecyclerView then calls
 * onScrolled with 0, 0). Its lifecycle observer is RecyclerExposeTracker$2
 * (so this class must keep a single anonymous class, the scroll listener).
 */
public class RecyclerExposeTracker {

    public static ExposureWatcher track(LifecycleOwner owner, RecyclerView recyclerView, String trackInfo,
                                        String tag, ExposureWatcher.Callback callback) {
        final ExposureWatcher watcher = new ExposureWatcher();
        watcher.pageName = owner.getClass().getSimpleName();
        watcher.label = trackInfo;
        watcher.recyclerView = recyclerView;
        watcher.handler = new Handler(Looper.getMainLooper());
        watcher.scrollTask = () -> ExposureWatcher.exposeStatic(watcher, watcher.recyclerView, watcher.label, tag, callback);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (watcher.handler != null) {
                    watcher.handler.removeCallbacks(watcher.scrollTask);
                    watcher.handler.postDelayed(watcher.scrollTask, 500);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerExposeTracker$2 observer = new RecyclerExposeTracker$2();
        observer.scrollListener = scrollListener;
        observer.exposeListener = callback;
        observer.tag = tag;
        observer.tracker = watcher;
        watcher.observer = observer;
        owner.getLifecycle().addObserver(observer);
        return watcher;
    }
}
