/*
 * Bottom sheet that lets the user pick a playback speed for one timeline clip with a calibrated
 * seek bar. initData looks the clip up in TimelineEditor by getClipId() and gets the speed range
 * from ClipUtils. It maps that range onto an integer progress scale of 1000 steps per 1.0x, and
 * the seek bar listener turns progress back into a speed rounded to one decimal. The end of each
 * drag is reported through onSpeedChanged, and the apply button hands the last speed to
 * onSpeedApplied before dismissing. initData returns early until the views are bound, so it has to
 * run after binding.
 */
package com.cydalin.screen.recorder.module.edit.speed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

import app.toast.SystemToast;
import app.ui.ScreenUtil;
import app.dialog.BaseBottomDialog;
import app.editor.clip.ClipUtils;
import editor.storyboard.TimelineEditor;
import app.core.AppDelegate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClipSpeedBottomDialog extends BaseBottomDialog {


    CalibrationSeekBar seekBarSpeed;

    TextView tvCurrentSpeed;
    TextView tvMinSpeed;
    TextView tvMaxSpeed;

    private SpeedChangeListener listener;
    private float maxSpeed = 2.0f;
    private float minSpeed = 0.2f;
    private int maxProgress = 18;
    /**
     * Speed last shown or committed, kept rounded to one decimal; the apply button sends this
     * value.
     */
    private float currentSpeed;
    private Clip clip;


    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_speed;
    }

    @Override
    public int getContentHeight() {
        // The sheet takes 49% of the screen height, e.g. 980 px on a 2000 px tall screen.
        return (int) (ScreenUtil.getScreenHeight(requireContext()) * 0.49f);
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @Override
    public void initData() {
        // Views stay null until the binding runs, and an unknown clip id leaves the previous range
        // and labels as they were.
        if (seekBarSpeed == null) return;
        clip = TimelineEditor.getInstance().getClipById2(getClipId());
        if (clip == null) return;

        float speed = ClipUtils.getClipSpeed(clip);
        // Apply re-sends currentSpeed, so it starts at the clip's speed.
        currentSpeed = roundSpeed(speed);
        maxSpeed = ClipUtils.getMaxSpeedRatio(clip);
        minSpeed = ClipUtils.getGapRatio(clip);

        // Progress counts thousandths of a speed unit above the minimum, so a 0.2x to 2.0x range
        // gives about 1800 steps; the cast truncates, so float error can lose one step.
        maxProgress = (int) ((maxSpeed - minSpeed) * 1000);
        seekBarSpeed.setMax(maxProgress);
        tvCurrentSpeed.setText(String.valueOf(roundSpeed(speed)));
        tvMinSpeed.setText(String.valueOf(roundSpeed(minSpeed)));
        tvMaxSpeed.setText(String.valueOf(roundSpeed(maxSpeed)));
        // A changed progress also fires onProgressChanged, which recomputes currentSpeed and moves
        // the label.
        int progress = speedToProgress(speed);
        seekBarSpeed.setProgress(progress);
        // Places marks at 0, a quarter, half, three quarters and the end; shifting right by 2 and
        // by 1 divides by 4 and by 2, so 1800 gives 0, 450, 900, 1350 and 1800.
        seekBarSpeed.setCalibrationProgresses(0, seekBarSpeed.getMax() >> 2, seekBarSpeed.getMax() >> 1, (int) (seekBarSpeed.getMax() * 0.75), seekBarSpeed.getMax());
        positionSpeedLabel(progress);
    }

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews(View contentView) {
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentSpeed = roundSpeed(progressToSpeed(progress));
                tvCurrentSpeed.setText(String.valueOf(currentSpeed));
                positionSpeedLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvCurrentSpeed.setVisibility(View.VISIBLE);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rounding can land below the minimum: with minSpeed 0.25, progress 0 maps to
                // 0.25, half-even rounding makes that 0.2, so the speed is clamped, a toast is
                // shown and the thumb is reset.
                float resultSpeed = roundSpeed(progressToSpeed(seekBar.getProgress()));
                if (resultSpeed < minSpeed) {
                    resultSpeed = minSpeed;
                    SystemToast.showShort(AppDelegate.getInstance().getContext(), R.string.un_support_clip_speed_operation);
                    seekBar.setProgress(speedToProgress(minSpeed));
                }
                // currentSpeed takes the clamped result here only when a listener is set; without
                // one, it keeps the value from the last onProgressChanged.
                if (listener != null) {
                    currentSpeed = resultSpeed;
                    listener.onSpeedChanged(resultSpeed);
                }
                tvCurrentSpeed.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

    }

    /**
     * Moves the current speed label horizontally so that it follows the seek bar position.
     */
    private void positionSpeedLabel(int progress) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvCurrentSpeed.getLayoutParams();
        // The bias is the thumb's fraction of the track, so progress 900 of 1800 centres the label
        // at 0.5.
        params.horizontalBias = progress * 1.0f / maxProgress;
        tvCurrentSpeed.setLayoutParams(params);
    }

    @SensorsDataInstrumented
    public void onClick(View view) {
        // Apply sends currentSpeed to the listener and then dismisses; the other button only
        // dismisses.
        switch (view.getId()) {
            case R.id.iv_clip_edit_apply:
                if (listener != null) {
                    listener.onSpeedApplied(currentSpeed);
                }
                dismiss();
                break;
            case R.id.iv_clip_edit_ok:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private int speedToProgress(float speed) {
        // Inverse of progressToSpeed: with a 0.2x to 2.0x range and 1800 steps, speed 1.0 gives
        // 0.8 * 1800 / 1.8 = 800, truncated toward zero.
        return (int) ((speed - minSpeed) * maxProgress / (maxSpeed - minSpeed));
    }

    private float progressToSpeed(int progress) {
        // A zero-step range has nothing to divide by, so every progress maps to 0.
        if (maxProgress == 0) {
            return 0f;
        }
        // BigDecimal does the multiply and divide, so progress 800 of 1800 gives 0.2 + 800 * 1.8 /
        // 1800 = 1.0.
        return minSpeed + BigDecimal.valueOf(progress)
                .multiply(BigDecimal.valueOf(maxSpeed - minSpeed))
                .divide(BigDecimal.valueOf(maxProgress), RoundingMode.HALF_EVEN)
                .floatValue();
    }

    private float roundSpeed(float speed) {
        // Half-even rounding to one decimal: 1.25 becomes 1.2 and 1.75 becomes 1.8.
        return BigDecimal.valueOf(speed).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * onSpeedChanged runs when a drag ends, and onSpeedApplied runs once from the apply button.
     */
    public interface SpeedChangeListener {
        void onSpeedChanged(float newSpeed);

        void onSpeedApplied(float newSpeed);
    }
}
