/*
 * Two-level cache that serves a value per key from an in-memory LruCache, then from a
 * DiskLruCache, and otherwise loads it on a background thread. getOrLoad walks that order: a disk
 * hit is copied into memory, and a full miss registers one CacheTask per key in pendingTasks and
 * hands it to the executor. The task loads the value, stores it in both levels, drops its
 * pendingTasks entry and then notifies its weakly held callbacks. Subclasses supply
 * writeValue/readValue and createTask. init must run before any lookup, because the caches and
 * executor start out null.
 */
package editor.storyboard;

import android.content.Context;
import android.util.LruCache;

import com.cydalin.mid.utils.VideoClipFrameCache;

import app.log.Logger;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractFrameCache<K, T> {

    /**
     * Log tag for all cache messages, taken from VideoClipFrameCache's simple class name whatever
     * the subclass is.
     */
    public static final String CACHE_NAME = VideoClipFrameCache.class.getSimpleName();
    public LruCache memoryCache;
    public DiskLruCache diskCache;
    public ThreadPoolExecutor executor;
    public static String getCacheName() {
        return CACHE_NAME;
    }
    /** cache tasks */
    public final LinkedHashMap<K, CacheTask> pendingTasks = new LinkedHashMap<>();


    /**
     * Raw memory lookup that returns null on a miss. The unchecked cast relies on every stored
     * value being a T.
     */
    public final T getFromMemory(K key) {
        return (T) memoryCache.get(key);
    }

    /**
     * Synchronized on the cache instance, like getOrLoad and writeToDisk, so disk reads and writes
     * never overlap. The entry name is the decimal string of key.hashCode(), so keys with equal
     * hash codes share one entry. Returns null when the disk cache failed to open, on a miss, or
     * when reading the count throws.
     */
    public final synchronized T readFromDisk(K key) {
        T value = null;
        try {
            if (diskCache == null) {
                return null;
            }
            DiskLruCache.Snapshot snapshot = diskCache.get(String.valueOf(key.hashCode()));
            if (snapshot == null) {
                return null;
            }
            try {
                InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream == null) {
                    return null;
                }
                DataInputStream dis = new DataInputStream(inputStream);

                // Stored layout (written by writeValue) is an int count followed by the subclass
                // payload, and the count is passed on to readValue.
                int size = dis.readInt();
                value = readValue(dis, size);
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Creates only the missing components, so repeated calls keep the existing ones.
     */
    public void init(Context context) {
        // init memory cache
        if (memoryCache == null) {
            // A plain LruCache uses the default sizeOf of one per entry, so this limit counts
            // entries, not bytes.
            memoryCache = new LruCache(10 * 1024 * 1024);
        }

        // init disk cache
        if (diskCache == null) {
            File cacheDir = new File(context.getExternalCacheDir(), "audioFrameCacheDir");
            Logger.info(CACHE_NAME, "cache Path " + cacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            try {
                // App version 1 and one value per entry (index 0, as used by readFromDisk and
                // writeToDisk), capped at 50 MiB. If opening fails, diskCache stays null.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, 50 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // init executor
        if (executor == null) {
            // No core threads plus a SynchronousQueue means each task goes straight to an idle or
            // new thread, so loads never queue. Idle threads exit after 50 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    50L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }

    }

    /**
     * Must start with an int that readFromDisk reads back and passes to readValue as size.
     */
    public abstract void writeValue(DataOutputStream dos, T value);

    public abstract T readValue(DataInputStream dis, int size);

    /**
     * One background load for one key. Callbacks are held weakly, so a callback the caller no
     * longer references is skipped rather than kept alive.
     */
    public abstract class CacheTask implements Runnable {
        public final K key;
        public LinkedList<WeakReference<CacheCallback>> callbacks = new LinkedList<>();

        public CacheTask(K key) {
            this.key = key;
        }

        public void addCallback(CacheCallback callback) {
            callbacks.add(new WeakReference<>(callback));
        }

        /**
         * Runs on an executor thread, and so do the callbacks it calls. An exception from load is
         * logged and treated as a null result: nothing is cached, and the callbacks and onResult
         * receive null.
         */
        @Override
        public void run() {
            T value = null;
            try {
                // load frame data
                value = load(key);
                if (value != null) {
                    putInMemory(key, value);
                }

                // save frame data to disk
                if (value != null) {
                    writeToDisk(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(getCacheName(), "exception: " + e.toString());
            }
            // The key must be removed before the callbacks are walked. getOrLoad adds callbacks
            // only while the key is pending, under this same lock, so the list can no longer
            // change after removal. A later request for the key then starts a new task.
            synchronized (pendingTasks) {
                pendingTasks.remove(key);
            }
            T result = value;
            for (WeakReference<CacheCallback> callback : callbacks) {
                if (callback != null && callback.get() != null) {
                    Logger.debug(getCacheName(), "callback != null");
                    callback.get().onLoaded(key, result);
                } else {
                    Logger.debug(getCacheName(), "callback == null");
                }
            }
            callbacks.clear();
            onResult(value);
        }

        public abstract T load(K key);

        public abstract void onResult(T result);
    }

    /**
     * Null keys and values are ignored, so failed loads never take up memory.
     */
    public final void putInMemory(K key, T value) {
        if (value == null || key == null) {
            return;
        }
        memoryCache.put(key, value);
    }

    public synchronized T get(K key) {
        return getOrLoad(key, null);
    }

    /**
     * Holds the instance lock for the whole lookup, disk read included, so concurrent callers run
     * one at a time. On a memory or disk hit it returns the value and also passes it to the
     * callback on the calling thread. On a full miss it returns null, and the callback fires later
     * from the task's thread. Example: two calls for the same missing key start one task, and the
     * second call's callback joins that task.
     */
    public synchronized T getOrLoad(K key, CacheCallback callback) {
        T value = getFromMemory(key);
        if (value != null) {
            // cache hit from memory cache
        } else {
            // cache miss from memory cache, check the disk's cached value
            value = readFromDisk(key);

            if (value != null) {
                // cache hit from disk cache, move from disk cache to memory cache
                putInMemory(key, value);
            } else {
                // cache miss in both disk and memory cache, load it in a task
                synchronized (pendingTasks) {
                    if (!pendingTasks.containsKey(key)) {
                        CacheTask task = createTask(key);
                        if (callback != null) {
                            task.addCallback(callback);
                        } else {
                            Logger.debug(CACHE_NAME, "getCache() callback == null");
                        }
                        pendingTasks.put(key, task);

                        executor.execute(task);
                    } else if (callback != null) {
                        CacheTask task = pendingTasks.get(key);
                        task.addCallback(callback);
                    }
                }
            }
        }

        // get value immediately
        if (value != null && callback != null) {
            callback.onLoaded(key, value);
        }

        return value;
    }

    public abstract CacheTask createTask(K key);

    /**
     * DiskLruCache.edit returns null while another edit of the entry is open, and the write is
     * then skipped. The stream is closed before commit so the entry is complete when published.
     */
    public final synchronized void writeToDisk(K key, T value) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(String.valueOf(key.hashCode()));
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                DataOutputStream dos = new DataOutputStream(outputStream);

                writeValue(dos, value);

                dos.flush();
                dos.close();
                editor.commit();
            }
            diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface CacheCallback<K, T> {
        void onLoaded(K key, T result);
    }
}
