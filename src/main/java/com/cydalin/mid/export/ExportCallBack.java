package com.cydalin.mid.export;

/**
 * Export progress: status 0 running, 1 stopped; progress in permille; success with the length in
 * frames.
 */
public interface ExportCallBack {
    void onStatusChange(int status);

    void onProgress(long permille);

    void onSuccess(long totalLength);

    void onFail();
}
