/*
 * Draws one line of text centred in the view and, when docked to an edge, keeps only one half of
 * itself visible: LEFT keeps the right half, RIGHT the left half, TOP the lower half and BOTTOM
 * the upper half. getBounds picks that rectangle from model, and onDraw clips to it before drawing
 * the text. setBackground wraps every background in DimmingDrawable, which clips to the same
 * rectangle and draws at reduced opacity while docked. setModel and setText store the new value
 * and invalidate, so the next draw uses it.
 */
package com.cydalin.screen.recorder.service;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.screen.recorder.R;

import app.notify.DockEdge;

public class FloatTextView extends View {
    public String text = "";
    public TextPaint paint;
    /**
     * Dock edge that selects the visible half and the background opacity; NONE shows the whole
     * view at full opacity.
     */
    public DockEdge model = DockEdge.NONE;

    // Draws the background clipped to the visible part, dimmed while docked to an edge.
    public class DimmingDrawable extends Drawable {
        public Drawable drawable;
        public Paint paint;

        public DimmingDrawable(Drawable drawable) {
            this.drawable = drawable;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
        }

        public void draw(Canvas canvas) {
            if (this.drawable == null) {
                return;
            }

            // getCurrent resolves state-list or level drawables to the one for the current state
            // before drawing.
            Drawable cDrawable = drawable.getCurrent();
            if (cDrawable == null) {
                return;
            }

            // Clipping to the same rectangle as the text keeps the hidden half's background from
            // being painted.
            canvas.clipRect(FloatTextView.getBoundsOf(FloatTextView.this));

            if (cDrawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) cDrawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    // 102 of 255 is 40% opacity while docked. The bitmap is drawn at the origin at
                    // its own size, ignoring these bounds.
                    paint.setAlpha(FloatTextView.getModel(FloatTextView.this) != DockEdge.NONE ? 102 : 255);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                } else {
                    cDrawable.setAlpha(FloatTextView.getModel(FloatTextView.this) != DockEdge.NONE ? 102 : 255);
                    cDrawable.draw(canvas);
                }
            } else {
                // Drawables that are not bitmaps are stretched to this wrapper's bounds.
                cDrawable.setBounds(getBounds());
                cDrawable.setAlpha(FloatTextView.getModel(FloatTextView.this) != DockEdge.NONE ? 102 : 255);
                cDrawable.draw(canvas);
            }
        }

        /**
         * Alpha and colour filter set from outside are ignored; opacity comes only from the dock
         * state in draw.
         */
        public void setAlpha(int alpha) {

        }

        public void setColorFilter(ColorFilter colorFilter) {

        }

        public int getOpacity() {
            return 0;
        }

        /**
         * State is forwarded so a pressed or selected background still switches through
         * getCurrent.
         */
        public boolean setState(int[] stateSet) {
            return drawable.setState(stateSet);
        }

        public int[] getState() {
            return drawable.getState();
        }

        public boolean isStateful() {
            return drawable.isStateful();
        }
    }

    public FloatTextView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public FloatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    public FloatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    /**
     * Defaults are black text at 1 px. With attributes, index 0 of the floatTextView styleable is
     * read as the text size and index 1 as the colour, and each falls back to those defaults. The
     * typed array is recycled after reading.
     */
    public final void initPaint(Context context, AttributeSet attrs) {
        Resources resources = getResources();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
        paint.setTextSize(1.0f);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.floatTextView);
            float textSize = typedArray.getDimension(0, 1.0f);
            paint.setTextSize(textSize);

            int color = typedArray.getColor(1, Color.BLACK);
            paint.setColor(color);
            typedArray.recycle();
        }
    }

    /**
     * Static accessors give the inner drawable the outer view's visible rectangle and dock edge.
     */
    public static Rect getBoundsOf(FloatTextView textView) {
        return textView.getBounds();
    }

    public static DockEdge getModel(FloatTextView textView) {
        return textView.model;
    }

    /**
     * A new rectangle is built on each call. For example, with width 100 and height 40, LEFT gives
     * (50, 0, 100, 40) and BOTTOM gives (0, 0, 100, 20).
     */
    private Rect getBounds() {
        Rect bounds;
        switch (this.model) {
            case LEFT:
                bounds = new Rect(getWidth() / 2, 0, getWidth(), getHeight());
                break;
            case RIGHT:
                bounds = new Rect(0, 0, getWidth() / 2, getHeight());
                break;
            case TOP:
                bounds = new Rect(0, getHeight() / 2, getWidth(), getHeight());
                break;
            case BOTTOM:
                bounds = new Rect(0, 0, getWidth(), getHeight() / 2);
                break;
            default:
                bounds = new Rect(0, 0, getWidth(), getHeight());
                break;
        }
        return bounds;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(getBounds());
        if (!TextUtils.isEmpty(text)) {
            // The centre is that of the whole canvas, not of the clipped half. A docked view
            // therefore shows only part of the text.
            float textWidth = paint.measureText(text) / 2.0f;
            // ascent is negative, so with ascent -30 and descent 8 this gives -11 and the baseline
            // falls 11 px below the middle, which centres the glyphs vertically.
            float textHeight = (paint.descent() + paint.ascent()) / 2.0f;
            int left = (int) ((((float) (canvas.getWidth() / 2)) - textWidth));
            int top = (int) ((((float) (canvas.getHeight() / 2)) - textHeight));
            canvas.drawText(text, (float) left, (float) top, paint);
        }
    }

    public void setBackground(Drawable background) {
        // Every non-null background is wrapped, so edge dimming and clipping apply to whatever
        // drawable is set.
        super.setBackground(background == null ? null : new DimmingDrawable(background));
    }

    /**
     * invalidate makes the text clip and the background dimming follow the new edge on the next
     * draw.
     */
    public void setModel(DockEdge model2) {
        this.model = model2;
        invalidate();
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setText(String text2) {
        this.text = text2;
        invalidate();
    }
}
