/*
 * Reports the free bytes on the data partition, or -1 when the StatFs query fails.
 */
package app.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class StorageInfo {
    public static final String TAG = "a";

    public long getAvailableBytes() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // API 18 added getAvailableBytes; older releases multiply block count by block size as
            // longs, so the product cannot overflow an int.
            return Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBytes() :
                    (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, "Could not get Available Disk Space");
            return -1;
        }
    }
}
