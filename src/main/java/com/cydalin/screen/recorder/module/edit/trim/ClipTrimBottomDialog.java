/*
 * Lets the user select a time range on one timeline clip and report either keeping it (mode 0) or
 * removing it (mode 1). initViews reads the clip's duration, seeds the range to the whole clip and
 * loads frames into VideoTrimView. The view then calls back into onTrimChanged, onTrimStart,
 * onTrimEnd and onPlayPositionChanged, which update trimStartMills and trimEndMills, refresh the
 * labels and drive the shared PlayerController. Player progress comes back through onProgress to
 * move the view's playhead, and in mode 1 it skips playback over the removed span. The OK button
 * passes the clip id, mode and range to OnTrimConfirmListener.
 */
package com.cydalin.screen.recorder.module.edit.trim;

import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.VideoTrimView;

import app.dialog.BaseBottomDialog;
import app.track.events.EditTrack;
import app.ui.ScreenUtil;
import app.ui.TimeFormatter;
import com.milelia.app.main.module.editor.PlayerController;
import editor.storyboard.TimelineEditor;
import app.player.PlayerController.PlaybackListener;

public class ClipTrimBottomDialog extends BaseBottomDialog implements PlaybackListener, VideoTrimView.OnTrimChangeListener, VideoTrimView.OnPlayPositionChangedListener {

    public TextView tvStartTime;
    public TextView tvTrimTime;
    public TextView tvEndTime;
    public VideoTrimView videoTrimView;

    public TextView tv_trim;

    public TextView tv_cut;

    /**
     * Selected range in the clip's own milliseconds, not timeline units. initViews sets it to
     * 0..duration, and each onTrimChanged overwrites it.
     */
    public long trimStartMills, trimEndMills;
    /**
     * Optional: onClick skips the callback when this is null.
     */
    public OnTrimConfirmListener confirmListener;

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @Override
    public int getContentHeight() {
        // Sheet height is 49% of the screen height, truncated to int. A 2000 px screen gives 980
        // px.
        return (int) (ScreenUtil.getScreenHeight(this.requireContext()) * 0.49f);
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_trim;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(View contentView) {
        // Each tab makes its own label dark and the other grey, sets the view's mode (1 here, 0
        // for tv_trim) and pauses playback.
        tv_cut.setOnClickListener(v -> {
            tv_cut.setTextColor(v.getContext().getColor(R.color.color_222222));
            tv_trim.setTextColor(v.getContext().getColor(R.color.color_999999));
            videoTrimView.setTrimMode(1);
            PlayerController.getInstance().pause();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tv_trim.setOnClickListener(v -> {
            tv_trim.setTextColor(v.getContext().getColor(R.color.color_222222));
            tv_cut.setTextColor(v.getContext().getColor(R.color.color_999999));
            videoTrimView.setTrimMode(0);
            PlayerController.getInstance().pause();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // If the clip is not found, the range and labels stay at their defaults, but the listeners
        // below are still attached.
        Clip clip = TimelineEditor.getInstance().getClipById2(getClipId());
        if (clip != null) {
            // 第一步：设置初始的裁剪文字显示
            long durationMills = calcDurationMills(clip);
            // The view opens on the whole source, 0 to its duration, so the range starts there too.
            trimStartMills = 0;
            trimEndMills = durationMills;

            // 第三步：显示占位图帧列表
            videoTrimView.setDuration(durationMills);
            videoTrimView.loadFrames(clip.getPath(), clip.getType() == 7);

            // 第二步：显示开始和结束时间
            tvStartTime.setText(TimeFormatter.formatMillisTenths(0L));
            tvEndTime.setText(TimeFormatter.formatMillisTenths(durationMills));
            // The kept length starts equal to the full duration because the range covers the whole
            // clip.
            tvTrimTime.setText(TimeFormatter.formatMillisTenths(durationMills));
        }
        videoTrimView.setOnTrimChangeListener(this);
        videoTrimView.setOnPlayPositionChangedListener(this);
    }

    @Override
    public void dismiss() {
        // Unregisters from the player before the base dismissal, so progress callbacks stop
        // reaching this dialog.
        PlayerController.getInstance().removeListener(this);
        super.dismiss();
    }


    @SensorsDataInstrumented
    public void onClick(View view) {

        // The apply button closes without reporting anything. Only the OK button tracks the event
        // and calls the listener.
        switch (view.getId()) {
            case R.id.iv_clip_edit_apply:
                dismiss();
                break;
            case R.id.iv_clip_edit_ok:
                // 埋点
                String value = videoTrimView.getTrimMode() == 1 ? "cut" : "trim";
                EditTrack.trackTrimData(value);

                if (confirmListener != null)
                    confirmListener.onTrimConfirmed(getClipId(), videoTrimView.getTrimMode() == 0, trimStartMills, trimEndMills);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onTrimChanged(VideoTrimView view, int mode, long startMills, long endMills) {
        trimStartMills = startMills;
        trimEndMills = endMills;
        tvStartTime.setText(TimeFormatter.formatMillisTenths(startMills));
        tvEndTime.setText(TimeFormatter.formatMillisTenths(endMills));
        // In mode 1 the label shows what remains outside the range, and in mode 0 what lies inside
        // it. With a 10000 ms clip and a range of 1000..7000, mode 1 shows 1000 + 10000 - 7000 =
        // 4000 and mode 0 shows 6000.
        if (mode == 1) {
            tvTrimTime.setText(TimeFormatter.formatMillisTenths(startMills + view.getDuration() - endMills));
        } else {
            tvTrimTime.setText(TimeFormatter.formatMillisTenths(endMills - startMills));
        }
    }

    @Override
    public void onTrimStart(VideoTrimView view) {
        Clip clip = TimelineEditor.getInstance().getClipById2(getClipId());
        if (clip == null) {
            return;
        }

        // Converts both range ends to timeline units and shifts them by the clip's position on the
        // timeline. Mode 1 pauses at timeline 0 and then seeks to the range start; mode 0 pauses
        // at the range start and then seeks to the range end.
        int startPos = TimelineEditor.getInstance().toPixels(trimStartMills);
        int endPos = TimelineEditor.getInstance().toPixels(trimEndMills);
        int offset = (int) clip.getPosition();
        startPos += offset;
        endPos += offset;
        if (view.getTrimMode() == 1) {
            PlayerController.getInstance().pauseAndSeek(0);
            PlayerController.getInstance().seek(startPos);
        } else {
            PlayerController.getInstance().pauseAndSeek(startPos);
            PlayerController.getInstance().seek(endPos);
        }
    }

    @Override
    public void onTrimEnd(VideoTrimView view) {
        // Playback started for a drag stops when the drag ends.
        PlayerController.getInstance().pause();
    }

    @Override
    public void onFpsChanged(int fps) {

    }

    @Override
    public void onPositionChanged(long position) {

    }

    @Override
    public void onProgress(long progress, long duration) {
        // unbind nulls this field, so a progress callback that arrives after teardown returns
        // here.
        if (this.videoTrimView == null) {
            return;
        }
        Clip clip = TimelineEditor.getInstance().getClipById2(getClipId());
        int offset = clip == null ? 0 : (int) clip.getPosition();
        // Progress arrives in timeline frames, the playhead in the view takes the clip's own
        // milliseconds.
        long millis = TimelineEditor.getInstance().framesToMillis(progress - offset);
        int trimStartPos = TimelineEditor.getInstance().toPixels(trimStartMills) + offset;
        this.videoTrimView.setCurrentTimeMills(millis);
        // In mode 1, when progress lands exactly on the range start, the player pauses at the
        // range end and then seeks to the clip's end. This skips the removed span. A progress step
        // that does not equal trimStartPos does not trigger the jump.
        if (videoTrimView.getTrimMode() == 1 && progress == trimStartPos) {
            int trimEndPos = TimelineEditor.getInstance().toPixels(trimEndMills) + offset;
            int endPos = TimelineEditor.getInstance().toPixels(videoTrimView.getDuration()) + offset;
            PlayerController.getInstance().pauseAndSeek(trimEndPos);
            PlayerController.getInstance().seek(endPos);
        }

    }

    @Override
    public void onMotionStatusChanged(int motionTaskType, double frameIndex, double normX, double normY, double extra1, int timbrelInvalidDuration) {

    }

    @Override
    public void onPlayPositionChanged(long progress) {
        Clip clip = TimelineEditor.getInstance().getClipById2(getClipId());
        int offset = clip == null ? 0 : (int) clip.getPosition();
        // Playhead drags arrive in clip milliseconds. They are converted to timeline units and
        // offset by the clip position before the player pauses there.
        final int pos = TimelineEditor.getInstance().toPixels(progress) + offset;
        PlayerController.getInstance().pauseAndSeek(pos);

    }

    public final long calcDurationMills(Clip clip) {
        if (clip == null) {
            return 0;
        }
        // The multiplication by 1000.0 is done in double, so the division does not truncate. At
        // 30/1 fps each frame is 33.33 ms.
        double msPerFrame = 1000.0 * clip.getFrameRate().den / clip.getFrameRate().num;
        // A clip with content length 1 or less is reported as 10000 ms. Otherwise, 90 frames at
        // 30/1 gives 3000.0 + 0.5, which truncates to 3000, so the result is rounded to the
        // nearest millisecond.
        return clip.getContentLength() <= 1 ? 10000 : (long) ((clip.getContentRange().length() * msPerFrame) + 0.5);
    }

    public void setConfirmListener(OnTrimConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Receives the final choice from the OK button. trimStartMills and trimEndMills are
     * clip-relative milliseconds.
     */
    public interface OnTrimConfirmListener {
        void onTrimConfirmed(int clipId, boolean isTrimMode, long trimStartMills, long trimEndMills);
    }
}
