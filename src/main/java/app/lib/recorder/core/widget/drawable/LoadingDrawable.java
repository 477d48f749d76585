/*
 * Draws a loading spinner as a 270-degree stroked arc and keeps it turning. The constructor sets
 * up a linear, endlessly repeating 0–360 animator with a one-second cycle. Each update stores the
 * value in angle and invalidates the drawable, so draw repaints the arc starting at that angle.
 * start and stop just start and cancel the animator.
 */
package app.lib.recorder.core.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Spinner: a 270 degree arc, loadingRatio of the smaller side wide, turning once a second.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    public float loadingRatio = 0.5f;
    public float angle;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each update sets the arc's start angle for the next draw; without invalidateSelf the
        // host would keep showing the old frame.
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setLoadingRatio(float ratio) {
        loadingRatio = ratio;
        invalidateSelf();
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Example: bounds of 100x60 with ratio 0.5 give size 30, a stroke of 3.75 and a 30x30
        // square centred on the bounds.
        float size = Math.min(b.width(), b.height()) * loadingRatio;
        paint.setStrokeWidth(size / 8);
        arcRect.set(b.exactCenterX() - size / 2, b.exactCenterY() - size / 2, b.exactCenterX() + size / 2, b.exactCenterY() + size / 2);
        canvas.drawArc(arcRect, angle, 270, false, paint);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        // Cancel leaves angle at its last value, so a later draw shows the arc held at that
        // position.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
