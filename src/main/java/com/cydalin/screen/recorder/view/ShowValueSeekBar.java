/*
 * A seek bar that shows its current value in a popup floating above the thumb while the user
 * drags. It registers itself as the framework listener, keeps any listener a caller sets in
 * externalListener, and forwards each callback to it first. Touch start fills the popup text,
 * computes a screen position and shows the popup; user-driven changes update the text and move the
 * popup; touch end dismisses it.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

public class ShowValueSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * 悬浮文字
     */
    public TextView valueText;

    /**
     * Last computed popup x and y on screen, written by updatePopupPosition and read by the show
     * and update calls.
     */
    public int[] popupLocation = new int[2];
    /**
     * Status bar height in pixels, or 0 when the system dimension is not found; it is subtracted
     * from the popup's y.
     */
    public final int statusBarHeight;

    /**
     * 数值弹框
     */
    public PopupWindow popupWindow;

    /**
     * popup to bar
     */
    public final int popupMargin;

    /**
     * 拖动监听
     */
    public OnSeekBarChangeListener externalListener;

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public ShowValueSeekBar(Context context) {
        this(context, null);
    }

    public ShowValueSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowValueSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls super directly: the override below would store this object as externalListener and
        // make every callback call itself.
        super.setOnSeekBarChangeListener(this);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_seekbar_value, null, false);
        this.valueText = view.findViewById(R.id.tv_value);

        popupWindow = new PopupWindow(view);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        statusBarHeight = getStatusBarHeight();
        popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
    }

    /**
     * 更新提示文字的位置
     */
    public final void updatePopupPosition(int progress) {
        // Puts the text's center over the value's position along the bar. Example: max 100, bar
        // width 500, progress 50 and text width 40 give 250 - 20 = 230. At 0 and at max, the
        // offset moves inward by half the thumb width.
        int offsetX = Math.round(progress * 1.0f / getMax() * getMeasuredWidth() - valueText.getMeasuredWidth() / 2.0f);
        int half = getMax() / 2;
        if (progress == 0) {
            offsetX += getThumb().getIntrinsicWidth() / 2;
        } else if (progress == getMax()) {
            offsetX -= getThumb().getIntrinsicWidth() / 2;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        popupLocation[0] = location[0] + offsetX;
        // Places the popup above the bar: the bar's screen top minus the status bar height, the
        // text height and the 4 dp popupMargin.
        popupLocation[1] = location[1] - statusBarHeight - valueText.getMeasuredHeight() - popupMargin;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The caller's listener also hears programmatic changes, but the popup only follows user
        // drags.
        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (fromUser) {
            valueText.setText(String.valueOf(progress));
            updatePopupPosition(progress);
            popupWindow.update(popupLocation[0], popupLocation[1], ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
        valueText.setText(String.valueOf(getProgress()));
        updatePopupPosition(getProgress());
        popupWindow.showAtLocation(this, Gravity.START | Gravity.TOP, popupLocation[0], popupLocation[1]);
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * Keeps the caller's listener for forwarding while this object stays the seek bar's real
     * listener; passing null just stops forwarding.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.externalListener = l;
        super.setOnSeekBarChangeListener(this);
    }
}
