/*
 * An ImageView that switches between per-status drawables: slot 0 holds the image set in XML and
 * slot 1 holds a ProgressDrawable that draws a circular progress ring. setStatus swaps the shown
 * drawable, while setProgress only updates the ring, so progress can be pushed before or after the
 * ring is shown.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class DownloadImageView extends AppCompatImageView {
    /**
     * Indexed by status, so the valid statuses are 0, 1 and 2.
     */
    public Drawable[] stateDrawables = new Drawable[3];
    public int status = 0;

    public DownloadImageView(Context context) {
        this(context, null);
    }

    public DownloadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is null when no source image is set in XML; switching to status 0 then keeps
        // whatever is shown.
        setStateDrawable(0, getDrawable());
        setStateDrawable(1, new ProgressDrawable(context));
    }

    public void setStateDrawable(int status, Drawable drawable) {
        stateDrawables[status] = drawable;
    }

    public int getStatus() {
        return status;
    }

    public void setProgress(int progress) {
        // Converts percent to a fraction: 50 becomes 0.5f.
        setProgress(progress / 100f);
    }

    public void setProgress(float progress) {
        // Only a ProgressDrawable in slot 1 takes progress; anything else there is left alone.
        Drawable drawable = stateDrawables[1];
        if (drawable instanceof ProgressDrawable) {
            ((ProgressDrawable) drawable).setProgressValue(progress);
        }
    }

    public void setStatus(int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        Drawable drawable = stateDrawables[status];
        // An empty slot still updates status but keeps the current image.
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * Draws a ring: a progress arc running clockwise from the top, then a translucent background
     * arc over the rest of the circle.
     */
    public static class ProgressDrawable extends Drawable {
        public static final int BG_COLOR = Color.parseColor("#805E5D63");
        public static final int PROGRESS_COLOR = Color.parseColor("#FE6EFF");
        public Paint paint;
        public float strokeWidth;
        public RectF bounds;
        public float progress = 0f;
        private int alpha = 255;

        public ProgressDrawable(Context context) {
            bounds = new RectF();
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setProgressValue(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(PROGRESS_COLOR);
            // The colour's own alpha is scaled by the drawable alpha; for BG_COLOR, alpha 0x80
            // (128) at drawable alpha 128 gives 128 × 128 / 255 = 64.
            paint.setAlpha(Color.alpha(PROGRESS_COLOR) * alpha / 255);
            // Example: progress 0.25 sweeps 90° from −90 (the top) to 0, and the background arc
            // then starts at 0 and sweeps the remaining 270°.
            float progressAngle = progress * 360f;
            canvas.drawArc(bounds, -90, progressAngle, false, paint);
            paint.setColor(BG_COLOR);
            paint.setAlpha(Color.alpha(BG_COLOR) * alpha / 255);
            canvas.drawArc(bounds, -90 + progressAngle, 360 - progressAngle, false, paint);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            // Insetting by half the stroke width keeps the 2dp stroke inside the bounds, so it is
            // not clipped at the edges.
            this.bounds.inset(strokeWidth / 2, strokeWidth / 2);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            // alpha is kept in a field because draw sets the paint colour again on every call,
            // which overwrites the paint alpha set here.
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
}
