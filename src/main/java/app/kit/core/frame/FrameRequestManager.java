/*
 * Shared thumbnail extractor. prepare starts one worker thread, hosts register to be redrawn, and
 * requestFrames queues jobs that decode frames from a video path into the ClipDataUtil cache,
 * skipping times that are already cached. Jobs run one at a time on that worker, and each job ends
 * by posting a redraw of all registered hosts on the main thread, even when extraction failed.
 * cachedBitmap holds one shared fallback frame: a job fills it from the in-point when it is empty,
 * and markUsed replaces it. release shuts the worker down only after every host has unregistered.
 */
package app.kit.core.frame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.mid.utils.ClipDataUtil;

import app.util.VideoSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extracts timeline thumbnails (MediaMetadataRetriever) into the ClipDataUtil cache on a worker
 * thread and tells the registered hosts to redraw. The last thumbnail drawn stands in for missing
 * ones.
 */
public class FrameRequestManager {
    private static final FrameRequestManager INSTANCE = new FrameRequestManager();
    private final List<TimelineHost> hosts = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until prepare and again after release; requests made while it is null are dropped.
     */
    private ExecutorService executor;
    /**
     * Volatile because the worker thread writes it while other threads read and replace it.
     */
    private volatile Bitmap cachedBitmap;

    public static FrameRequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare() {
        // Repeated prepare calls reuse the worker that is already running.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void register(TimelineHost host) {
        // A host registered twice is kept once, so it is invalidated once per job.
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
    }

    public synchronized void unregister(TimelineHost host) {
        hosts.remove(host);
    }

    /** Stops the worker once no host is left. */
    public synchronized void release() {
        if (hosts.isEmpty() && executor != null) {
            // shutdownNow discards queued jobs and interrupts the running one; a later prepare
            // creates a new worker.
            executor.shutdownNow();
            executor = null;
            cachedBitmap = null;
        }
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void markUsed(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    /**
     * Extracts the frames at times (microseconds) of path, width pixels wide, that are not cached
     * yet; inPointUs (-1 for none) is extracted first as the stand-in frame.
     */
    public synchronized void requestFrames(int mid, int width, String path, List<Long> times, long spanUs, long inPointUs) {
        if (executor == null || path == null) {
            return;
        }
        // The copy keeps the queued job apart from any later change the caller makes to times.
        final List<Long> pending = new ArrayList<>(times);
        executor.execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // The fallback is filled only when empty, so one already set by markUsed or by an
                // earlier job is kept.
                if (inPointUs >= 0 && cachedBitmap == null) {
                    cachedBitmap = extract(retriever, inPointUs, width);
                }
                for (Long time : pending) {
                    // Frames already cached for this path and time are not decoded again; with
                    // times 0, 500000 and 1000000 where only 500000 is cached, two frames are
                    // decoded.
                    if (ClipDataUtil.getBitmapFromCache(path, time, false) == null) {
                        Bitmap frame = extract(retriever, time, width);
                        ClipDataUtil.putBitmapFromCache(frame, path, time);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released in finally, so a failed data source or a failed decode
                // still frees it.
                VideoSize.releaseRetriever(retriever);
            }
            // The redraw is posted even after a failure, so hosts redraw with whatever the cache
            // now holds.
            mainHandler.post(this::invalidateHosts);
        });
    }

    private static Bitmap extract(MediaMetadataRetriever retriever, long timeUs, int width) {
        // From API 27 the frame is scaled while decoding to fit a width-by-width box with its
        // aspect ratio kept; older versions return the full-size frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, width);
        }
        return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private synchronized void invalidateHosts() {
        // The loop runs over a copy so that a host may unregister while it is being invalidated.
        for (TimelineHost host : new ArrayList<>(hosts)) {
            host.invalidate();
        }
    }
}
