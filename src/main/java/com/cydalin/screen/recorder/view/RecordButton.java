/*
 * Builds a recording control in code: a container holding a timer text and a pause/resume icon,
 * plus a text button, both aligned to the end of the frame and styled from XML attributes. The
 * integer state drives updateViews, which swaps icons, text and container visibility. Clicks on
 * the text button toggle between idle and recording, clicks on the icon toggle between paused and
 * resumed, and both report the new state through RecordStateListener. The owner pushes elapsed
 * time through setRecordTimeSeconds and can force a state with the show...State methods, which do
 * not notify the listener.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.ui.ClickUtils;

import java.util.Locale;

public class RecordButton extends FrameLayout {
    /**
     * state changed listener
     */
    public RecordStateListener stateListener;

    /**
     * 1: recording, 2: restarted after pause, 3: paused, 4: idle
     */
    public int state = 4;

    /**
     * if text button is enable
     */
    public static boolean enabled = true;

    /**
     * Filled by readAttributes; sizes are in pixels, and the layout sizes default to WRAP_CONTENT.
     */
    public CharSequence timeText;
    public int timeTextSize;
    public int timeTextColor;

    public int containerColor;
    public int containerCornerRadius;

    /**
     * drawableRunning and drawablePaused go into iconView. drawableIdle and drawableStart are the
     * text button's left compound drawable while idle and while recording.
     */
    public Drawable drawableRunning;
    public Drawable drawablePaused;
    public Drawable drawableIdle;
    public Drawable drawableStart;

    public int textButtonWidth;
    public int textButtonHeight;
    public String textButtonLabel;
    public int textButtonSize;
    public int textButtonColor;

    public Drawable textButtonBackground;

    /**
     * readAttributes always sets this to 4 dp; updateViews applies it while idle and uses 0 while
     * recording.
     */
    public int iconTextGap = 0;
    public int containerWidth;
    public int containerHeight;
    /**
     * Values are kept in the order setPadding takes them: left, top, right, bottom.
     */
    public int[] containerPadding = new int[4];
    /**
     * start top end bottom
     */
    public int[] timeMargin = new int[4];
    /**
     * start top end bottom
     */
    public int[] iconMargin = new int[4];

    public int[] textButtonPadding = new int[4];

    public TextView timeView;
    public ImageView iconView;
    public LinearLayout container;
    public TextView textButton;
    public int iconWidth;
    public int iconHeight;

    /**
     * Toggles only between idle (4) and recording (1), so any state other than 4, paused included,
     * goes to idle. The click is dropped while the static enabled flag is false or when
     * ClickUtils.isClickAllowed refuses this view id. This listener does not call updateViews, so
     * the views change only when the owner calls a show...State method. Every path reports the
     * click to SensorsDataAutoTrackHelper.
     */
    public View.OnClickListener textClickListener = (v) -> {
        if (!enabled) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (!ClickUtils.isClickAllowed(v.getId())) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (state == 4) {
            state = 1;
        } else {
            state = 4;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        System.currentTimeMillis();
        // readAttributes must run first because initViews builds the children from the fields it
        // fills.
        readAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Turns paused (3) into restarted (2) and any other state into paused. The listener is told
     * before updateViews runs, so a state it forces through a show...State method is the one
     * drawn.
     */
    public View.OnClickListener iconClickListener = (v) -> {
        if (state == 3) {
            state = 2;
        } else {
            state = 3;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        updateViews();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        textButton.setClickable(clickable);
    }

    /**
     * Also writes the static enabled flag that textClickListener checks, which affects text button
     * clicks on every instance.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        RecordButton.enabled = enabled;
        textButton.setEnabled(enabled);
    }

    /**
     * In the recording state, the container is shown and the text button becomes icon-only with
     * drawableStart. Paused and restarted only swap the icon. Any other value, idle 4 included,
     * hides the container, resets the time to 00:00, and restores the label with the idle icon and
     * gap.
     */
    public final void updateViews() {
        if (state == 1) {
            showContainer();
            textButton.setCompoundDrawablePadding(0);
            textButton.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null, null);
            textButton.setText(null);
            iconView.setImageDrawable(drawableRunning);
        } else if (state == 3) {
            iconView.setImageDrawable(drawablePaused);
        } else if (state == 2) {
            iconView.setImageDrawable(drawableRunning);
        } else {
            resetTime();
            textButton.setCompoundDrawablePadding(iconTextGap);
            textButton.setCompoundDrawablesWithIntrinsicBounds(drawableIdle, null, null, null);
            textButton.setText(textButtonLabel);
            iconView.setImageDrawable(null);
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The indices are positions in the R.styleable.RecordButton array, so they must match the
        // order of its attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecordButton, defStyleAttr, 0);
        timeText = ta.getString(15);
        // The defaults are raw pixel counts, not dp: 16 px here and 14 px for the button label
        // below.
        timeTextSize = ta.getDimensionPixelSize(21, 16);
        timeTextColor = ta.getColor(16, Color.BLACK);
        containerColor = ta.getColor(0, 0);
        containerCornerRadius = ta.getDimensionPixelOffset(1, 0);
        drawableRunning = ta.getDrawable(14);
        drawablePaused = ta.getDrawable(13);
        drawableIdle = ta.getDrawable(33);
        drawableStart = ta.getDrawable(34);

        // A missing size falls back to WRAP_CONTENT (-2), which initViews passes on as a layout
        // size.
        textButtonWidth = ta.getDimensionPixelSize(32, ViewGroup.LayoutParams.WRAP_CONTENT);
        textButtonHeight = ta.getDimensionPixelSize(24, ViewGroup.LayoutParams.WRAP_CONTENT);
        textButtonLabel = ta.getString(29);
        textButtonSize = ta.getDimensionPixelSize(31, 14);
        textButtonColor = ta.getColor(30, Color.WHITE);

        textButtonBackground = ta.getDrawable(23);

        iconTextGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        textButtonPadding[0] = ta.getDimensionPixelOffset(27, 0);
        textButtonPadding[1] = ta.getDimensionPixelOffset(28, 0);
        textButtonPadding[2] = ta.getDimensionPixelOffset(26, 0);
        textButtonPadding[3] = ta.getDimensionPixelOffset(25, 0);

        containerHeight = ta.getDimensionPixelOffset(8, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerWidth = ta.getDimensionPixelOffset(22, ViewGroup.LayoutParams.WRAP_CONTENT);

        containerPadding[0] = ta.getDimensionPixelOffset(11, 0);
        containerPadding[1] = ta.getDimensionPixelOffset(12, 0);
        containerPadding[2] = ta.getDimensionPixelOffset(10, 0);
        containerPadding[3] = ta.getDimensionPixelOffset(9, 0);

        timeMargin[0] = ta.getDimensionPixelOffset(19, 0);
        timeMargin[1] = ta.getDimensionPixelOffset(20, 0);
        timeMargin[2] = ta.getDimensionPixelOffset(18, 0);
        timeMargin[3] = ta.getDimensionPixelOffset(17, 0);

        iconMargin[0] = ta.getDimensionPixelOffset(5, 0);
        iconMargin[1] = ta.getDimensionPixelOffset(6, 0);
        iconMargin[2] = ta.getDimensionPixelOffset(4, 0);
        iconMargin[3] = ta.getDimensionPixelOffset(3, 0);

        iconWidth = ta.getDimensionPixelOffset(7, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconHeight = ta.getDimensionPixelOffset(2, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The TypedArray must not be read after recycle.
        ta.recycle();
    }

    public final void initViews(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.START | Gravity.CENTER);
        // The container and the text button both sit at the end and vertical center of the frame;
        // the text button is added later, so it draws on top.
        android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerWidth, containerHeight);
        layoutParams.gravity = Gravity.END | Gravity.CENTER;
        // A zero containerColor leaves the container without a background.
        if (containerColor != 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(containerColor);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(containerCornerRadius);
            container.setBackground(drawable);
        }
        container.setPadding(containerPadding[0], containerPadding[1], containerPadding[2], containerPadding[3]);
        addView(container, layoutParams);

        timeView = new AppCompatTextView(context);
        timeView.setText(timeText);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        timeView.setTextColor(timeTextColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(timeMargin[0]);
        params.topMargin = timeMargin[1];
        params.setMarginEnd(timeMargin[2]);
        params.bottomMargin = timeMargin[3];
        container.addView(timeView, params);

        iconView = new AppCompatImageView(context);
        iconView.setOnClickListener(iconClickListener);
        params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        params.setMarginStart(iconMargin[0]);
        params.topMargin = iconMargin[1];
        params.setMarginEnd(iconMargin[2]);
        params.bottomMargin = iconMargin[3];
        container.addView(iconView, params);

        textButton = new AppCompatTextView(context);
        textButton.setGravity(Gravity.CENTER);
        textButton.setText(textButtonLabel);
        textButton.setTextColor(textButtonColor);
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textButtonSize);
        textButton.getPaint().setFakeBoldText(true);
        textButton.setBackground(textButtonBackground);
        textButton.setOnClickListener(textClickListener);
        textButton.setPadding(textButtonPadding[0], textButtonPadding[1], textButtonPadding[2], textButtonPadding[3]);
        layoutParams = new android.widget.FrameLayout.LayoutParams(textButtonWidth, textButtonHeight);
        layoutParams.gravity = Gravity.END | Gravity.CENTER;
        addView(textButton, layoutParams);

        // Applies the initial idle state, which hides the container until recording starts.
        updateViews();
    }

    /**
     * Examples: 45 gives 00:45, 125 gives 02:05 and 3725 gives 01:02:05, so hours appear only from
     * 3600 seconds on; digits follow the default locale.
     */
    public final String formatTime(long seconds) {
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d", seconds % 60);
        } else if (seconds < 60 * 60) {
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
    }

    public final void resetTime() {
        timeView.setText(formatTime(0));
        container.setVisibility(GONE);
    }

    /**
     * Changes only the text. The container is shown by the recording state and hidden again by
     * idle, which also resets the time.
     */
    public void setRecordTimeSeconds(long seconds) {
        timeView.setText(formatTime(seconds));
    }

    public final void showContainer() {
        container.setVisibility(VISIBLE);
    }

    /**
     * Sets and displays a state without calling stateListener, which holds for all three
     * show...State methods.
     */
    public void showPausedState() {
        this.state = 3;
        updateViews();
    }

    public void showRecordingState() {
        this.state = 1;
        updateViews();
    }

    public void showStoppedState() {
        this.state = 4;
        updateViews();
    }

    public void setOnRecordControllerListener(RecordStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Receives one of the state codes 1 to 4 listed on the state field.
     */
    public interface RecordStateListener {
        void onStateChanged(int state);
    }
}
