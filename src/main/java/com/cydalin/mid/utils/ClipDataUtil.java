package com.cydalin.mid.utils;

import android.graphics.Bitmap;

/**
 * Thumbnails of a source by time (microseconds), kept in VideoClipFrameCache. A recycled bitmap
 * counts as missing.
 */
public class ClipDataUtil {

    public static Bitmap getBitmapFromCache(String path, long time, boolean allowRecycled) {
        Bitmap bitmap = VideoClipFrameCache.getInstance().getBitmapMemoryCache(key(path, time));
        return bitmap != null && (allowRecycled || !bitmap.isRecycled()) ? bitmap : null;
    }

    public static void putBitmapFromCache(Bitmap bitmap, String path, long time) {
        VideoClipFrameCache.getInstance().putBitmapMemoryCache(bitmap, key(path, time));
    }

    private static String key(String path, long time) {
        return path + "@" + time;
    }
}
