/*
 * A SeekBar that draws tick marks at given progress values, plus optional labels under them, and
 * can be told to swallow all drags. trackWidth is computed in onMeasure and used by drawTicks on
 * every onDraw, so ticks line up with the track only after a measure pass. The wrapped change
 * listener records currentProgress and reports each finished drag to the analytics helper.
 * pendingRunnable is removed from the view's queue on detach.
 */
package com.cydalin.screen.recorder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.ScreenUtil;

public class CalibrationSeekBar extends AppCompatSeekBar {
    /**
     * Tick height: 4dp converted to pixels once per instance.
     */
    public final int tickLength = ScreenUtil.dpToPx(getContext(), 4);
    public final int disabledColor = Color.parseColor("#525252");
    public Paint paint;
    public int[] calibrationProgresses;
    public String[] calibrationTexts;
    public OnSeekBarChangeListener userChangeListener;
    public int currentProgress;
    // 为 true 时拦截拖动
    public boolean interceptTouch = false;
    /**
     * Removed from this view's message queue on detach, so it cannot run after the view leaves the
     * window.
     */
    public Runnable pendingRunnable;
    /**
     * Width between the start and end padding, in pixels; zero until the first measure.
     */
    public int trackWidth;

    public CalibrationSeekBar(Context context) {
        this(context, null);
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtil.dpToPx(getContext(), 1));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Ticks are drawn first, so the track and thumb drawn by super paint over them.
        drawTicks(canvas);
        super.onDraw(canvas);
    }

    public final void drawTicks(Canvas canvas) {
        if (calibrationProgresses == null || calibrationProgresses.length == 0) {
            return;
        }
        // One paint serves both ticks and labels; its colour, size and style are changed in place
        // on each draw.
        paint.setColor(isEnabled() ? Color.LTGRAY : disabledColor);
        for (int p : calibrationProgresses) {
            // Example: paddingStart 20, max 100, p 25 and trackWidth 400 give x = 20 + 0.25 × 400
            // = 120.
            float x = getPaddingStart() + 1f * p / getMax() * trackWidth;
            canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + tickLength, paint);
        }
        // Labels are drawn only when there is exactly one per tick; otherwise only the ticks
        // appear.
        if (calibrationTexts == null || calibrationTexts.length != calibrationProgresses.length) {
            return;
        }
        paint.setColor(Color.parseColor("#222222"));
        paint.setTextSize(ScreenUtil.dpToPx(getContext(), 12));
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < calibrationProgresses.length; i++) {
            String text = calibrationTexts[i];
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            // Subtracting half the text width centres each label on its tick; the text baseline is
            // the view's bottom edge.
            int offset = rect.width() / 2;
            canvas.drawText(text,
                    getPaddingStart() + 1f * calibrationProgresses[i] / getMax() * trackWidth - offset,
                    getHeight(), paint);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        trackWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
    }

    /**
     * Values use the same units as getMax(); nothing is invalidated here, so the next onDraw picks
     * them up.
     */
    public void setCalibrationProgresses(int... calibrationProgresses) {
        this.calibrationProgresses = calibrationProgresses;
    }

    public void setCalibrationTexts(String... texts) {
        this.calibrationTexts = texts;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While intercepting, every event is consumed and progress never moves. ACTION_UP still
        // sends onStopTrackingTouch to the caller's listener and clears the pressed state, so the
        // caller sees the gesture end.
        if (interceptTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (userChangeListener != null) {
                    userChangeListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                invalidate();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Kept so onTouchEvent can report the stop directly when it consumes the touch itself.
        this.userChangeListener = listener;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
                // Recorded after the caller's listener runs, so inside that callback
                // currentProgress still holds the previous value.
                currentProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
                // Each finished drag is reported to the analytics helper after the caller's
                // listener has run.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(pendingRunnable);
    }
}
