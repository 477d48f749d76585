package app.ui;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListUtils {

    /** The index of the reference to obj in list, or -1 (also for a null list). */
    public static <T> int indexOf(List<WeakReference<T>> list, T obj) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get() == obj) {
                return i;
            }
        }
        return -1;
    }
}
