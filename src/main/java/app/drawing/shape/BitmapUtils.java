/*
 * Static helpers that decode a resource bitmap in a chosen pixel config and recycle a bitmap only
 * while it is still usable.
 */
package app.drawing.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the brush's mosaic texture.
 */
public class BitmapUtils {

    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap can no longer be drawn, so it counts as invalid, just as null does.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmap loadBitmap(Context context, int resId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPreferredConfig is only a preference, and the decoder may pick another config.
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static void recycle(Bitmap bitmap) {
        // The guard makes null or repeated recycle calls harmless.
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }
}
