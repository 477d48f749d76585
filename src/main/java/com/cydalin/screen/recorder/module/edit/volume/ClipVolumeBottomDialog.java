/*
 * Bottom sheet with a seek bar for one clip's volume percentage. onRefresh, run from initData,
 * loads the clip's current percent into the bar, the floating label and the calibration marks. The
 * seek-bar listener keeps the volume field and the label's position in step with the bar. When a
 * drag ends, it reports the value through VolumeListener.onVolumeChanged. The apply button reports
 * onVolumeConfirmed with the last value and closes; the OK button only closes.
 */
package com.cydalin.screen.recorder.module.edit.volume;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

import app.dialog.BaseBottomDialog;
import app.media.volume.VolumeUtils;
import app.ui.ScreenUtil;
import editor.storyboard.TimelineEditor;

public class ClipVolumeBottomDialog extends BaseBottomDialog {

    public CalibrationSeekBar seekBarVolume;
    public TextView tvVolume;
    public ImageView ivApply;
    public TextView tvMin;
    public TextView tvMax;

    public VolumeListener volumeListener;
    /**
     * Last progress read from the bar, updated on every change and at drag end. The apply button
     * sends this value.
     */
    public int volume;

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @Override
    public int getContentHeight() {
        return (int) (ScreenUtil.getScreenHeight(this.requireContext()) * 0.49f);
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_volume;
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void initViews(View contentView) {
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, not just a drag, updates the
                // label and volume.
                tvVolume.setText(String.valueOf(progress));
                positionVolumeLabel(progress);
                int playProgress = seekBar.getProgress();
                volume = playProgress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The label is visible only while dragging and is hidden again in
                // onStopTrackingTouch.
                tvVolume.setVisibility(View.VISIBLE);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no listener the drag end reports nothing. volume has already been set in
                // onProgressChanged.
                if (volumeListener != null) {
                    int playProgress = seekBar.getProgress();
                    volume = playProgress;
                    volumeListener.onVolumeChanged(volume);
                }
                tvVolume.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    public final void positionVolumeLabel(int progress) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvVolume.getLayoutParams();
        // The bias is the bar's fill fraction, which slides the label along the bar. Progress 50
        // with max 200 gives 0.25, placing the label a quarter of the way across.
        lp.horizontalBias = 1.0f * progress / seekBarVolume.getMax();
        tvVolume.setLayoutParams(lp);
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    @Override
    public void onRefresh() {
        // Returns early while the views are not bound yet.
        if (tvVolume == null) {
            return;
        }
        tvMin.setText(String.valueOf(0));
        // These label texts are fixed and do not read the bar's max.
        tvMax.setText(String.valueOf(200));

        Clip clip = TimelineEditor.getInstance().getClipById2(getClipId());
        if (clip == null) {
            return;
        }

        // Clips whose type is 4 get no apply button, leaving only OK, which dismisses without
        // confirming.
        boolean hideApply = clip.type == 4;
        ivApply.setVisibility(hideApply ? View.GONE : View.VISIBLE);

        int percent = VolumeUtils.getVolumePercent(clip);
        tvVolume.setText(String.valueOf(percent));
        seekBarVolume.setProgress(percent);
        // Marks are placed at 0, a quarter, a half, three quarters and the full max. With max 200
        // they fall at 0, 50, 100, 150 and 200.
        seekBarVolume.setCalibrationProgresses(0, seekBarVolume.getMax() >> 2, seekBarVolume.getMax() >> 1, (int) (seekBarVolume.getMax() * 0.75), seekBarVolume.getMax());
        positionVolumeLabel(percent);
    }

    @SensorsDataInstrumented
    public void onClick(View view) {
        // Apply confirms the current volume and then falls through to the shared dismissal.
        switch (view.getId()) {
            case R.id.iv_clip_edit_apply:
                if (volumeListener != null) {
                    volumeListener.onVolumeConfirmed(volume);
                }
                // falls through to dismiss
            case R.id.iv_clip_edit_ok:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface VolumeListener {
        void onVolumeChanged(int volume);

        void onVolumeConfirmed(int volume);
    }
}
