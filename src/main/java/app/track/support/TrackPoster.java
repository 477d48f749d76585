/*
 * Queues report calls on one background HandlerThread that is created lazily. post and
 * postWithDelay both start the worker if needed, then queue a CommonUtils.report call with the
 * event, page and project id. The enabled flag gates both startup and posting: while it is false,
 * no thread is created and nothing is queued.
 */
package app.track.support;

import android.os.Handler;
import android.os.HandlerThread;

import datatrack.CommonUtils;

public class TrackPoster {
    public static boolean enabled = true;

    public static HandlerThread workerThread;
    public static Handler handler;

    public static void startWorker() {
        if (!enabled) {
            return;
        }
        // The null check means later calls reuse the same thread and handler instead of starting
        // new ones.
        if (workerThread == null) {
            workerThread = new HandlerThread("Sparrow Track");
            workerThread.start();
            // The handler is bound to the worker's looper, so every queued report runs on that one
            // thread in the order it was posted.
            handler = new Handler(workerThread.getLooper());
        }
    }

    public static void post(
            final String event,
            final String page,
            final String projectId) {
        if (!enabled) {
            return;
        }
        startWorker();
        handler.post(() -> CommonUtils.report(event, page, projectId, 0L));
    }

    public static void postWithDelay(
            final String event,
            final String page,
            final String projectId,
            final long delayMs) {
        if (!enabled) {
            return;
        }
        startWorker();
        // The runnable is queued at once, as in post. The delay only reaches report as its last
        // argument, where post always passes 0.
        handler.post(() -> CommonUtils.report(event, page, projectId, delayMs));
    }
}
