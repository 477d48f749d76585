/*
 * Drives the editor's preview pane: it binds a TextureView surface to the shared PlayerController,
 * mirrors playback progress into a fullscreen seek bar and time label, and lays a
 * PlayerEditBoxView over the clip the playback control reports as selected. Touches on the preview
 * are hit-tested against the clips at the current position, highest track level first. Box drags
 * are written back to the clip as transform center, scale and angle through TimelineEditor, which
 * commits, saves and records undo steps. Data-source change callbacks recompute totalDuration,
 * refresh the undo and redo buttons and reposition the box, and box refreshes go through a Handler
 * message so a burst of requests collapses into one. UI work from player and data-source callbacks
 * is moved to the main thread, and the listeners added in initView and loadCurrentClip are removed
 * in onDestroyView and onDestroy.
 */
package com.cydalin.screen.recorder.module.edit;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.PlayerEditBoxView;

import com.milelia.app.main.module.editor.PlayerController;
import d.h.g.a.g.c.toolbar.EditOperations;
import app.ui.font.TextFontHelper;
import editor.storyboard.TimelineEditor;
import editor.playback2.PlaybackControl;
import app.settings.SettingsStore;
import app.track.events.EditTrack;
import app.log.Logger;
import app.core.common.mvp.BaseFragment;
import app.core.common.mvp.BasePresenter;
import app.toast.SystemToast;
import app.ui.ClickUtils;
import app.ui.ResourceUtils;
import app.ui.TimeFormatter;
import app.player.PlayerController.PlaybackListener;
import app.core.AppDelegate;
import app.surface.SurfaceCallback;
import preview.gl.PreviewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 预览界面。
 * </p>
 */
@SuppressLint("HandlerLeak")
public class PlayFragment extends BaseFragment implements PlaybackListener, OnClipDataSourceListener,
        PlayerEditBoxView.OnMovingListener,
        PlayerEditBoxView.OnValueChangeListener,
        PlayerEditBoxView.OnDeleteOrCopyListener {

    public static final String TAG = PlayFragment.class.getSimpleName();

    /**
     * Length of the whole timeline, rebuilt in onClipDataSourceChanged. Seek-bar math divides by
     * it, and clamping keeps positions at or below totalDuration - 1.
     */
    public long totalDuration;
    public PlaybackControl playbackControl;
    public TextView tvTimeFullscreen;
    public ImageView ivPlayFullscreen;
    public ImageView ivPlay;
    public Group groupFullscreen;
    public GestureDetector gestureDetector;
    public Handler handler;
    public TextureView playerView;
    public PlayerEditBoxView mClipEditBox;
    public FrameLayout mBackgroundView;
    public View ivCommonBack;
    public ImageView ivUndo;
    public ImageView ivRedo;
    public ImageView ivWatermark;
    public SeekBar seekBarFullscreen;
    public ConstraintLayout clCenterNavigation;
    public ConstraintLayout clPlayerContainer;
    /**
     * Written both by onSurfaceCreated with the surface size and by updateCanvasRatio with the
     * project canvas size, so these hold whichever was set last.
     */
    public int canvasHeight;
    public int canvasWidth;
    /**
     * Set on player state 107 or when the seek bar reaches its max, and cleared on state 104.
     * While it is set, startPlayback rewinds to 0 before playing.
     */
    public boolean atEnd;
    public boolean isFullscreen;
    public Clip currentClip;
    /**
     * False until the first onMove for a clip with key frames. That first event only records the
     * baseline; later events apply deltas from it. onClipSelected and onMoveEnd reset it.
     */
    public boolean transformStarted;
    public EditOperations editOperations;
    public ImageView mScreenChangeImageView;
    public ImageView mExitFullScreenImageView;
    public SurfaceCallback surfaceCallback;
    /**
     * Last position handled by onProgress, so a repeated report of the same position is dropped.
     * It starts at -1 so a first report of 0 is still handled.
     */
    public long lastProgress = -1;
    /**
     * -1 means no uncommitted gesture is in progress. applyTransform stores the first uncommitted
     * scale here and resets it to -1 on commit.
     */
    public double initialScale = -1;
    public boolean hideCommonBack = false;
    /**
     * Must be set before initView runs: it hides undo, redo and navigation there, and
     * setClipEditBoxVisible always hides the box while it is set.
     */
    public boolean templateMode = false;
    /**
     * In template mode playback auto-starts once, on the first state 100, if autoPlayEnabled is
     * set; autoPlayed stops it from happening again.
     */
    public boolean autoPlayed;
    public boolean autoPlayEnabled = true;
    public boolean isPlaying;

    /**
     * True from the first onMove until onMoveEnd. While set, onClipDataSourceChanged skips its box
     * refresh and re-seek, so the commits a drag triggers do not reposition the box or move the
     * playhead.
     */
    public boolean isEditingBox;
    /**
     * Gesture values from the previous onMove, used as the baseline for key-framed deltas. They
     * start at the centered, unscaled, unrotated values.
     */
    public float lastDx = 0.5f;
    public float lastDy = 0.5f;
    public float lastScale = 1f;
    public float lastAngle = 0f;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_base;
    }

    /**
     * Flips fullscreen and rebuilds the container constraints. In fullscreen the player
     * background's bottom is anchored to the fullscreen bottom view on black; otherwise it is
     * anchored to the assist space on the translucent color. Landscape is taken from the canvas
     * size, so a 1920x1080 canvas counts as landscape and a square one does not. Only fullscreen
     * combined with landscape passes true as the second flag to editOperations. The new state is
     * also posted on the play_full_screen event.
     */
    public final void toggleFullscreen() {

        isFullscreen = !isFullscreen;
        if (isFullscreen) {
            SystemToast.showLong(getActivity(), R.string.play_full_toast);
        }
        Size size = TimelineEditor.getInstance().getDataSource().getCanvas().getSize();
        boolean isLandscape = size.mWidth > size.mHeight;
        ConstraintSet set = new ConstraintSet();
        set.clone(clPlayerContainer);
        if (isFullscreen) {
            clPlayerContainer.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_black));
            set.connect(R.id.fl_player_background, ConstraintSet.BOTTOM, R.id.viewBgFullScreenBottom, ConstraintSet.TOP);
        } else {
            clPlayerContainer.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_alpha));
            set.connect(R.id.fl_player_background, ConstraintSet.BOTTOM, R.id.space_player_assist, ConstraintSet.TOP);
        }
        set.applyTo(clPlayerContainer);
        updateNavigationVisibility();
        editOperations.setPlaybackState(isFullscreen, isFullscreen && isLandscape);
        LiveEventBus.get("play_full_screen").post(isFullscreen);
    }

    /**
     * Marks the player as stopped and swaps both play icons. Either ImageView may be unbound,
     * hence the null checks. isPlaying decides what a tap on a play button does in onClickEvent.
     */
    public final void showPlayButton() {
        isPlaying = false;
        if (ivPlay != null) {
            ivPlay.setImageResource(R.drawable.icon24_main_play);
        }
        if (ivPlayFullscreen != null) {
            ivPlayFullscreen.setImageResource(R.drawable.icon24_main_play);
        }
    }

    /**
     * Counterpart of showPlayButton, used on state 104. Setting isPlaying here makes the next tap
     * on a play button pause.
     */
    public final void showPauseButton() {
        isPlaying = true;
        if (ivPlay != null) {
            ivPlay.setImageResource(R.drawable.icon24_main_stop);
        }
        if (ivPlayFullscreen != null) {
            ivPlayFullscreen.setImageResource(R.drawable.icon24_main_stop);
        }
    }

    /**
     * Hides the watermark view when the data source flags the watermark as removed and shows it
     * otherwise. ivWatermark must already be bound.
     */
    public final void updateWatermarkVisibility() {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        boolean isRemoved = dataSource.isRemoveWatermarkProTrail();
        ivWatermark.setVisibility(isRemoved ? View.GONE : View.VISIBLE);
    }

    public final void pauseAndSeek(int position) {
        PlayerController.getInstance().pauseAndSeek(position);
    }

    /**
     * Maps a position to seek-bar ticks as max * (position + 1) / totalDuration, rounded by adding
     * 0.5. With max 1000, totalDuration 10000 and position 4999 that gives 1000 * 5000 / 10000 =
     * 500. The time label is refreshed too.
     */
    public final void updateSeekBar(long position) {
        if (seekBarFullscreen == null) {
            return;
        }
        float max = seekBarFullscreen.getMax() * (position + 1) * 1f / totalDuration;
        seekBarFullscreen.setProgress((int) (max + 0.5));
        updateTimeText(position);
    }

    /**
     * The label text is posted to the view's message queue, so callers need not be on the main
     * thread. The field is checked again when the runnable runs.
     */
    public final void updateTimeText(long position) {
        if (tvTimeFullscreen == null) {
            return;
        }
        tvTimeFullscreen.post(() -> {
            if (tvTimeFullscreen != null) {
                tvTimeFullscreen.setText(TimeFormatter.formatRange(position, totalDuration));
            }
        });
    }

    /**
     * Forwards the position to the playback control through setPlaybackSpeed. onProgress, seeks
     * and rewinds each call it with the position they apply.
     */
    public final void updateProgress(long progress) {
        playbackControl.setPlaybackSpeed(progress);
    }

    /**
     * Removes the clip the playback control reports as selected, with a guard against rapid repeat
     * taps. Level 9999 clips take their own path. If the watermark view is hidden, the removal
     * gets an undo label and is committed and saved; otherwise it is only committed without blur
     * and no undo label is pushed. Other clips get the remove-clip label followed by saveEdit.
     * When deleteClip returns false, a toast is shown if a context is still attached.
     */
    @Override
    public void onCopy() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(playbackControl.getPlaybackState());
        if (clip == null) {
            return;
        }
        boolean ret = TimelineEditor.getInstance().deleteClip(clip);
        if (ret) {
            if (clip.getLevel() == 9999) {
                int vis = ivWatermark.getVisibility();
                if (vis == View.GONE || vis == View.INVISIBLE) {
                    TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_remove_watermark));
                    TimelineEditor.getInstance().commitAndSave(false);
                } else {
                    TimelineEditor.getInstance().commitWithoutBlur(false);
                }
                return;
            }
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_remove_clip));
            TimelineEditor.getInstance().saveEdit();
        } else {
            if (getContext() != null) {
                SystemToast.showShort(getContext(), R.string.delete_clip_failed_cause_at_least_one);
            }
        }
    }

    public void onProStateChanged() {
        //更新logo显示
        TimelineEditor.getInstance().getDataSource().setRemoveWatermarkProTrail(!SettingsStore.getInstance().isWatermarkEnabled());
        updateWatermarkVisibility();
    }

    public void onClickEvent(View v) {
        int id = v.getId();
        if (id == R.id.btn_redo) {
            // An open edit box is hidden before the redo, and a refresh is scheduled 50 ms later
            // so it runs after the redo below has been applied. The player is paused before the
            // timeline changes.
            if (mClipEditBox.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "onClickEvent: redo gone");
                setClipEditBoxVisible(false);
                sendClipUpdate(50, true);
            }
            PlayerController.getInstance().pause();
            TimelineEditor.getInstance().redo();
            editOperations.hideToolbar();
        } else if (id == R.id.btn_undo) {
            // Same sequence as redo, except that the toolbar refreshes its clip state instead of
            // being hidden.
            if (mClipEditBox.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "onClickEvent: undo gone");
                setClipEditBoxVisible(false);
                sendClipUpdate(50, true);
            }
            PlayerController.getInstance().pause();
            TimelineEditor.getInstance().undo();
            editOperations.refreshClipState();
        } else if (id == R.id.btn_video_play || id == R.id.ivPlayFullscreen) {
            // isPlaying is kept by showPlayButton and showPauseButton, and decides whether this
            // tap pauses or starts playback.
            if (isPlaying) {
                pausePlayer();
            } else {
                startPlayback();
            }
        } else if (id == R.id.btn_video_screen || id == R.id.ivExitFullscreen || id == R.id.iv_common_back) {
            toggleFullscreen();
        } else if (id == R.id.iv_remove_watermark) {
            //移除水印.
            EditTrack.trackEditPage("project_watermark");
            TimelineEditor.getInstance().getDataSource().setRemoveWatermarkProTrail(true);
            SettingsStore.getInstance().setWatermarkEnabled(false);
            updateWatermarkVisibility();
            pausePlayer();
        }
    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (!PlayerController.getInstance().hasClip()) {
                loadCurrentClip();
            }
        });
    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips) {
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> clipIds) {
        if (getActivity() == null) {
            return;
        }
        if (ivWatermark == null) {
            return;
        }
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord record) {
        if (playerView == null) {
            return;
        }
        playerView.post(() -> {
            if (!PlayerController.getInstance().hasClip()) {
                loadCurrentClip();
            }
            // ivUndo is bound together with the other views; if it is null, everything below,
            // which touches views, is skipped.
            if (ivUndo == null) {
                return;
            }
            updateCanvasRatio(dataSource.getCanvas().getSize());
            // totalDuration becomes the latest track end. A main track sums its clips' trim
            // lengths. Any other track uses its last clip's position plus trim length, or only the
            // position when that clip has no trim range. Example: main clips of 3000 and 2000 give
            // 5000, and an overlay whose last clip starts at 4000 with length 2500 gives 6500, so
            // totalDuration is 6500.
            totalDuration = 0;
            for (int i = 0; i < dataSource.getTrackCount(); ++i) {
                Track track = dataSource.getTrackByIndex(i);
                synchronized (track.getClip()) {
                    // Empty tracks and tracks at level -9998 do not count toward the length.
                    if (CollectionUtils.isEmpty(track.getClip())) {
                        continue;
                    }
                    if (track.getLevel() == -9998) {
                        continue;
                    }
                    if (track.getMainTrack()) {
                        long duration = 0;
                        for (Clip clip : track.getClip()) {
                            if (clip == null) {
                                continue;
                            }
                            duration += clip.getTrimLength();
                        }
                        // Each track's end is narrowed to int before it is stored.
                        totalDuration = (int) Math.max(duration, totalDuration);
                    } else {
                        Clip last = track.get(track.getClipCount() - 1);
                        if (last != null) {
                            totalDuration = (int) Math.max(totalDuration, last.getPosition() + (last.getTrimRange() == null ? 0 : last.getTrimLength()));
                        }
                    }
                }
            }
            // The seek bar is redrawn after the length changes so its ticks use the new
            // totalDuration.
            if (playbackControl != null) {
                updateSeekBar((int) playbackControl.getCurrentPosition());
            }
            ivUndo.setEnabled(TimelineEditor.getInstance().canUndo());
            ivRedo.setEnabled(TimelineEditor.getInstance().canRedo());
            if (isEditingBox) {
                return;
            }
            // Routed through sendClipUpdate, so several edits in a row produce only one box
            // refresh.
            sendClipUpdate(5, true);
            pauseAndSeek((int) TimelineEditor.getInstance().getCurrentPosition());
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreviewManager.getInstance().removeListener(surfaceCallback);
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        if (dataSource != null) {
            dataSource.removeClipDataSourceListener(PlayFragment.this);
        }
        PlayerController.getInstance().pause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Playback callbacks update views, so the listener is removed before the views are torn
        // down.
        PlayerController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMotionStatusChanged(int status, double x, double y, double scale, double rotation, int timestamp) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (mClipEditBox == null) {
                return;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerController.getInstance().pause();
    }

    @Override
    public void onProgress(long position, long duration) {
        if (getActivity() == null) {
            return;
        }
        if (lastProgress == position) {
            return;
        }
        lastProgress = position;
        getActivity().runOnUiThread(() -> {
            long progress = position;
            if (progress >= totalDuration) {
                progress = totalDuration - 1;
                PlayerController.getInstance().pauseAndSeek((int) progress);
            }
            updateProgress(progress);
            updateSeekBar(progress);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PlayerController.getInstance().hasClip()) {
            PlayerController.getInstance().play();
        }
    }

    /**
     * Decides whether the edit box should show at the current position. The box is hidden when the
     * player holds another project, when nothing is selected, or when a type 1 or 7 clip is
     * selected before the control is ready. It is also hidden when the position is outside
     * [position, position + trimLength), so a clip at 1000 with length 500 is editable from 1000
     * through 1499. In template mode only type 5 shows the box. Otherwise the listed types request
     * it and any other type leaves it as it is.
     */
    public void updatePlayState() {
        if (PlayerController.getInstance().hasClip() && !PlayerController.getInstance().isCurrentProject()) {
            setClipEditBoxVisible(false);
            return;
        }
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(playbackControl.getPlaybackState());
        if (clip == null) {
            setClipEditBoxVisible(false);
            return;
        }
        if (!playbackControl.isReady()) {
            if (clip.type == 7 || clip.type == 1) {
                setClipEditBoxVisible(false);
                return;
            }
        }
        long position = PlayerController.getInstance().getCurrentPosition();
        if (clip.getPosition() > position || clip.getPosition() + clip.getTrimLength() <= position) {
            setClipEditBoxVisible(false);
            return;
        }
        if (templateMode) {
            setClipEditBoxVisible(clip.getType() == 5);
            return;
        }
        switch (clip.getType()) {
            case 1:
            case 2:
            case 5:
            case 7:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                setClipEditBoxVisible(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Called from the background executor after the surface appears. It moves to the main thread
     * and, only if the player has no clip yet, sorts and syncs the timeline and then loads it.
     */
    public final void syncTimelineAndRefresh() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (!PlayerController.getInstance().hasClip()) {
                    TimelineEditor.getInstance().sortAndSync();
                    loadCurrentClip();
                }
            });
        }
    }

    /**
     * Applies the canvas ratio only when the data source has a canvas; initPlayer calls this once
     * the surface callback is registered.
     */
    public final void applyCanvasSize() {
        if (TimelineEditor.getInstance().getDataSource().getCanvas() != null) {
            updateCanvasRatio(TimelineEditor.getInstance().getDataSource().getCanvas().getSize());
        }
    }

    public void pausePlayer() {
        PlayerController.getInstance().pause();
    }

    /**
     * Loads the timeline if needed. When the previous run ended (atEnd), it rewinds the player,
     * seek bar and control to 0 before reloadCurrent restarts playback.
     */
    public void startPlayback() {
        if (!PlayerController.getInstance().hasClip()) {
            loadCurrentClip();
        }
        if (atEnd) {
            pauseAndSeek(0);
            updateSeekBar(0);
            updateProgress(0);
        }
        PlayerController.getInstance().reloadCurrent();
    }

    /**
     * Swaps the normal navigation bar for the fullscreen group and back arrow. Outside fullscreen
     * those use INVISIBLE rather than GONE, so they keep their space in the layout. The method
     * ends by re-evaluating the box, which setClipEditBoxVisible always hides in fullscreen.
     */
    public final void updateNavigationVisibility() {
        if (isFullscreen) {
            clCenterNavigation.setVisibility(View.GONE);
            groupFullscreen.setVisibility(View.VISIBLE);
            ivCommonBack.setVisibility(View.VISIBLE);
        } else {
            clCenterNavigation.setVisibility(View.VISIBLE);
            groupFullscreen.setVisibility(View.INVISIBLE);
            ivCommonBack.setVisibility(View.INVISIBLE);
        }
        updatePlayState();
    }

    /**
     * Registers this fragment for playback callbacks and loads the editor's root id from position
     * 0, but only when the data source has clips. With an empty timeline hasClip stays false, so
     * later callers try again.
     */
    public final void loadCurrentClip() {
        long id = TimelineEditor.getInstance().getRootId();
        if (!TimelineEditor.getInstance().getDataSource().getClips().isEmpty()) {
            PlayerController.getInstance().addListener(this);
            PlayerController.getInstance().loadClip(id, 0);
        }
    }

    /**
     * With a delay of 0 or less, the clip status is queried at once. Otherwise the query waits on
     * the root view and first checks that the clip with this mid is still selected, so a change of
     * selection in the meantime drops it. Text clips query status, any other clip queries text
     * template size, and the box is then refreshed without delay. If there is no root view,
     * nothing is scheduled.
     */
    public final void queryClipAfter(int mid, int delay) {
        if (delay <= 0) {
            TimelineEditor.getInstance().queryClipStatus(mid);
        } else {
            View view = getView();
            if (view == null) {
                return;
            }
            view.postDelayed(() -> {
                if (playbackControl != null) {
                    Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(playbackControl.getPlaybackState());
                    if (clip != null && clip.getMid() == mid) {
                        if (clip instanceof TextClip) {
                            TimelineEditor.getInstance().queryClipStatus(mid);
                        } else {
                            TimelineEditor.getInstance().queryTextTemplateSize(mid);
                        }
                        sendClipUpdate(0, true);
                    }
                }
            }, delay);
        }
    }

    /**
     * Passes the tapped clip, or null for a tap outside the preview, to the edit activity's
     * dismissDialogsFor. Any other host activity is ignored.
     */
    public final void notifyClipToActivity(Clip clip) {
        if (getActivity() != null && getActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getActivity()).dismissDialogsFor(clip);
        }
    }

    /**
     * Rounds to the nearest whole position, so 1234.6 becomes 1235, and clamps to totalDuration -
     * 1 so a seek never lands exactly on the end.
     */
    public void seekToPosition(float position) {
        int p = (int) (position + 0.5f);
        if (p >= totalDuration) {
            p = ((int) totalDuration) - 1;
        }
        pauseAndSeek(p);
        updateSeekBar(p);
        updatePlayState();
    }

    public void setPlaybackControl(PlaybackControl playbackControl) {
        this.playbackControl = playbackControl;
    }

    /**
     * Single gate for edit box visibility. Fullscreen and template mode always hide the box. A
     * request that matches the current state returns early, which also skips the type check below.
     */
    public void setClipEditBoxVisible(boolean visible) {
        if (mClipEditBox == null) {
            return;
        }
        if (isFullscreen || templateMode) {
            mClipEditBox.setVisibility(View.GONE);
            return;
        }
        if (visible && mClipEditBox.getVisibility() == View.VISIBLE
                || !visible && mClipEditBox.getVisibility() == View.GONE) {
            return;
        }
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(playbackControl.getPlaybackState());
        if (clip != null && (clip.type == 1 || clip.type == 7)) {
            // these clip types only show the box while the playback control is ready
            mClipEditBox.setVisibility(playbackControl.isReady() ? View.VISIBLE : View.GONE);
            return;
        }
        mClipEditBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEditOperations(EditOperations editOperations) {
        this.editOperations = editOperations;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(View parent) {
        // Message 12321 carries the playback-state id captured by sendClipUpdate in arg1 and the
        // updateTime flag in obj, and is turned into onClipChanged for that clip.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 12321) {
                    onClipChanged(TimelineEditor.getInstance().getClipById2(msg.arg1), (Boolean) msg.obj);
                }
            }
        };
        playerView.setOpaque(false);
        initPlayer(playerView);
        // Undo and redo start disabled; onClipDataSourceChanged enables them from the editor's
        // real state.
        ivRedo.setEnabled(false);
        ivUndo.setEnabled(false);

        if (templateMode) {
            ivRedo.setVisibility(View.GONE);
            ivUndo.setVisibility(View.GONE);
            mScreenChangeImageView.setVisibility(View.GONE);
            clCenterNavigation.setVisibility(View.GONE);
            groupFullscreen.setVisibility(View.VISIBLE);
            ivCommonBack.setVisibility(View.VISIBLE);
            mClipEditBox.setTemplateMode(true);
        }

        if (hideCommonBack) {
            ivCommonBack.setVisibility(View.GONE);
        }
        // Registered after the player and surface are attached, and removed in onDestroy.
        TimelineEditor.getInstance().getDataSource().addClipDataSourceListener(PlayFragment.this);
        seekBarFullscreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarFullscreen == null) {
                    return;
                }
                // Only user drags seek. Ticks map back to a position as progress * totalDuration /
                // max, rounded, so 250 of 1000 with totalDuration 8000 gives 2000.5, stored as
                // 2000.
                if (fromUser) {
                    long position = (long) (progress * totalDuration * 1f / seekBarFullscreen.getMax() + 0.5f);
                    pauseAndSeek((int) position);
                    updateProgress(position);
                    updateTimeText(position);
                }
                // Reaching the max, whether by a drag or by updateSeekBar, marks the end so the
                // next start rewinds.
                atEnd = progress == seekBarFullscreen.getMax();
                if (playbackControl == null) {
                    return;
                }
                int id = playbackControl.getPlaybackState();
                Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(id);
                // A selected text clip whose text is a single space hides the edit box.
                if (clip instanceof TextClip) {
                    String text = ((TextClip) clip).getText();
                    if (text != null && text.equals(" ")) {
                        Log.i(TAG, "onProgressChanged: mClipEditBox gone");
                        setClipEditBoxVisible(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        mClipEditBox.setOnMovingListener(this);
        mClipEditBox.setOnDelecteOrCopyListener(this);
        mClipEditBox.setValueChangeListener(this);

        // Touches on the preview background hit-test clips directly in the background's own
        // coordinates.
        mBackgroundView.setOnTouchListener((v1, event) -> {
            return hitTestClips(event);
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps on the edit box arrive in the box's coordinates, so they are checked
                // against the background's on-screen rectangle. A tap outside clears the
                // activity's selection. A tap inside is re-expressed relative to the background
                // and hit-tested; if no clip is hit, the original coordinates are restored before
                // returning false.
                final int[] location = new int[2];
                mBackgroundView.getLocationOnScreen(location);
                Rect frame = new Rect(location[0], location[1],
                        location[0] + mBackgroundView.getWidth(), location[1] + mBackgroundView.getHeight());
                if (!frame.contains((int) e.getRawX(), (int) e.getRawY())) {
                    notifyClipToActivity(null);
                    return false;
                }
                float x0 = e.getX();
                float y0 = e.getY();
                e.setLocation(e.getRawX() - frame.left, e.getRawY() - frame.top);
                if (hitTestClips(e)) {
                    return true;
                }
                e.setLocation(x0, y0);
                return false;
            }
        });
        mClipEditBox.setOnTouchListener((v1, event) -> gestureDetector.onTouchEvent(event));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onMove(float dx, float dy, float scale, float angle) {
        isEditingBox = true;
        if (isPlaying) {
            pausePlayer();
        }
        if (currentClip == null || CollectionUtils.isEmpty(currentClip.getKeyFrameInfoList())) {
            applyTransform(dx, dy, scale, angle, false);
            return;
        }
        if (transformStarted) {
            PointF center = currentClip.getTransformCenter();
            center = new PointF(center.x + dx - lastDx, center.y + dy - lastDy);
            currentClip.setTransformCenter(center);
            float sc = (float) (currentClip.getTransformScale().mWidth * scale / lastScale);
            currentClip.setTransformScale(new SizeF(sc, sc));
            currentClip.setTransformAngle(currentClip.getTransformAngle() + angle - lastAngle);
            TimelineEditor.getInstance().commitWithoutBlur(false);
        } else {
            transformStarted = true;
        }

        // The baseline is updated on every key-framed event, including the first, so the first
        // move causes no jump.
        lastDx = dx;
        lastDy = dy;
        lastScale = scale;
        lastAngle = angle;

    }

    /**
     * Sets the player background's dimension ratio to width:height, for example 1080:1920 for a
     * portrait canvas. When the current ratio string already matches, nothing is applied and
     * canvasWidth and canvasHeight keep their values.
     */
    public final void updateCanvasRatio(Size size) {
        ConstraintSet set = new ConstraintSet();
        set.clone(clPlayerContainer);
        String dimensionRatio = ((ConstraintLayout.LayoutParams) mBackgroundView.getLayoutParams()).dimensionRatio;
        Logger.d(TAG, "dimensionRatio == " + dimensionRatio + ", update size == " + size);
        if (dimensionRatio != null && dimensionRatio.equals(size.mWidth + ":" + size.mHeight)) {
            return;
        }
        canvasHeight = size.mHeight;
        canvasWidth = size.mWidth;
        set.setDimensionRatio(R.id.fl_player_background, size.mWidth + ":" + size.mHeight);
        set.applyTo(clPlayerContainer);
    }

    @Override
    public void onValueChanged(String text) {
        if (playbackControl == null) {
            return;
        }
        int id = playbackControl.getPlaybackState();
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(id);
        if (clip == null) {
            return;
        }
        if (clip.getType() != 5) {
            return;
        }
        if (getActivity() != null && getActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getActivity()).showTextDialog(2201, 2202);
        }
        updateTextClip((TextClip) clip, text);
    }

    /**
     * Attaches the TextureView to the shared player and registers a surface callback.
     * onSurfaceCreated stores the surface size and then, on the app executor, initializes fonts
     * before syncTimelineAndRefresh, so the timeline loads only after fonts are ready. Exceptions
     * there are printed and swallowed.
     */
    public final void initPlayer(TextureView playerView) {
        PlayerController.getInstance().setSurface(playerView);
        surfaceCallback = new SurfaceCallback() {

            @Override
            public void onSurfaceCreated(int width, int height) {
                canvasWidth = width;
                canvasHeight = height;
                Logger.i(TAG, "NLE Load Complete width:" + width + "height:" + height);
                AppDelegate.getInstance().getExecutor().execute(() -> {
                    try {
                        TextFontHelper.getInstance().init();
                        syncTimelineAndRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public void onSurfaceDestroy() {

            }

            @Override
            public void onSurfaceUpdate() {

            }
        };
        PreviewManager.getInstance().addListener(surfaceCallback);
        applyCanvasSize();
    }

    @Override
    public void onPositionChanged(long state) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            switch ((int) state) {
                case 100: {
                    playbackControl.pausePlayback();
                    if (templateMode && autoPlayEnabled && !autoPlayed) {
                        startPlayback();
                        autoPlayed = true;
                    }
                    break;
                }
                case 103: {
                    showPlayButton();
                    break;
                }
                case 106: {
                    showPlayButton();
                    break;
                }
                case 107: {
                    atEnd = true;
                    PlayerController.getInstance().pauseAndSeek((int) (totalDuration - 1));
                    showPlayButton();
                    break;
                }
                case 104: {
                    atEnd = false;
                    showPauseButton();
                    break;
                }
                default: {
                    break;
                }
            }
        });
    }

    @Override
    public void onFpsChanged(int fps) {
        Logger.i(TAG, "fps:" + fps);
    }

    /**
     * Writes center, uniform scale and angle to the clip the control reports as selected;
     * non-positive scales are dropped. A non-committing call commits without blur and no undo
     * step, and stores the gesture's first scale in initialScale. A committing call resets
     * initialScale, pushes the move undo label and syncs the timeline, so a whole drag becomes one
     * undo step.
     */
    public final void applyTransform(float centerX, float centerY, float scale, float angle, boolean commit) {
        if (scale <= 0) {
            return;
        }
        int id = playbackControl.getPlaybackState();
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(id);
        if (clip == null) {
            return;
        }

        if (commit) {
            initialScale = -1;
        } else if (initialScale == -1) {
            initialScale = scale;
        }
        clip.setTransformCenter(new PointF(centerX, centerY));
        clip.setTransformScale(new SizeF(scale, scale));
        clip.setTransformAngle(angle);
        if (commit) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_move));
            TimelineEditor.getInstance().syncTimeline(false, true);
        } else {
            TimelineEditor.getInstance().commitWithoutBlur(false);
        }
    }

    //延迟发送更新事件
    public final void sendClipUpdate(long delay, boolean updateTime) {
        // Any pending update is removed first, so only the last request in a burst runs after its
        // delay. The selected clip id is captured now, not when the message runs.
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(12321)) {
            handler.removeMessages(12321);
        }
        Message msg = Message.obtain(handler, 12321);
        msg.obj = updateTime;
        msg.arg1 = playbackControl.getPlaybackState();
        handler.sendMessageDelayed(msg, delay);
    }

    public void onClipSelected(Clip clip) {
        // Resets the key-frame baseline flag and hides the box, then schedules a refresh for the
        // new selection. Box-based types refresh at once through the handler. Types 5 and 14 must
        // be TextClips: a single-space text stops here, otherwise the size is queried after 100 ms
        // and the check flag is set the first time. Type 12 also queries after 100 ms. Any other
        // type leaves the box hidden.
        currentClip = clip;
        transformStarted = false;
        setClipEditBoxVisible(false);
        if (mClipEditBox == null) {
            return;
        } else if (clip == null) {
            return;
        }

        switch (clip.getType()) {
            default: {
                break;
            }
            case 1:
            case 2:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15: {
                sendClipUpdate(0, true);
                break;
            }
            case 5:
            case 14: {
                TextClip textClip = (TextClip) clip;
                if (textClip.getText() != null && textClip.getText().equals(" ")) {
                    return;
                }
                if (!textClip.getIsCheckTextSize()) {
                    queryClipAfter(clip.getMid(), 100);
                    textClip.setIsCheckTextSize(true);
                } else {
                    queryClipAfter(clip.getMid(), 100);
                }
                break;
            }
            case 12: {
                queryClipAfter(clip.getMid(), 100);
                break;
            }
        }
    }

    public void onClipChanged(Clip clip, boolean updateTime) {
        // Rebuilds the box for a clip. It returns early when the control or views are unbound, and
        // in template mode for anything other than type 5 or level 9999. The box shows only while
        // the player position is inside the clip, both ends included. Text clips get a text box,
        // media clips other than type 4 with a non-zero video size get a media box, and type 15
        // effect clips get an effect box.
        if (clip == null) {
            return;
        }
        if (playbackControl == null) {
            return;
        } else if (mClipEditBox == null) {
            return;
        } else if (playerView == null) {
            return;
        } else if (templateMode && clip.getType() != 5 && clip.getLevel() != 9999) {
            return;
        }

        if (isFullscreen) {
            // not show box on fullscreen mode
            setClipEditBoxVisible(false);
            return;
        }

        long current = PlayerController.getInstance().getCurrentPosition();

        boolean ok = current >= clip.getPosition() && current <= clip.getPosition() + clip.getTrimLength();

        if (clip instanceof TextClip) {
            setClipEditBoxVisible(ok);
            if (ok) {
                setupTextEditBox((TextClip) clip, updateTime);
            }
        } else if (clip instanceof MediaClip) {
            boolean bool = ok && clip.getType() != 4;
            setClipEditBoxVisible(bool);
            if (!bool) {
                return;
            }
            if (mBackgroundView == null) {
                return;
            }
            if (((MediaClip) clip).getVideoSize() == null) {
                return;
            }
            if (((MediaClip) clip).getVideoSize().mWidth == 0 || ((MediaClip) clip).getVideoSize().mHeight == 0) {
                return;
            }
            setupMediaEditBox((MediaClip) clip, updateTime);
        } else if (clip instanceof EffectClip) {
            boolean bool = ok && clip.getType() == 15;
            setClipEditBoxVisible(bool);
            if (bool) {
                setupEffectEditBox((EffectClip) clip);
            }
        }
    }

    /**
     * The box size is the cropped video size fitted into the background and multiplied by the
     * scale. With a 1920x1080 video, no crop and a 540x960 background, the fit is min(540/1920,
     * 960/1080) = 0.28125, so scale 1 gives a 540x303 box. If usePlaying is false and the box
     * already has a scale, the box's own values are kept. Otherwise the key frame is used if there
     * is one, else the clip's transform.
     */
    public void setupMediaEditBox(MediaClip clip, boolean usePlaying) {
        double width = clip.getVideoSize().mWidth * (clip.getCropRect() == null ? 1.0 : clip.getCropRect().width);
        double height = clip.getVideoSize().mHeight * (clip.getCropRect() == null ? 1.0 : clip.getCropRect().height);
        double w = mBackgroundView.getWidth() / width;
        double h = mBackgroundView.getHeight() / height;
        mClipEditBox.setScaleRange(0.1F, 4.0F);
        float resultScale;
        float resultAngle;
        float resultX;
        float resultY;
        if (!usePlaying && mClipEditBox.getRealScale() > 0.0F) {
            resultScale = mClipEditBox.getRealScale();
            resultAngle = mClipEditBox.getAngle();
            resultX = mClipEditBox.getCenterX();
            resultY = mClipEditBox.getCenterY();
        } else {
            KeyFrameInfo keyFrameInfo = TimelineEditor.getInstance().getKeyFrameInfo(clip);
            if (keyFrameInfo != null) {
                resultScale = (float)keyFrameInfo.getScaleX();
                resultAngle = keyFrameInfo.getRotate();
                resultX = (float)keyFrameInfo.getX();
                resultY = (float)keyFrameInfo.getY();
            } else {
                resultScale = (float)clip.getTransformScale().mWidth;
                resultAngle = (float)clip.getTransformAngle();
                resultX = (float)clip.getTransformCenter().x;
                resultY = (float)clip.getTransformCenter().y;
            }
        }
        mClipEditBox.setBoxData((int)(resultScale * width * Math.min(w, h)), (int)(resultScale * height * Math.min(w, h)), playerView.getWidth(), playerView.getHeight(), resultScale, resultAngle, resultX, resultY);
        mClipEditBox.setNeedShowEditInput(false);
    }

    /**
     * Sizes the box from the text clip's own size, with a narrower scale range of 0.1 to 3.1. The
     * current box values or the clip's transform are chosen by the same rule as for media, and
     * text input is enabled.
     */
    public void setupTextEditBox(TextClip clip, boolean usePlaying) {
        mClipEditBox.setScaleRange(0.1F, 3.1F);
        float resultScale;
        float resultAngle;
        float resultX;
        float resultY;
        if (!usePlaying && mClipEditBox.getRealScale() > 0.0F) {
            resultScale = mClipEditBox.getRealScale();
            resultAngle = mClipEditBox.getAngle();
            resultX = mClipEditBox.getCenterX();
            resultY = mClipEditBox.getCenterY();
        } else {
            resultScale = (float)clip.getTransformScale().mWidth;
            resultAngle = (float)clip.getTransformAngle();
            resultX = (float)clip.getTransformCenter().x;
            resultY = (float)clip.getTransformCenter().y;
        }

        mClipEditBox.setBoxData((int)clip.getSize().mWidth, (int)clip.getSize().mHeight, playerView.getWidth(), playerView.getHeight(), resultScale, resultAngle, resultX, resultY);
        mClipEditBox.setNeedShowEditInput(true);
    }

    /**
     * Effect boxes span the player view multiplied by the clip scale. A missing scale or center
     * leaves the box as it was.
     */
    public void setupEffectEditBox(EffectClip clip) {
        if (clip.getTransformScale() == null || clip.getTransformCenter() == null) {
            return;
        }
        float scale = (float)clip.getTransformScale().mWidth;
        mClipEditBox.setScaleRange(0.1F, 4.0F);
        mClipEditBox.setBoxData((int)(scale * playerView.getWidth()), (int)(scale * playerView.getHeight()), playerView.getWidth(), playerView.getHeight(), scale, (float)clip.getTransformAngle(), (float)clip.getTransformCenter().x, (float)clip.getTransformCenter().y);
        mClipEditBox.setNeedShowEditInput(false);
    }

    /**
     * Finds the clip under a touch at the control's current position. Tracks are copied and sorted
     * by level, highest first, so upper clips are tested first. Only the listed track types take
     * part, and a clip counts when the position lies in [position, position + trimLength]. On
     * ACTION_UP, a hit on a clip other than the selected one notifies the activity and passes its
     * mid to the control's setVolume; while playing, types 5 and 2 skip that and the search moves
     * on. Every other hit returns true.
     */
    public final boolean hitTestClips(MotionEvent event) {
        if (playbackControl == null) {
            return false;
        }
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }

        List<Track> tracks = dataSource.getTracks();
        if (CollectionUtils.isEmpty(tracks)) {
            return false;
        }
        List<Track> trackList = new ArrayList<>(tracks);
        // order by level
        Collections.sort(trackList, (o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }
            return o2.getLevel() - o1.getLevel();
        });
        float current = playbackControl.getCurrentPosition();
        for (Track track : trackList) {
            if (track == null) {
                continue;
            }
            int type = track.getTrackType();
            boolean hit = type == 0
                    || type == -1
                    || type == 2
                    || type == 3
                    || type == 5
                    || type == 4
                    || type == 6;
            if (!hit) {
                continue;
            }
            if (CollectionUtils.isEmpty(track.getClip())) {
                continue;
            }
            for (Clip clip : track.getClip()) {
                if (clip == null) {
                    continue;
                }
                if (clip.getPosition() > current || clip.getPosition() + clip.getTrimLength() < current) {
                    continue;
                }
                if (hitTest(clip, event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        clip.getLevel();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (clip.getMid() != playbackControl.getPlaybackState()) {
                            notifyClipToActivity(clip);
                            if (playbackControl.isPlaying() && (clip.type == 5 || clip.type == 2)) {
                                continue;
                            }
                            playbackControl.setVolume(clip.getMid());
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests a touch against a clip's rotated rectangle. A box of the clip's size is centered in
     * the player view, rotated about the view center by the clip angle, then shifted by view size
     * times (center - 0.5). With a 1000x500 view and center (0.75, 0.5), the shift is (250, 0).
     * mapRect keeps the bounding box of the rotated rectangle.
     */
    public final boolean hitTest(Clip clip, MotionEvent event) {
        if (playerView == null) {
            return false;
        }
        // Text clips use their own size directly, with no scale applied.
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            SizeF size = textClip.getSize();
            if (size == null) {
                return false;
            }
            double width = size.mWidth;
            double height = size.mHeight;
            float x = (float) clip.getTransformCenter().x;
            float y = (float) clip.getTransformCenter().y;
            float angle = (float) textClip.getTransformAngle();
            if (width == 0 || height == 0) {
                return false;
            }
            int canvasWidth = playerView.getWidth();
            int canvasHeight = playerView.getHeight();
            RectF frame = new RectF((float)(canvasWidth - width) * 1.0F / 2.0F, (float)(canvasHeight - height) * 1.0F / 2.0F, (float)(canvasWidth + width) * 1.0F / 2.0F, (float)(canvasHeight + height) * 1.0F / 2.0F);
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, canvasWidth >> 1, canvasHeight >> 1);
            matrix.postTranslate(canvasWidth * (x - 0.5F), canvasHeight * (y - 0.5F));
            matrix.mapRect(frame);
            return frame.contains(event.getX(), event.getY());
        } else if (!(clip instanceof MediaClip) && !(clip instanceof TextTemplateClip)) {
            if (clip instanceof EffectClip && clip.getType() == 15) {
                if (clip.getTransformScale() == null || clip.getTransformCenter() == null) {
                    return false;
                }
                float x = (float)clip.getTransformCenter().x;
                float y = (float)clip.getTransformCenter().y;
                float angle = (float)clip.getTransformAngle();
                float scale = (float)clip.getTransformScale().mWidth;
                int canvasWidth = playerView.getWidth();
                int canvasHeight = playerView.getHeight();
                double width = canvasWidth * scale;
                double height = canvasHeight * scale;
                RectF frame = new RectF((float) (canvasWidth - width) * 1.0F / 2.0F, (float) (canvasHeight - height) * 1.0F / 2.0F, (float) (canvasWidth + width) * 1.0F / 2.0F, (float) (canvasHeight + height) * 1.0F / 2.0F);
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, (float) (canvasWidth >> 1), (float) (canvasHeight >> 1));
                matrix.postTranslate((float) (canvasWidth * (x - 0.5F)), (float) (canvasHeight * (y - 0.5F)));
                matrix.mapRect(frame);
                return frame.contains(event.getX(), event.getY());
            }
            return false;
        } else {
            // Media and text-template clips fit their video size into the view, as
            // setupMediaEditBox does, then apply the scale. A missing center means no shift.
            if (clip.getTransformScale() == null) {
                return false;
            }
            int videoWidth;
            int videoHeight;
            if (clip instanceof MediaClip) {
                if (((MediaClip) clip).getVideoSize() == null) {
                    return false;
                }
                videoWidth = ((MediaClip) clip).getVideoSize().mWidth;
                videoHeight = ((MediaClip) clip).getVideoSize().mHeight;
            } else {
                if (((TextTemplateClip) clip).getVideoSize() == null) {
                    return false;
                }
                videoWidth = ((TextTemplateClip) clip).getVideoSize().mWidth;
                videoHeight = ((TextTemplateClip) clip).getVideoSize().mHeight;
            }
            if (videoWidth == 0 || videoHeight == 0) {
                return false;
            }
            int canvasWidth = playerView.getWidth();
            int canvasHeight = playerView.getHeight();
            float cw = (float) canvasWidth;
            float ch = (float) canvasHeight;
            double scale = clip.getTransformScale().mWidth;
            double w = cw * 1.0F / (float) videoWidth;
            double h = ch * 1.0F / (float) videoHeight;
            double s = Math.min(w, h);
            int width = (int) (videoWidth * scale * s);
            int height = (int) (videoHeight * scale * s);
            RectF frame = new RectF((float) (canvasWidth - width) * 1.0F / 2.0F, (float) (canvasHeight - height) * 1.0F / 2.0F, (float) (canvasWidth + width) * 1.0F / 2.0F, (float) (canvasHeight + height) * 1.0F / 2.0F);
            Matrix matrix = new Matrix();
            matrix.setRotate((float) clip.getTransformAngle(), (float) (canvasWidth >> 1), (float) (canvasHeight >> 1));
            if (clip.getTransformCenter() != null) {
                matrix.postTranslate((float) (cw * ((float) clip.getTransformCenter().x - 0.5F)), (float) (ch * ((float) clip.getTransformCenter().y - 0.5F)));
            }
            matrix.mapRect(frame);
            return frame.contains(event.getX(), event.getY());
        }
    }

    @Override
    public void onMoveEnd(float dx, float dy, float scale, float angle) {
        transformStarted = false;
        if (isPlaying) {
            pausePlayer();
        }
        applyTransform(dx, dy, scale, angle, true);
        isEditingBox = false;
        if (handler != null) {
            handler.postDelayed(() -> {
            }, 100);
        }
    }

    /**
     * Ignores null or unchanged text. Otherwise it pauses playback, stores the text and asks
     * TextFontHelper for a font for the new text given the current font name. It then saves with
     * the add-edit undo label.
     */
    public final void updateTextClip(TextClip clip, String value) {
        if (value == null) {
            return;
        }
        if (value.equals(clip.getText())) {
            return;
        }
        PlayerController.getInstance().pause();
        clip.setText(value);
        String name = TextFontHelper.getInstance().getFontForText(value, clip.getFontName());
        clip.setFontName(name);
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_add_edit));
        TimelineEditor.getInstance().saveEdit();
    }

    @Override
    public void onDelete() {
        return;
    }

}
