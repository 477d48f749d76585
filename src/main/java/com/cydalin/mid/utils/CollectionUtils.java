/*
 * Null-tolerant emptiness checks for collections and SparseArrays: null and a size of zero both
 * count as empty.
 */
package com.cydalin.mid.utils;

import android.util.SparseArray;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }
}
