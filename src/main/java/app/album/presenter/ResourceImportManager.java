package app.album.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.album.model.MediaResource;
import app.media.ImportResult;

import java.io.File;

/**
 * Imports one picked item (AddResourceActivity source 4): checks that its file is still there and
 * hands back its path, duration and name. Runs on the caller's thread; the callback hears every step
 * on the main thread. cancel() stops an import that has not completed yet.
 */
public class ResourceImportManager {
    private static final ResourceImportManager INSTANCE = new ResourceImportManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ImportCallback callback;
    private volatile boolean cancelled;

    public interface ImportCallback {
        void onStart();

        void onProgress(float progress);

        void onComplete(ImportResult result);

        void onError(String error);

        void onCancelled();
    }

    public static ResourceImportManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(ImportCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        ImportCallback cb = callback;
        if (cb != null && !cancelled) {
            cancelled = true;
            callback = null;
            mainHandler.post(cb::onCancelled);
        }
    }

    public void importResource(Context context, MediaResource resource, ImportCallback cb) {
        cancelled = false;
        setCallback(cb);
        mainHandler.post(cb::onStart);
        if (resource == null || resource.path == null || !new File(resource.path).exists()) {
            finish(() -> cb.onError("file not found: " + (resource == null ? null : resource.path)));
            return;
        }
        ImportResult result = new ImportResult(resource.path, resource.duration, resource.name);
        finish(() -> {
            cb.onProgress(1f);
            cb.onComplete(result);
        });
    }

    private void finish(Runnable report) {
        mainHandler.post(() -> {
            if (!cancelled) {
                callback = null;
                report.run();
            }
        });
    }
}
