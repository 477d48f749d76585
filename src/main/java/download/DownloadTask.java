/*
 * Fetches one URL with OkHttp into a file and passes events to a listener on the main thread
 * through its handler. The caller runs download on a worker thread and calls start, success and
 * fail itself around it. Each of those only posts the matching listener call.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes one URL's body to a file on the calling (worker) thread and reports to its listener on
 * the main thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DownloadTask {
    public final OkHttpClient client;
    public final File file;
    public final DownloadListener listener;
    // Bound to the main looper, so every listener call runs on the main thread, in the order it
    // was posted.
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTask(OkHttpClient client, File file, DownloadListener listener) {
        this.client = client;
        this.file = file;
        this.listener = listener;
    }

    public void start() {
        handler.post(() -> listener.onStart(this));
    }

    /**
     * Blocking. An HTTP error throws.
     */
    public void download(String url) throws IOException {
        // Missing parent directories are created first, and the boolean result is ignored.
        file.getParentFile().mkdirs();
        // The response is closed on every path, including after the HTTP error is thrown.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and then progress stays 0 for
            // the whole download.
            long total = body.contentLength();
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[8192];
            // Opening the FileOutputStream truncates any existing file at this path.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: with total 20000, after the first 8192 bytes progress is 819200 /
                    // 20000 = 40.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only changed values are posted, so a known length gives at most 101 progress
                    // calls.
                    if (progress != reported) {
                        reported = progress;
                        handler.post(() -> listener.onProgress(this, progress));
                    }
                }
            }
        }
    }

    public void success(Object result) {
        handler.post(() -> listener.onSuccess(this, result));
    }

    public void fail(Throwable error) {
        handler.post(() -> listener.onError(this, error));
    }
}
