/*
 * Storyboard strip for the editor, showing a horizontal list of clips from the shared timeline
 * data source, a frame-based seek bar, and start and end time labels. Playback control and
 * clip-change notices go to the hosting Context, which is expected to implement PlaybackControl
 * and ClipTrackListener. initTimeline has to run once after construction to attach the data source
 * and adapter, and refreshTimeLabels and refreshFromDataSource depend on it. Selecting a clip,
 * from the list, a data-source change or a drag, seeks playback and marks the clip in the adapter.
 * The view receives data-source changes only while it is attached.
 */
package com.cydalin.screen.recorder.module.edit.timeline.story;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.resource.AddResourceActivity;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;
import com.cydalin.screen.recorder.view.SafeLinearLayoutManager;

import app.ui.TimeFormatter;
import editor.storyboard.TimelineEditor;
import editor.playback2.ClipTrackListener;
import editor.playback2.PlaybackControl;
import app.editor.storyboard.StoryboardAdapter;
import app.track.events.EditTrack;

import java.util.List;

public class StoryBoardTimeLineView extends ConstraintLayout implements OnClipDataSourceListener {
    View rootView;
    NonLinearEditingDataSource dataSource;
    private StoryboardAdapter adapter;
    private ClipTrackListener clipListener;
    private PlaybackControl timelineCallback;
    Context context;
    RecyclerView recyclerView;
    CalibrationSeekBar seekBar;
    TextView startTimeView;
    TextView endTimeView;
    /**
     * initialized guards initTimeline against running twice, and listening records whether this
     * view is currently registered with the data source.
     */
    private boolean initialized;
    private boolean listening;
    /**
     * Transition index saved on a transition click; a non-zero value makes the next
     * refreshTimeLabels refresh the adapter once.
     */
    private int pendingProgress;

    public StoryBoardTimeLineView(Context context) {
        this(context, null);
    }

    /**
     * The seek bar moves only while playback reports playing; at other times the call has no
     * effect.
     */
    public void setSeekProgress(int progress){
        if (timelineCallback != null && timelineCallback.isPlaying()) {
            seekBar.setProgress(progress);
        }
    }

    public StoryBoardTimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view itself. Callbacks are read from the Context after the
     * views are bound, and selectClip uses timelineCallback without a null check, so the context
     * needs to implement PlaybackControl.
     */
    public StoryBoardTimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_story_borad_timeline, this);
        this.context = context;
        bindViews(rootView);
        resolveListeners();
    }

    private void resolveListeners(){
        if (context instanceof ClipTrackListener) {
            clipListener=(ClipTrackListener) context;
        }
        if (context instanceof PlaybackControl){
            timelineCallback=(PlaybackControl) context;
        }
    }

   /**
    * Because of the initialized flag, later calls neither register a second listener nor replace
    * the adapter. The first clip of the main track is selected at the end.
    */
   public void initTimeline() {
        if (initialized) {
            return;
        }
        dataSource = TimelineEditor.getInstance().getDataSource();
        dataSource.addClipDataSourceListener(this);
        listening = true;
        adapter = new StoryboardAdapter(getContext(), dataSource);
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new StoryboardAdapter.ClipActionListener() {
            @Override
            public void onClipClicked(int index, Clip clip) {
                selectClip(clip, false);
            }

            @Override
            public void onTransitionClicked(Clip clip, Clip clip2, int index) {
                // A transition at index 3 stores 3, so the next refreshTimeLabels refreshes the
                // adapter and resets it to 0; a transition at index 0 leaves nothing pending.
                pendingProgress = index;
                clipListener.onScrollChanged(true, clip.getMid(), clip2.getMid());
            }
        });
        initialized = true;
        selectClip(dataSource.getMainTrack().get(0), false);

    }

    /**
     * The adapter is refreshed only when the end-time text changes. The seek bar max is the total
     * frame count, so progress is measured in frames.
     */
    public void refreshTimeLabels() {
        int totalFrame = dataSource.getTotalFrame();
        String endTimeText = TimeFormatter.formatFrames((long) (dataSource.getTotalFrame() + 0.5f));
        if (endTimeView != null && !endTimeText.equals(endTimeView.getText().toString())) {
            endTimeView.setText(endTimeText);
            adapter.refresh();
        }
        seekBar.setMax(totalFrame);
        if (pendingProgress != 0) {
            // refresh view right after updated.
            adapter.refresh();
            pendingProgress = 0;
        }
    }

    /**
     * Does nothing before initTimeline. It reselects the current clip if the main track still
     * holds it and otherwise the first clip; exceptions are printed, not thrown, so a failed
     * refresh does not escape to the caller.
     */
    public void refreshFromDataSource() {
        try {
            if (dataSource == null) {
                return;
            }
            Clip currentClip = timelineCallback.getCurrentClip();
            Track mainTrack = dataSource.getMainTrack();
            if (currentClip == null || mainTrack.getClipById(currentClip.getMid()) == null) {
                selectClip(mainTrack.get(0), false);
            } else {
                selectClip(currentClip, false);
            }
            refreshTimeLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord modifiedClipRecord) {
        if (timelineCallback != null && timelineCallback.isPlaying()) {
            // Posting defers the refresh to the view's message queue, so it runs on the UI thread
            // after the change callback returns; changes are handled only while playback is
            // playing.
            post(this::refreshFromDataSource);
        }
    }

    private void selectClip(Clip clip, boolean seekOnly) {
        if (clip == null) {
            return;
        }

        // The target is two frames past the clip start: a clip at position 120 seeks to 122 and
        // sets the seek bar to 122.
        long clipStart = clip.getPosition() + 2L;

        timelineCallback.setVolume(clip.getMid());
        // seekOnly comes from a user drag, where playback has already been moved, so seeking is
        // skipped and only the selection is updated.
        if (!seekOnly) {
            timelineCallback.setPlaybackSpeed(clipStart);
            timelineCallback.seekTo(clipStart);
            // A programmatic setProgress reaches onProgressChanged with fromUser false, so it
            // updates the label without seeking again.
            seekBar.setProgress((int) clipStart);
        }

        if (clipListener != null) {
            if (timelineCallback.isPlaying()){
                clipListener.onClipChanged(clip, true);
            }

        }
        adapter.setSelectedMid(clip.getMid());
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_story_board);
        seekBar = view.findViewById(R.id.seekBarSpeed);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);

        AppCompatImageView addResourceIv = view.findViewById(R.id.iv_add_resource);
        addResourceIv.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EditTrack.trackImport();
                // The cast needs the view's context to be an Activity.
                AddResourceActivity.launch((Activity) getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (startTimeView != null) {
                    startTimeView.setText(TimeFormatter.formatFrames(progress));
                }
                // Only user drags drive playback; programmatic moves from selectClip and
                // setSeekProgress update just the start label.
                if (timelineCallback != null && fromUser) {
                    timelineCallback.seekTo(progress);
                    timelineCallback.setPlaybackSpeed(progress);
                    Clip clip = timelineCallback.getCurrentClip();
                    // selectClip runs in seek-only mode when the current clip's mid differs from
                    // getPlaybackState().
                    if (clip != null && clip.getMid() != (timelineCallback.getPlaybackState())) {
                        selectClip(clip, true);
                    }
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only after initTimeline, and only if detaching had unregistered, so the
        // data source never holds this view twice.
        if (initialized && !listening && dataSource != null) {
            dataSource.addClipDataSourceListener(this);
            listening = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach, so a detached view gets no data-source changes.
        if (listening && dataSource != null) {
            dataSource.removeClipDataSourceListener(this);
            listening = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only onClipDataSourceChanged reacts to the data source; these callbacks do nothing.
     */
    @Override
    public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> list) {}

    @Override
    public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> list) {}

    @Override
    public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> list) {}
}
