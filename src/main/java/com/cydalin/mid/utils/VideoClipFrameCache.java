/*
 * One process-wide LRU cache of bitmaps, created eagerly; a null key is never stored and always
 * misses, and a null bitmap is ignored.
 */
package com.cydalin.mid.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of thumbnails by key, bounded to an eighth of the heap.
 */
public class VideoClipFrameCache {
    private static final VideoClipFrameCache INSTANCE = new VideoClipFrameCache();
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Entries are sized in bytes, so the limit is maxMemory/8 bytes: a 512 MB heap
                    // allows 64 MB, about eight 1920x1080 ARGB_8888 frames of some 8.3 MB each.
                    return value.getByteCount();
                }
            };

    public static VideoClipFrameCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmapMemoryCache(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmapMemoryCache(Bitmap bitmap, String key) {
        if (bitmap != null && key != null) {
            cache.put(key, bitmap);
        }
    }
}
