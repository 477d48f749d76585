/*
 * Reads external storage mount state, path, and total and available space through StatFs, and
 * formats byte counts for display. When storage is not mounted the path is empty and both sizes
 * come out as 0.
 */
package app.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 当前系统存储空间相关的工具类
 *
 */
public final class StorageStats {
    /**
     * 获取当前可用的外部存储空间。
     */
    public static long getAvailableStorage() {
        String path = getExternalStoragePath();
        return getAvailableBytes(path);
    }

    /**
     * 获取外部存储总空间。(单位b)
     */
    public static long getTotalStorage() {
        String path = getExternalStoragePath();
        return getTotalBytes(path);
    }

    /**
     * 获取外部存储设备(sdcard)的路径，如果获取不到，则返回""。
     *
     * @return 当前外部存储设备的路径。
     */
    public static String getExternalStoragePath() {
        String sdcardPath = "";
        try {
            boolean sdcardExist = isExternalStorageMounted();
            if (sdcardExist) {
                sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sdcardPath;
    }

    /**
     * 粗略判断外部存储介质(sdcard)是否存在
     *
     * @return true/false
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 根据存储空间的盘符获取当前存储设备可用存储空间
     *
     * @return (单位：b)
     */
    public static long getAvailableBytes(String dir) {
        long ret = 0L;
        try {
            // An empty path, as returned when storage is not mounted, gives 0 without creating a
            // StatFs.
            if (TextUtils.isEmpty(dir)) {
                return ret;
            }
            StatFs stat = new StatFs(dir);
            // The long getters from API 18 on, and the cast to long before multiplying on older
            // versions, both keep the product out of int range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                ret = stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
        } catch (Throwable e) {
            // Any StatFs failure, such as an invalid path, leaves the result at 0.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据存储空间的盘符获取当前存储设备总存储空间
     *
     * @return (单位：b)
     */
    public static long getTotalBytes(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return 0L;
        }
        // Unlike getAvailableBytes there is no catch here, so a StatFs exception reaches the
        // caller.
        StatFs stat = new StatFs(dir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong() * stat.getBlockCountLong();
        } else {
            return stat.getBlockSize() * (long) stat.getBlockCount();
        }
    }

    /**
     * 更具不同盘符单位的转化大小
     */
    public static String formatStorageSize(long totalStoragePath) {
        String unit = "B";
        // Divides by 1024 at most four times and stops at TB; for example, 1,610,612,736 becomes
        // 1.5 after three divisions, with unit "GB".
        double tmp_free_1 = totalStoragePath * 1.0;
        if (tmp_free_1 >= 1024) {
            tmp_free_1 = tmp_free_1 / 1024;
            unit = "KB";

        }
        if (tmp_free_1 >= 1024) {
            tmp_free_1 = tmp_free_1 / 1024;
            unit = "MB";
        }
        if (tmp_free_1 >= 1024) {
            tmp_free_1 = tmp_free_1 / 1024;
            unit = "GB";
        }
        if (tmp_free_1 >= 1024) {
            tmp_free_1 = tmp_free_1 / 1024;
            unit = "TB";
        }
        // "##.00" always shows two decimals and drops the leading zero below 1, so 0.5 becomes
        // ".50". The decimal separator follows the default locale.
        DecimalFormat dfNum = new DecimalFormat("##.00");
        String freeStr = dfNum.format(tmp_free_1);
        // The result has a space before and after, for example " 1.50 GB ".
        return String.format(Locale.getDefault(), " %s %s ", freeStr, unit);
    }
}
