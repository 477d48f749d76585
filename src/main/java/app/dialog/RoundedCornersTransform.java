/*
 * Glide 变换：把源图按固定半径画成圆角图。输出与源图尺寸相同，忽略传入的 outWidth 和 outHeight。优先从 BitmapPool 取一张同尺寸的 ARGB_8888
 * 位图，取不到才新建。圆角以外的区域不会被绘制。
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {
    public float radius = 0f;

    public RoundedCornersTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    public final Bitmap roundCorners(BitmapPool pool, Bitmap bitmap){
        if (bitmap == null) {
            // 源图为 null 时直接返回 null，不做任何分配。
            return null;
        }
        // 使用 ARGB_8888，保证圆角外的区域有透明通道。
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // 用 CLAMP 模式的 BitmapShader 填充圆角矩形，只有矩形内部会取到源图像素。
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // 矩形覆盖整张图。例如 200×100、半径 16 时，四个角各被切出 16 像素的圆弧。
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
