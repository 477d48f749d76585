/*
 * Ties an ExposureWatcher to a lifecycle owner. On resume it re-runs the exposure pass for the
 * watched RecyclerView, but only when that view and its direct parent are visible. On stop it
 * cancels a pending scroll task, and on destroy it detaches the scroll listener, drops the handler
 * and removes the watcher's own observer. Every callback reads tracker without a null check, so
 * tracker must be set before this observer is registered.
 */
package com.cydalin.screen.recorder.trackevent.base;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.track.support.ExposureWatcher;

/**
 * RecyclerView 曝光埋点的生命周期回调
 */
public class RecyclerExposeObserver implements DefaultLifecycleObserver {
    public RecyclerView.OnScrollListener scrollListener;
    public ExposureWatcher.Callback exposeListener;
    public String tag;
    public ExposureWatcher tracker;

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Unhook the listener while the view reference is still held; the reference is cleared
        // right after in either case.
        if (this.tracker.recyclerView != null) {
            this.tracker.recyclerView.removeOnScrollListener(this.scrollListener);
        }
        this.tracker.recyclerView = null;
        if (this.tracker.handler != null) {
            // Dropping every queued message keeps a late scroll task from running against the
            // released view.
            this.tracker.handler.removeCallbacksAndMessages(null);
            this.tracker.handler = null;
            this.tracker.scrollTask = null;
        }
        if (this.tracker.observer != null) {
            owner.getLifecycle().removeObserver(this.tracker.observer);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (this.tracker.recyclerView == null) {
            return;
        }
        Log.i(this.tracker.pageName, "onResume:id = " + this.tracker.recyclerView.getId());
        // Only the direct parent and the view itself are checked; a hidden ancestor further up
        // does not stop the pass.
        ViewParent parent = this.tracker.recyclerView.getParent();
        if (parent instanceof ViewGroup && ((ViewGroup) parent).getVisibility() != View.VISIBLE) {
            return;
        }
        if (this.tracker.recyclerView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Reset the remembered visible range and time before exposeStatic, so this pass does not
        // start from state left before the pause.
        this.tracker.lastFirst = -1;
        this.tracker.lastLast = -1;
        this.tracker.lastTime = 0L;
        ExposureWatcher.exposeStatic(tracker, tracker.recyclerView, tracker.label, tag, exposeListener);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // The handler is kept so later scrolling can post again; only the pending task is
        // cancelled.
        if (this.tracker.handler != null && this.tracker.scrollTask != null) {
            this.tracker.handler.removeCallbacks(this.tracker.scrollTask);
        }
    }
}
