/*
 * Fits a video's display size into a default box of 375 by 307 dp, using width, height and
 * rotation from the file's metadata and swapping the sides for 90 and 270 degrees. An empty path
 * or any failure returns the full default box.
 */
package app.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.cydalin.mid.base.Size;

public class VideoSize {
    public static final int DEFAULT_WIDTH = SystemUtils.dpToPx(375);
    public static final int DEFAULT_HEIGHT = SystemUtils.dpToPx(307);

    public static Size fitSize(int width, int height) {
        // A zero in either dimension, used for unknown sizes, returns the full default box.
        if (width == 0 || height == 0) {
            return new Size(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        // Landscape uses the full default width and scales the height; portrait and square use the
        // full default height. For example, 1920x1080 gives 375 dp wide and 375 × 1080 / 1920 ≈
        // 211 dp high, in px.
        if (width > height) {
            return new Size(DEFAULT_WIDTH, (int) (DEFAULT_WIDTH * 1.0f * height / width));
        } else {
            return new Size((int) (DEFAULT_HEIGHT * 1.0f * width / height), DEFAULT_HEIGHT);
        }
    }

    public static Size getVideoSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return fitSize(0, 0);
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return fitSize(Integer.parseInt(height), Integer.parseInt(width));
            } else {
                return fitSize(Integer.parseInt(width), Integer.parseInt(height));
            }
        } catch (Exception e) {
            // Also covers missing metadata, since Integer.parseInt throws on null.
            return fitSize(0, 0);
        } finally {
            // Runs on every path, including the early returns inside the try.
            releaseRetriever(retriever);
        }
    }

    // release() declares IOException on newer SDKs; a failed release changes nothing here.
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignore) {
        }
    }
}
