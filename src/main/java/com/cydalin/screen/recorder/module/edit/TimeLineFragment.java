/*
 * Hosts the editor's timeline view as a fragment. It plugs a TimelineDataProvider, built from the
 * TimelineEditor singleton's data source, into the TimeLineView. It routes the view's selection,
 * click, trim, drag, scroll and mute callbacks to the hosting context, the event bus or the
 * TimelineEditor singleton. The host is captured in onAttach when it implements ClipTrackListener
 * or PlaybackControl and is cleared in onDetach, so each outbound call checks those fields for
 * null. Seek and position events from LiveEventBus move the cursor through setPlaybackSpeed, which
 * also refreshes the progress label on the UI thread.
 */
package com.cydalin.screen.recorder.module.edit;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;
import com.cydalin.ui.TimeLineView;

import app.log.Logger;
import app.core.common.mvp.BaseFragment;
import app.core.common.mvp.BasePresenter;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.ui.TimeFormatter;
import app.kit.core.frame.FrameRequestManager;
import app.kit.core.frame.TimelineHost;
import app.core.AppDelegate;
import editor.playback.SeekRunnable;
import app.event.ClipPositionEvent;
import app.event.ClipSeekEvent;
import app.event.ClipSelectEvent;
import app.event.DragEvent;
import editor.storyboard.TimelineDataProvider;
import editor.storyboard.TimelineEditor;
import editor.playback2.PlaybackControl;
import editor.playback2.ClipTrackListener;
import app.editor.trim.ClipDragHandler;
import app.editor.trim.TrimClipOperation;
import app.timeline.draw.ClipView;
import app.timeline.draw.HandleDrawer;
import app.timeline.draw.TimelineModel;
import app.editor.timeline.listener.ClipClickListener;
import app.editor.timeline.listener.ClipSelectListener;
import app.editor.timeline.listener.MainTrackDraggingListener;
import app.editor.timeline.listener.UserGuideDismissListener;
import app.editor.timeline.listener.ZoomListener;

/**
 * Implements PlaybackControl itself so it can be handed to SeekRunnable, while forwarding seekTo,
 * isPlaying and isReady to the host's own PlaybackControl.
 */
public class TimeLineFragment extends BaseFragment implements PlaybackControl,TimelineHost {
    public TimeLineView timeLineView;
    /**
     * Does nothing while timeLineView is null, that is before binding or after unbind.
     */
    public void setShowFlag(int showFlag) {
        if(timeLineView==null)return;
        timeLineView.setShowFlag(showFlag);
    }

    /**
     * Reports the model's selected index rather than a player state; seekToCurrentClip and
     * setVolume treat it as a clip or track id.
     */
    @Override
    public int getPlaybackState() {
        // -1 until initView has created the model.
        if(timelineEditor!=null)return timelineEditor.getSelectedIndex();
        return -1;
    }

    /**
     * Falls back to 0 when no view is bound, so callers cannot tell an unbound view from a cursor
     * at the start.
     */
    @Override
    public float getCurrentPosition() {
        if(timeLineView!=null){
            return timeLineView.getCurrentPosition();
        }
        return 0;
    }

    public static TimeLineFragment newInstance() {
        TimeLineFragment fragment = new TimeLineFragment();
        return fragment;
    }

    public TextView tvVideoProgress;
    public AppCompatImageView ivAddResource;
    public ImageView mIvDel;

    public TimelineModel timelineEditor;
    public ClipTrackListener editCallback;
    public PlaybackControl progressListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timeline_base;
    }

    /**
     * Each interface is captured on its own, so a host may implement either, both or neither.
     * Observers are registered here with this fragment as their lifecycle owner.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClipTrackListener) {
            editCallback = (ClipTrackListener) context;
        }
        if (context instanceof PlaybackControl) {
            progressListener = (PlaybackControl) context;
        }
        observeLiveEvents();
    }

    @Override
    public void onReady() {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * FrameRequestManager is unregistered before release, and both objects are null-checked
     * because initView may never have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(previewController!=null){
            previewController.unregister(this);
            previewController.release();
        }
        if(timelineEditor!=null){
            timelineEditor.release();
        }
    }

    /**
     * Clears the host references so that callbacks arriving after detach find null and skip the
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        editCallback = null;
        progressListener = null;
    }

    public final void observeLiveEvents() {

        LiveEventBus.get(ClipSeekEvent.class).observe(this, event -> {
            // The clip is selected before the view check, so selection happens even when no view
            // is bound.
            setVolume(event.getClip().getMid());
            if (timeLineView == null) return;
            float current = getCurrentPosition();
            // Keeps the cursor 0.2 inside the clip. For a clip at position 10 with trim length 5,
            // the allowed range is 10.2 to 14.8.
            float leftLimit = event.getClip().getPosition() + 0.2f;
            float rightLimit = event.getClip().getPosition() + event.getClip().getTrimLength() - 0.2f;

            // Seek-to-head always jumps to the left limit. Seek-to-clip moves the cursor only when
            // it lies outside the range: a cursor at 12 stays put, while one at 16 is pulled back
            // to 14.8.
            if (event.isSeekToHead())
                setPlaybackSpeed(leftLimit);
            else if (event.isSeekToClip())
                if (current < leftLimit) setPlaybackSpeed(leftLimit);
                else if (current > rightLimit) setPlaybackSpeed(rightLimit);

            if (event.isPlayClip()) {
                // Runs a SeekRunnable on the shared executor, with this fragment as the control
                // and the right limit and 0.2 as its arguments.
                AppDelegate.getInstance().getExecutor().execute(new SeekRunnable(this,rightLimit, 0.2f));
            }


        });
        LiveEventBus.get(ClipPositionEvent.class).observe(this, event -> {
            if (timeLineView != null)
                setPlaybackSpeed(event.getPosition());
        });

        LiveEventBus.get("play_full_screen", Boolean.class).observe(this, aBoolean -> {
        });

        LiveEventBus.get("event_track_limit", Boolean.class).observe(this, aBoolean -> {
            if (aBoolean) {
                // The event is only logged; no state changes.
                Logger.log(TAG, "track is limit");
            }
        });
    }

    /**重新选中已选中的clip, 否则选中cursor所在的clip*/
    public void seekToCurrentClip() {
        // Only indexes above 0 count as a selection here, so 0 and -1 both fall through to the
        // clip found under the cursor.
        if (getPlaybackState() > 0) {
            setVolume(getPlaybackState());
        }else{
            Clip clip = TimelineEditor.getInstance().getClipAtPosition(getCurrentPosition());
            if (clip != null) {
                setVolume(clip.getMid());
            }
        }
    }

    /**
     * Has the view recompute its source frame count; does nothing when no view is bound.
     */
    public void resetTimeline() {
        if (timeLineView != null) {
            timeLineView.updateSourceFrameCount();
        }
    }

    /**
     * Builds the model and wires every view listener. timeLineView, mIvDel and the other bound
     * views are used without null checks, so the binding must have set them first.
     */
    @Override
    public void initView(View rootView) {
        timelineEditor = new TimelineDataProvider(TimelineEditor.getInstance().getDataSource());
        timeLineView.setAdapter(timelineEditor);

        timeLineView.setOnSelectClipListener(new ClipSelectListener() {
            @Override
            public void onTransitionSelectChanged(boolean isSelect,int pixelPerSecond, int scrollOffset) {
                if (getEditCallback()==null)return;
                // When a transition is selected, the host gets the model's current scroll offset
                // and scale; on deselect both are sent as -1.
                getEditCallback().onScrollChanged(isSelect,isSelect?getTimelineEditor().getScrollOffset():-1,
                        isSelect?getTimelineEditor().getPixelsPerSecond():-1);
                if(isSelect){
                    Logger.log(TAG,"isSelect main_transition");
                }
            }

            @Override
            public void onClipSelected(Clip clip, boolean isSelect, boolean isOutOfVisibleArea, int scrollOffset, int pixelPerSecond) {
                try {
                    // Selection changes are ignored while a drag is in progress.
                    if (isDragging()) return;

                    if (getEditCallback() != null) getEditCallback().onClipChanged(clip, isSelect);

                    // A null clip is broadcast as id -1 with selected false, so listeners can
                    // clear their selection.
                    if (clip == null) {
                        LiveEventBus.get(ClipSelectEvent.class).post(new ClipSelectEvent(-1, false));
                    } else {
                        LiveEventBus.get(ClipSelectEvent.class).post(new ClipSelectEvent(clip.getMid(), isSelect));
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onTrackSelected(int trackMid) {
                if (getEditCallback() == null)return;
                getEditCallback().onTrackSelected(trackMid);
            }
        });
        timeLineView.setOnClipTrimListener(new TrimClipOperation(timelineEditor));
        timeLineView.setOnClipClickListener(new ClipClickListener() {
            @Override
            public void onClipClick(Clip selClip) {

                if (getEditCallback() != null) {
                    getEditCallback().onClipSelected(selClip);
                }

            }

            @Override
            public void onClipDoubleClick(Clip selectedClip) {
                // A double click raises the clip's track to the top level, through raiseClipLevel.
                handleClipSelection(selectedClip);
            }
        });
        // The drop rectangle reads measured sizes, which are 0 before layout, so it is built after
        // a 30 ms delay. It has the delete icon's width, is centred horizontally and spans the 69
        // dp strip below the timeline. For example, a 1080 px view with a 96 px icon gives left
        // 492 and right 588.
        timeLineView.postDelayed(() -> {
            // The delayed task can run after unbind, so it checks the view again.
            if(timeLineView==null)return;
            Rect rect = new Rect();
            rect.left = (timeLineView.getWidth() - mIvDel.getWidth()) / 2;
            rect.right = rect.left + mIvDel.getWidth();
            int dpToPx = ScreenUtil.dpToPx(getContext(), 69);
            rect.bottom = timeLineView.getHeight() + dpToPx;
            rect.top = timeLineView.getHeight();
            timeLineView.setOnClipDragListener(new ClipDragHandler(timelineEditor, rect));
        }, 30L);
        timeLineView.setOnSplitEnabledStateChangedListener((trackMid, isEnable) -> {
            if (editCallback != null)
                editCallback.onTrackChanged(trackMid, isEnable);
        });
        timeLineView.setOnSelectedClipBelowCursorListener((trackMid, isEnable) -> {
            if (editCallback != null) editCallback.onTrackStateChanged(trackMid, isEnable);
        });

        // User scrolling goes through seekTo, so the host player follows the cursor and the label
        // updates.
        timeLineView.setOnUserScrollTimeLineFrameChangeListener(this::seekTo);

        // Each mute toggle is saved and pushed as an undo step labelled with the mute string
        // resource.
        timeLineView.setOnTrackListener(() -> {
            TimelineEditor.getInstance().toggleMute();
            TimelineEditor.getInstance().saveEdit();
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_mute));
        });

        timeLineView.setOnMainTrackDraggingListener(new MainTrackDraggingListener() {
            @Override
            public void onDragStart() {
                // While dragging, the progress label hides and the delete target shows. The 69 dp
                // bottom padding matches the height of the drop rectangle built above.
                tvVideoProgress.setVisibility(View.INVISIBLE);
                mIvDel.setVisibility(View.VISIBLE);
                int dpToPx = ScreenUtil.dpToPx(TimeLineFragment.this.getContext(), 69);
                timeLineView.setPadding(0,0,0,dpToPx);
                // Other screens learn of drag start and end through DragEvent on the bus.
                LiveEventBus.get(DragEvent.class).post(new DragEvent(true));
            }
            @Override
            public void onDragEnd() {
                tvVideoProgress.setVisibility(View.VISIBLE);
                mIvDel.setVisibility(View.GONE);
                timeLineView.setPadding(0,0,0,0);
                LiveEventBus.get(DragEvent.class).post(new DragEvent(false));
            }
        });
        // Keeps the add button vertically centred on the main track: its top margin is the offset
        // plus half the height difference. For example, offset 40, track 120 and button 48 give 40
        // + 36 = 76.
        timeLineView.setOnMainTrackVerticalChangedListener(offset -> {
            if(ivAddResource==null)return;
            // Posted to the button's queue, then both views are re-checked because they may be
            // unbound by the time it runs.
            ivAddResource.post(()->{
                if (ivAddResource != null&&timeLineView!=null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivAddResource.getLayoutParams();
                    lp.topMargin = offset + (timeLineView.getMainTrackHeight() - ivAddResource.getHeight()) / 2;
                    ivAddResource.setLayoutParams(lp);
                }
            });
        });
        timeLineView.setOnZoomListener(new ZoomListener() {
            @Override
            public void onZoomIn() {
            }

            @Override
            public void onZoomOut() {
            }
        });
        // Prepares and registers with the shared FrameRequestManager as a TimelineHost; onDestroy
        // unregisters and releases it.
        previewController = FrameRequestManager.getInstance();
        previewController.prepare();
        previewController.register(this);
        timeLineView.setOnUserGuideDismissListener(new UserGuideDismissListener() {
            @Override
            public void onTransitionGuideUpdate(int level, int guideID, HandleDrawer handleDrawer) {

            }

            @Override
            public void onClipGuideUpdate(int level, int guideID, ClipView clipView) {

            }

            @Override
            public void onDismiss(int guideIndex) {

            }
        });
        // Here pausePlayback only refreshes the freshly built model.
        pausePlayback();
    }

    public void clickAddResource() {

    }


    public FrameRequestManager previewController;

    private void handleClipSelection(Clip selectedClip) {
        raiseClipLevel(selectedClip);
    }

    private  ClipTrackListener getEditCallback() {
        return editCallback;
    }

    protected  TimelineModel getTimelineEditor() {
        return timelineEditor;
    }

    protected PlaybackControl getProgressListener() {
        return progressListener;
    }

    /**
     * Moves the first track that shares the selected clip's level, and each of its clips, to the
     * level one above the current track count. Only clip types 5, 2, 14, 9 and 12 qualify. For
     * example, with 3 tracks and a clip at level 2, the first level-2 track and its clips become
     * level 4.
     */
    public final void raiseClipLevel(Clip selectedClip) {
        if (selectedClip == null) {
            return;
        }

        int i = selectedClip.getType();
        if (i != 5 && i != 2 && i != 14 && i != 9 && i != 12) {
            return;
        }

        // Returns without saving when the model has no tracks.
        if (CollectionUtils.isEmpty(timelineEditor.getTracks())) {
            return;
        }

        Track track;
        int trackCount = timelineEditor.getTrackCount();
        // Already the top
        if (trackCount == selectedClip.getLevel()) {
            return;
        }

        // Raise level for same layer
        for (Track item : timelineEditor.getTracks()) {
            track = item;
            if (track == null) {
                continue;
            }

            if (track.getLevel() != selectedClip.getLevel()) {
                continue;
            }

            // The break means only the first matching track is raised, even if several share the
            // level.
            trackCount++;
            track.setLevel(trackCount);
            for (Clip itemClip : track.getClip()) {
                Clip clip = itemClip;
                if (clip == null) {
                    continue;
                }
                clip.setLevel(trackCount);
            }
            break;
        }

        // Saves and syncs even when no track matched the clip's level.
        TimelineEditor.getInstance().saveEditAndSync();
    }



    private static final String TAG = "TimeLineFragment";

    /**
     * Forwards the position to the host player, then shows it on the UI thread rounded to the
     * nearest whole frame; 41.6 becomes 42.
     */
    @Override
    public void seekTo(float position) {
        if (progressListener != null) progressListener.seekTo(position);
        if (tvVideoProgress != null)
            tvVideoProgress.post(() -> {
                if (tvVideoProgress != null)
                    tvVideoProgress.setText(TimeFormatter.formatFrames((long) (position+0.5f)));
            });

    }

    /**
     * Moves the cursor and updates the label the same way as seekTo, but never calls the host, so
     * event-driven cursor moves do not seek the player.
     */
    @Override
    public void setPlaybackSpeed(float position) {
        if (timeLineView != null) { timeLineView.setCurrentFrame(position);}

        if (tvVideoProgress != null)
            tvVideoProgress.post(() -> {
                if (tvVideoProgress != null)
                    tvVideoProgress.setText(TimeFormatter.formatFrames((long) (position+0.5f)));
            });
    }

    /**
     * Both this and isReady report false when no host PlaybackControl is attached.
     */
    @Override
    public boolean isPlaying() {
        return progressListener != null && progressListener.isPlaying();
    }

    @Override
    public boolean isReady() {
        return progressListener != null && progressListener.isReady();
    }

    /**
     * Only refreshes the model; no player call is made here.
     */
    @Override
    public void pausePlayback() {
        if (timelineEditor != null) {
            timelineEditor.refresh();
        }
    }

    /**
     * Looks up the clip under the cursor on the selected track's level.
     */
    @Override
    public Clip getCurrentClip() {
        // Null until a clip is selected.
        if(timelineEditor!=null&&timeLineView!=null&&timelineEditor.getSelectedTrack()!=null){
            return timeLineView.findClipAtCursor(timelineEditor.getSelectedTrack().getLevel());
        }
        return null;
    }

    @Override
    public void invalidate() {
        // No null check, so this is only valid after initView.
        timelineEditor.notifyInvalidated();
    }

    /**
     * Selects the given id and re-lays out the timeline. It is skipped before initView or when
     * that id is already selected. If the new selection has no first clip, the model only
     * refreshes; otherwise scale and scroll offset reset to -1 and the host gets
     * onScrollChanged(false, -1, -1).
     */
    @Override
    public void setVolume(int trackMid) {

        if (timelineEditor!=null&&timelineEditor.getSelectedIndex() != trackMid) {
            timelineEditor.setSelectedIndex(trackMid);
            if (timelineEditor.getFirstClip() == null) {
                timelineEditor.refresh();
                timelineEditor.notifyLayoutChanged();
                return;
            }

            timelineEditor.setPixelsPerSecond(-1);
            timelineEditor.setScrollOffset(-1);
            if (getEditCallback() != null) getEditCallback().onScrollChanged(false,-1, -1);

            timelineEditor.refresh();
            timelineEditor.notifyLayoutChanged();
        }
    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Always false, so the drag guard in onClipSelected never returns early.
     */
    @Override
    public boolean isDragging() {
        return false;
    }
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void refreshTimeline() {
        // Valid only after initView.
        timelineEditor.notifyInvalidated();
    }
}
