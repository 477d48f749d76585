package download;

/**
 * Download events, all delivered on the main thread. progress is 0..100.
 */
public interface DownloadListener<T> {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, int progress);

    void onSuccess(DownloadTask task, T result);

    void onError(DownloadTask task, Throwable error);

    void onCancel(DownloadTask task);
}
