package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/** Bitmap helpers: bounds checks and down-scaled copies of image files. */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** True when the image at path is wider than maxWidth or taller than maxHeight. */
    public static boolean needsCompress(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > maxWidth || options.outHeight > maxHeight;
    }

    /** Writes a copy of src to dst whose longer side is at most maxSize; false if it can't be read or written. */
    public static boolean compressImage(String src, String dst, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        boolean png = "image/png".equals(options.outMimeType);
        try (FileOutputStream out = new FileOutputStream(dst)) {
            return scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }
    /** The image at path, sampled down by powers of two to about width x height; null if unreadable. */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The drawable resource id, sampled down to about width x height. */
    public static Bitmap decodeResource(android.content.res.Resources res, int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    /** decodeFile for a path or a file:// uri. */
    public static Bitmap loadUriBitmap(String uri, int width, int height) {
        return decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri, width, height);
    }

    public static Bitmap loadResourceBitmap(android.content.res.Resources res, int id, int width, int height) {
        return decodeResource(res, id, width, height);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
