/*
 * Reports usable bytes on external storage and estimates a recording's size in bytes from its
 * bitrate and duration.
 */
package app.util;

import android.os.Environment;

import java.io.File;

public class StorageInfo {
    /**
     * 获取剩余安装空间，以byte为单位
     */
    public static long getFreeStorageBytes() {
        long spaceLeft;
        try {
            File path = Environment.getExternalStorageDirectory();
            spaceLeft = path.getUsableSpace();
        } catch (Exception e) {
            // Fallback used when reading the space fails: 1000 × 1024 × 1024 bytes.
            spaceLeft = 1000 * 1024 * 1024;
        }
        return spaceLeft;
    }

    /**
     * Treats bitrate as bits per unit of duration, divides by 8 and adds 10%; for example,
     * 8,000,000 and 10 give 11,000,000 bytes.
     */
    public static long estimateRecordSize(int bitrate, long duration) {
        // 1.1为一些冗余量
        return (long) (1.1f * bitrate * duration / 8);
    }
}
