package com.cydalin.mid;

import android.util.SparseIntArray;

/**
 * Id counters: 0 clip mids, 1 transition mids, 2 transition instance ids, 3 numbers of separated
 * audio clips. Each getMid returns the counter's next value.
 */
public class ClipIdHelper {
    private static final ClipIdHelper INSTANCE = new ClipIdHelper();
    private final SparseIntArray counters = new SparseIntArray();

    public static ClipIdHelper getInstance() {
        return INSTANCE;
    }

    /** Seeds the counter with the highest id already in use. */
    public synchronized void initMid(int counter, int max) {
        counters.put(counter, max);
    }

    public synchronized int getMid(int counter) {
        int next = counters.get(counter) + 1;
        counters.put(counter, next);
        return next;
    }
}
