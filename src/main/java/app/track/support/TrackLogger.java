/*
 * Appends numbered text lines to a static adapter and scrolls a static list to the newest row.
 * Nothing happens until the adapter is set, or when the call comes from a thread other than the
 * main thread.
 */
package app.track.support;

import android.annotation.SuppressLint;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

public class TrackLogger {

    public static RecyclerView list;

    @SuppressLint("StaticFieldLeak")
    public static TrackAdapter adapter;

    public static int count;

    public static void logLine(final String text) {
        if (adapter == null) {
            return;
        }
        // Lines from background threads are dropped, not posted, so the adapter is only changed on
        // the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        // count is only changed here, on the main thread. The first line logged is numbered 1, for
        // example "1 login".
        count++;
        adapter.addData(count + " " + text);
        // list is not checked for null, so it must be set whenever adapter is.
        list.scrollToPosition(adapter.getItemCount() - 1);
    }

}
