/*
 * Compresses queued images one at a time on an executor thread until it is interrupted. Items
 * reach the blocking queue through enqueue, which puts them from a separate executor job. run
 * takes each item, compresses it to a temp_cache file, renames that to the final name and reports
 * through TaskCallback. cancel interrupts the worker; whenever run exits, it clears the queue and
 * temp files and then calls onFinished.
 */
package app.transcode;

import app.album.model.MediaResource;
import app.core.AppDelegate;
import app.ui.BitmapUtil;
import app.ui.FileUtils2;
import d.h.g.a.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ArrayBlockingQueue;

public class TranscodeTask implements Runnable {
    /**
     * Holds up to 50 items; the put in enqueue waits while the queue is full.
     */
    public ArrayBlockingQueue<MediaResource> queue = new ArrayBlockingQueue<>(50);
    /**
     * Volatile because another thread replaces it while the worker reads it; null silences all
     * reports.
     */
    public volatile TaskCallback callback;
    public boolean running = true;
    public Thread thread;

    @Override
    public void run() {
        thread = Thread.currentThread();
        thread.setName("BitmapTranscodeTask");
        try {
            while (running && !thread.isInterrupted()) {
                running = false;
                // Blocks until an item arrives; an interrupt from cancel throws here and leaves
                // the loop through catch and finally.
                MediaResource task = queue.take();
                String tempPath = StoragePaths.getCompressedImagePath("temp_cache" + task.name);
                String outPath = StoragePaths.getCompressedImagePath(task.name);
                boolean result = BitmapUtil.compressImage(task.path, tempPath, 1920);
                running = true;
                // Success needs both the compression and the rename; the result is reported with
                // the final path either way.
                result = result && new File(tempPath).renameTo(new File(outPath));
                notifyResult(result, task.path, outPath);
            }
        } catch (Exception ignore) {
            if (queue != null) {
                queue.clear();
            }
        } finally {
            if (queue != null) {
                queue.clear();
            }
            clearTempFiles();
            notifyFinished();
        }
    }

    public final void clearTempFiles() {
        File dir = StoragePaths.getCompressDir();
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("temp_cache");
                }
            });
            for (File f : files) {
                FileUtils2.deleteFile(f);
            }
        }
    }

    public final void notifyFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    public final void notifyResult(boolean suc, String orgPath, String path) {
        if (callback != null) {
            callback.onResult(suc, orgPath, path);
        }
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void enqueue(final MediaResource task) {
        if (queue == null) {
            queue = new ArrayBlockingQueue<>(50);
        }
        // The put runs as another executor job, so enqueue returns before the item is in the
        // queue.
        AppDelegate.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(task);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    public void cancel() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public interface TaskCallback {
        void onResult(boolean suc, String orgPath, String path);
        void onFinished();
    }
}
