package app.ui;

import java.io.Closeable;
import java.io.IOException;

/** Closes a stream, ignoring null and the close's own failure. */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing more to do with a stream that failed to close
            }
        }
    }

    public static void close(Closeable closeable) {
        closeStream(closeable);
    }
}
