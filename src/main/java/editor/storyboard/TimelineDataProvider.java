/*
 * Adapts a NonLinearEditingDataSource to the TimelineModel the timeline reads: track and clip
 * queries go to the data source, and views are built through ClipFactory2. The constructor
 * registers the provider as a clip listener. Change and removal events become messages on a
 * main-looper Handler, so refresh and notifyLayoutChanged run on the UI thread whatever thread
 * reports the change. release undoes the registration and drops queued messages.
 */
package editor.storyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.undo.ModifiedClipRecord;

import app.timeline.draw.ClipView;
import app.timeline.draw.TimelineModel;
import app.timeline.draw.TrackIcon;
import app.timeline.draw.ruler.RulerDrawer;

import java.util.List;

public class TimelineDataProvider extends TimelineModel implements OnClipDataSourceListener {

    public final Handler handler;
    public final NonLinearEditingDataSource dataSource;

    public TimelineDataProvider(NonLinearEditingDataSource nled) {
        this.dataSource = nled;
        nled.addClipDataSourceListener(this);

        // Message 1 refreshes after any data change and message 2 relayouts after removals. Other
        // codes are ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        refresh();
                        break;
                    case 2:
                        notifyLayoutChanged();
                        break;
                }
            }
        };
    }


    @Override
    public Track getTrackAt(int trackIndex) {
        Track track = dataSource.getTrackByLevel(trackIndex);
        return track;
    }


    @Override
    public int getTrackCount() {
        return dataSource.getMaxLevel();
    }

    @Override
    public List<Track> getTracks() {
        return dataSource.getTracks();
    }

    @Override
    public Clip getFirstClip() {
        // The selected index is used as a clip id here, matching how onClipRemoved compares it
        // with the removed ids.
        return dataSource.getClipBy(getSelectedIndex());
    }

    @Override
    public Track getSelectedTrack() {
        // Null when nothing is selected or the id does not resolve. Otherwise it is the track at
        // the selected clip's level.
        Clip clip = getFirstClip();
        if (clip == null) {
            return null;
        }

        return dataSource.getTrackByLevel(clip.getLevel());
    }

    @Override
    public void release() {
        dataSource.removeClipDataSourceListener(this);
        // Passing null removes every pending message, so no refresh runs after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean hasClips() {
        return !dataSource.getClips().isEmpty();
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource nled, ModifiedClipRecord record) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource nled, List<Integer> clipIds) {
        // The selection is cleared only when the selected index is positive and appears among the
        // removed ids. The -1 it is set to marks no selection.
        if (getSelectedIndex() > 0) {
            for (int id : clipIds) {
                if (id == getSelectedIndex()) {
                    setSelectedIndex(-1);
                    break;
                }
            }
        }

        // refresh when the clips removed
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource nled, List<Clip> clips) {

    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource nled, List<Clip> clips) {

    }

    @Override
    public ClipView createClipViewFor(Context context, Clip clip) {
        return ClipFactory2.createForClip(clip, context);
    }

    @Override
    public Track getMainTrack() {
        return dataSource.getMainTrack();
    }

    @Override
    public RulerDrawer  createTrackHeader(Context context) {
        return ClipFactory2.createTransitionHelper(context);
    }

    @Override
    public boolean updateTrack(int index, boolean enable) {
        // True when the data source returns a transition for this index and flag.
        return dataSource.getTransitionByClipId(index, enable) != null;
    }

    @Override
    public void setTrackEnabled(int index, boolean enable) {
        dataSource.removeTransitionsByClipId(index, enable);
    }

    @Override
    public ClipView createClipView(Context context, int orientation) {
        return  ClipFactory2.createTrackView(context, orientation);
    }
    @Override
    public TrackIcon createTrackIcon(Context context) {
        return ClipFactory2.createTimelineHelper(context);
    }

    @Override
    public int getLevel(int level) {
        return dataSource.createNewBottomTrack(level);
    }
}
