/*
 * Hosts the editor's storyboard timeline. It builds a StoryboardAdapter over the shared
 * TimelineEditor data source and wires the timeline view's selection, trim, drag, scroll and mute
 * callbacks. It also mirrors the current frame into a progress label, a seek bar and the timeline
 * cursor. Frame changes go out through playbackListener, and clip or track changes go out through
 * storyboardListener; both are taken from the host context in onAttach and cleared in onDetach.
 * Event-bus observers registered in onAttach move the cursor when other screens post clip seek or
 * position events.
 */
package com.cydalin.screen.recorder.module.edit;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;
import com.cydalin.ui.StoryboardTimelineView;

import java.util.List;

import app.log.Logger;
import app.core.common.mvp.BaseFragment;
import app.core.common.mvp.BasePresenter;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.ui.TimeFormatter;
import app.kit.core.frame.TimelineHost;
import app.core.AppDelegate;
import editor.playback.SeekRunnable;
import app.event.ClipPositionEvent;
import app.event.ClipSeekEvent;
import app.event.ClipSelectEvent;
import app.event.DragEvent;
import editor.storyboard.StoryboardAdapter;
import editor.storyboard.TimelineEditor;
import app.editor.trim.ClipDragHandler;
import app.editor.trim.TrimClipOperation;
import editor.playback2.ClipTrackListener;
import editor.playback2.PlaybackControl;
import app.timeline.draw.ClipView;
import app.timeline.draw.HandleDrawer;
import app.editor.timeline.listener.ClipClickListener;
import app.editor.timeline.listener.ClipSelectListener;
import app.editor.timeline.listener.MainTrackDraggingListener;
import app.editor.timeline.listener.UserGuideDismissListener;
import app.editor.timeline.listener.ZoomListener;

public class StoryboardFragment extends BaseFragment implements PlaybackControl, TimelineHost {

    /**
     * Injected by the view binding and set back to null on unbind, which is why the deferred
     * callbacks below check it again before use.
     */
    public StoryboardTimelineView timeLineView;

    /**
     * Shows the current frame as formatted time; it is hidden while a main-track clip is being
     * dragged.
     */
    public TextView tvVideoProgress;

    public AppCompatImageView ivAddResource;

    /**
     * Delete target shown during main-track drags; its width sizes the drop rectangle given to
     * ClipDragHandler.
     */
    public ImageView mIvDel;

    public TextView tv_duration;

    /**
     * Its range is the total frame count, so its progress is a frame index, and getCurrentPosition
     * reads it back.
     */
    public SeekBar sb_progress;

    /**
     * Created in initView; invalidate, setVolume and refreshTimeline use it without a null check,
     * so they must not run before initView.
     */
    public StoryboardAdapter adapter;
    /**
     * Receives seek requests; set only when the host context implements PlaybackControl, so it is
     * null otherwise and after onDetach.
     */
    public PlaybackControl playbackListener;
    /**
     * Receives clip, track and scroll notifications; it follows the same attach and detach
     * lifecycle as playbackListener.
     */
    public ClipTrackListener storyboardListener;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storyboard;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void initView(View view) {
        // The adapter, the seek bar range and the duration label all read from this one shared
        // data source.
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        adapter = new StoryboardAdapter(dataSource);

        timeLineView.setAdapter(adapter);

        if (sb_progress != null) {
            // One seek bar step equals one frame.
            sb_progress.setMax(dataSource.getTotalFrame());
            sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setPlaybackSpeed calls setProgress, which also fires this callback; the
                    // fromUser check stops that from echoing a second seek back to playback.
                    if (fromUser) {
                        if (playbackListener != null) {
                            playbackListener.seekTo(progress);
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                @SensorsDataInstrumented
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only reports the release to analytics click tracking, because the seek
                    // already happened in onProgressChanged.
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                }
            });
        }
        if (tv_duration != null) {
            tv_duration.setText(TimeFormatter.formatFrames((long)(dataSource.getTotalFrame() + 0.5f)));
        }

        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        // Horizontal orientation lays the clips out left to right along the time axis.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeLineView.setLayoutManager(manager);
        timeLineView.setOnSelectClipListener(new ClipSelectListener() {
            @Override
            public void onClipSelected(Clip clip, boolean hasHandle, boolean stopPlayback, int selectionState, int selectedCliId) {
                if (storyboardListener != null) {
                    storyboardListener.onClipChanged(clip, hasHandle);
                }
                // Selecting a clip seeks playback to the clip's start frame and moves the cursor
                // there.
                if (playbackListener != null && clip != null) {
                    playbackListener.seekTo(clip.getPosition());
                    playbackListener.setPlaybackSpeed(clip.getPosition());
                }
                //广播选中状态
                if (clip==null){
                    // A null clip posts id -1, so observers clear their selection.
                    LiveEventBus.get(ClipSelectEvent.class).post(new ClipSelectEvent(-1,false));
                }else {
                    LiveEventBus.get(ClipSelectEvent.class).post(new ClipSelectEvent(clip.getMid(),hasHandle));
                }

            }

            @Override
            public void onTransitionSelectChanged(boolean isSelect, int scrollState, int zoomLevel) {
                if (storyboardListener == null) {
                    return;
                }
                // On deselect, -1 is sent for both the scroll state and the zoom level instead of
                // the adapter's values.
                storyboardListener.onScrollChanged(isSelect, isSelect ? adapter.getScrollState() : -1, isSelect ? adapter.getZoomLevel() : -1);
                if (isSelect) {
                    Logger.log("StoryboardFragment", "isSelect main_transition");
                }
            }

            @Override
            public void onTrackSelected(int trackRow) {
                if (storyboardListener == null) {
                    return;
                }
                storyboardListener.onTrackSelected(trackRow);
            }
        });
        // Trims edit the same adapter that backs the timeline.
        timeLineView.setOnClipTrimListener(new TrimClipOperation(adapter));
        timeLineView.setOnClipClickListener(new ClipClickListener() {

            @Override
            public void onClipClick(Clip clip) {
                if (storyboardListener != null) {
                    storyboardListener.onClipSelected(clip);
                }
            }

            @Override
            public void onClipDoubleClick(Clip clip) {
                // A double tap moves the clip's track up a level, for the clip types
                // raiseClipLevel accepts.
                raiseClipLevel(clip);
            }
        });
        // The sizes below are read 30 ms later rather than at once. The null check covers the
        // views having been unbound during that delay.
        timeLineView.postDelayed(() -> {
            if (timeLineView == null) {
                return;
            }
            Rect rect = new Rect();
            // The drop rectangle is centred under the timeline at the delete icon's width and
            // spans the 69dp band below it, matching the padding added in onDragStart. For
            // example, a 1080-wide timeline and a 120-wide icon give left 480 and right 600.
            rect.left = (timeLineView.getWidth() - mIvDel.getWidth()) / 2;
            rect.right = rect.left + mIvDel.getWidth();
            int padding = ScreenUtil.dpToPx(getContext(), 69);
            rect.bottom = timeLineView.getHeight() + padding;
            rect.top = timeLineView.getHeight();
            timeLineView.setOnClipDragListener(new ClipDragHandler(adapter, rect));
        }, 30);
        timeLineView.setOnSplitEnabledStateChangedListener((trackRow, enabled) -> {
            if (storyboardListener != null) {
                storyboardListener.onTrackChanged(trackRow, enabled);
            }
        });

        timeLineView.setOnSelectedClipBelowCursorListener((trackRow, selected) -> {
            if (storyboardListener != null) {
                storyboardListener.onTrackStateChanged(trackRow, selected);
            }
        });
        // User scrolling goes through this.seekTo, so both playback and the progress label follow.
        timeLineView.setOnUserScrollTimeLineFrameChangeListener(frame -> this.seekTo(frame));
        timeLineView.setOnTrackListener(() -> {
            // The mute is toggled, then saved, and only then is an undo entry pushed with the mute
            // label.
            TimelineEditor.getInstance().toggleMute();
            TimelineEditor.getInstance().saveEdit();
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_mute));
        });
        timeLineView.setOnMainTrackDraggingListener(new MainTrackDraggingListener() {
            @Override
            public void onDragStart() {
                // These three steps hide the label, show the delete icon and add 69dp of bottom
                // padding to make room for it. onDragEnd reverses all three.
                tvVideoProgress.setVisibility(View.INVISIBLE);
                mIvDel.setVisibility(View.VISIBLE);
                int padding = ScreenUtil.dpToPx(getContext(), 69);
                timeLineView.setPadding(0, 0, 0, padding);

                // Tells other screens a main-track drag has started; onDragEnd posts false.
                LiveEventBus.get(DragEvent.class).post(new DragEvent(true));
            }

            @Override
            public void onDragEnd() {
                tvVideoProgress.setVisibility(View.VISIBLE);
                mIvDel.setVisibility(View.GONE);
                timeLineView.setPadding(0, 0, 0, 0);

                LiveEventBus.get(DragEvent.class).post(new DragEvent(false));
            }
        });
        timeLineView.setOnMainTrackVerticalChangedListener(mainTrackHeight -> {
            if (ivAddResource != null) {
                // Posted to run later on the button's queue, so both fields are checked again in
                // case unbind has cleared them.
                ivAddResource.post(() -> {
                    if (ivAddResource != null && timeLineView != null) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivAddResource.getLayoutParams();
                        // Centres the button on the main track. For example, an offset of 200, a
                        // main track 120 high and a button 80 high give 200 + (120 - 80) / 2 =
                        // 220.
                        layoutParams.topMargin = mainTrackHeight
                                + (timeLineView.getMainTrackHeight() - ivAddResource.getHeight()) / 2;
                        ivAddResource.setLayoutParams(layoutParams);
                    }
                });
            }
        });
        timeLineView.setOnZoomListener(new ZoomListener() {
            @Override
            public void onZoomIn() {}

            @Override
            public void onZoomOut() {

            }
        });
        timeLineView.setOnUserGuideDismissListener(new UserGuideDismissListener() {
            @Override
            public void onClipGuideUpdate(int trackLevel, int trackHeight, ClipView clipView) {
            }

            @Override
            public void onTransitionGuideUpdate(int trackLevel, int trackHeigh, HandleDrawer transitionDrawer) {
            }

            @Override
            public void onDismiss(int trackLevel) {
            }
        });


    }
    /**
     * Moves the track holding the clip to one level above the adapter's selection state, then
     * saves and syncs. It does nothing for a null clip, for types outside the listed cases, or
     * when the clip is already at that level.
     */
    public final void raiseClipLevel(Clip clip) {
        if (clip == null) {
            return;
        }

        // only these clip types can be moved to the top track level
        switch (clip.getType()) {
            case 5:
            case 2:
            case 14:
            case 9:
            case 12:
                break;
            // Any other clip type leaves every level unchanged.
            default:
                return;
        }
        List<Track> trackList = adapter.getTracks();
        if (!CollectionUtils.isEmpty(trackList)) {

            // The selection state is used as the current top level; a clip already on it needs no
            // change.
            int trackHeight = adapter.getSelectionState();
            if (trackHeight == clip.getLevel()) {
                return;
            }

            // Only the first non-null track at the clip's level is moved. For example, with a
            // selection state of 3 and the clip at level 1, that track and each of its clips get
            // level 4.
            for (Track track : trackList) {
                if (track == null || track.getLevel() != clip.getLevel()) {
                    continue;
                }

                // raise the level of track.
                track.setLevel(++trackHeight);
                for (Clip clip1 : track.getClip()) {
                    if (clip1 == null) {
                        continue;
                    }
                    clip1.setLevel(trackHeight);
                }
                break;
            }
            // Runs whenever the list is non-empty and the level differs, even if no track matched.
            TimelineEditor.getInstance().saveEditAndSync();
        }
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public void seekTo(float position) {
        if (playbackListener != null) {
            playbackListener.seekTo(position);
        }
        if (tvVideoProgress != null) {
            tvVideoProgress.post(new Runnable() {
                @Override
                public void run() {
                    if (tvVideoProgress != null) {
                        tvVideoProgress.setText(TimeFormatter.formatFrames((long)(position + 0.5f)));
                    }
                }
            });
        }
    }

    @Override
    public void pausePlayback() {
        // Re-reads the total frame count, so the duration label and the seek bar range follow
        // edits that changed the length.
        if (adapter!=null){
            adapter.refresh();
        }
        if (tv_duration != null) {
            tv_duration.post(() -> {
                if (tv_duration != null) {
                    tv_duration.setText(TimeFormatter.formatFrames((long)(TimelineEditor.getInstance().getDataSource().getTotalFrame() + 0.5f)));
                }
            });
        }
        if (sb_progress != null) {
            sb_progress.post(() -> {
                if (sb_progress != null) {
                    sb_progress.setMax(TimelineEditor.getInstance().getDataSource().getTotalFrame());
                }
            });
        }
    }

    @Override
    public int getPlaybackState() {
        // Returns the adapter's selected clip id, or -1 before initView has created the adapter.
        if (adapter!=null){
            return adapter.getSelectedClipId();
        }
        return -1;
    }

    @Override
    public void setPlaybackSpeed(float frame) {
        if (timeLineView != null) {
            timeLineView.setCurrentFrame(frame);
        }
        if (tvVideoProgress != null) {
            tvVideoProgress.post(() -> {
                if (tvVideoProgress != null) {
                    tvVideoProgress.setText(TimeFormatter.formatFrames((long)(frame + 0.5f)));
                }
            });
        }
        if (sb_progress!=null){
            sb_progress.setProgress((int) frame);
        }
    }

    @Override
    public float getCurrentPosition() {
        // Read back from the seek bar, so the result is a whole frame; it is 0 when the seek bar
        // is not bound.
        if (sb_progress!=null){
            return sb_progress.getProgress();
        }
        return 0;
    }

    @Override
    public Clip getCurrentClip() {
        // Looks up the main-track clip at the position reported by playbackListener, not at this
        // fragment's own seek bar position.
        return TimelineEditor.getInstance().getDataSource().getClipForPositionOnMainTrack(playbackListener.getCurrentPosition());
    }

    @Override
    public void invalidate() {
        adapter.onPause();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setVolume(int clipId) {
        // Selecting the already selected id does nothing.
        if (adapter.getSelectedClipId() == clipId) {
            return;
        }
        adapter.setSelectedClipId(clipId);

        // If the new id resolves to no clip, the adapter only refreshes and resumes. Otherwise the
        // selection state is first reset to -1, the adapter is detached, and the listener is told
        // the transition is deselected.
        if (adapter.getSelectedClip() == null) {
            adapter.refresh();
            adapter.onResume();
        } else {
            adapter.setSelectionState(-1);
            adapter.onDetach(-1);
            if (storyboardListener != null) {
                storyboardListener.onScrollChanged(false, -1, -1);
            }
            adapter.refresh();
            adapter.onResume();
        }
    }

    @Override
    public void refreshTimeline() {
        adapter.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either listener stays null when the host context does not implement its interface.
        if (context instanceof ClipTrackListener) {
            storyboardListener = (ClipTrackListener) context;
        }
        if (context instanceof PlaybackControl) {
            playbackListener = (PlaybackControl) context;
        }
        // The observers are bound to this fragment's lifecycle and registered again on each
        // attach.
        observeEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter!=null){
            // The adapter is null here if initView never ran.
            adapter.onAttach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every use of these listeners checks for null, so clearing them stops callbacks from
        // reaching a detached host.
        storyboardListener = null;
        playbackListener = null;
    }

    public final void observeEvents() {
        LiveEventBus.get(ClipSeekEvent.class)
                .observe(this, clipSeekEvent -> {
                    // Selects the event's clip first, then positions the cursor.
                    setVolume(clipSeekEvent.getClip().getMid());
                    if (timeLineView == null) {
                        return;
                    }


                    float position = getCurrentPosition();
                    // The start and end sit 0.2 frames inside the clip's edges. For example, a
                    // clip at 100 with a trim length of 50 gives 100.2 and 149.8.
                    float startFrame = clipSeekEvent.getClip().getPosition() + 0.2f;
                    float endFrame = clipSeekEvent.getClip().getPosition() + clipSeekEvent.getClip().getTrimLength() - 0.2f;
                    // seekToHead always jumps to the start. seekToClip only clamps a position
                    // outside [start, end] and leaves one inside unchanged.
                    if (clipSeekEvent.isSeekToHead()) {
                        setPlaybackSpeed(startFrame);
                    } else if (clipSeekEvent.isSeekToClip()) {
                        if (position < startFrame) {
                            setPlaybackSpeed(startFrame);
                        } else if (position > endFrame) {
                            setPlaybackSpeed(endFrame);
                        }
                    }
                    if (clipSeekEvent.isPlayClip()) {
                        // Playing the clip hands the app executor a SeekRunnable built with this
                        // fragment, the end frame and 0.2.
                        AppDelegate.getInstance().getExecutor().execute(new SeekRunnable(this, endFrame, 0.2f));
                    }
                });
        LiveEventBus.get(ClipPositionEvent.class)
                .observe(this, clipPositionEvent -> {
                    if (timeLineView != null) {
                        // Moves the cursor, the label and the seek bar only; it does not seek
                        // playback.
                        setPlaybackSpeed(clipPositionEvent.getPosition());
                    }
                });
        LiveEventBus.get("play_full_screen", Boolean.class)
                .observe(this, isFullScreen -> {
                });
        //超出限制
        LiveEventBus.get("event_track_limit", Boolean.class)
                .observe(this, beyondSize -> {
                    // A true value is only logged.
                    if (beyondSize) {
                        Logger.log("StoryboardFragment", "track is limit");
                    }
                });
    }

    /**
     * Bound by the view binding to debounced clicks on ivAddResource; the body is empty.
     */
    public void clickAddResource() {
    }
}
