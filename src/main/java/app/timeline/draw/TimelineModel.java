/*
 * Holds the timeline view state (selected index, scroll offset and pixels per second) and
 * broadcasts changes to observers, while subclasses supply the tracks and the objects that draw
 * them. refresh, notifyInvalidated and notifyLayoutChanged each map to one TimelineObserver
 * callback through ObserverRegistry. computeTotalLength walks the tracks from getTracks to find
 * where the latest clip ends.
 */
package app.timeline.draw;

import android.content.Context;
import android.database.Observable;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;

import app.timeline.draw.ruler.RulerDrawer;

import java.util.List;

public abstract class TimelineModel implements TrackSource {

    /**
     * Registering throws for a null observer or for one already registered, as
     * android.database.Observable does.
     */
    public final ObserverRegistry observers = new ObserverRegistry();

    /**
     * Starts at -1 until setSelectedIndex is called; the setters only store values and notify no
     * observer.
     */
    public int selectedIndex = -1;
    public int scrollOffset;
    public int pixelsPerSecond;

    public void addObserver(TimelineObserver observer) {
        observers.registerObserver(observer);
    }

    public void removeObserver(TimelineObserver observer) {
        observers.unregisterObserver(observer);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setPixelsPerSecond(int pixelsPerSecond) {
        this.pixelsPerSecond = pixelsPerSecond;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getPixelsPerSecond() {
        return pixelsPerSecond;
    }

    /**
     * Skips tracks on levels -9999, -9998 and 9999 and empty tracks. A main track counts the sum
     * of its clips' trim lengths, and any other track counts the end of its last clip. Returns the
     * largest of these, or 0 when there are no tracks. Example: main clips trimmed to 3000 and
     * 2000 give 5000, and an overlay whose last clip starts at 4000 with trim length 1500 gives
     * 5500, so 5500 is returned.
     */
    public int computeTotalLength() {
        if (CollectionUtils.isEmpty(getTracks())) {
            return 0;
        }
        int totalLength = 0;
        for (Track track : getTracks()) {
            // tracks on these levels do not count towards the total length
            if (track.getLevel() == -9999
                    || track.getLevel() == -9998
                    || track.getLevel() == 9999) {
                continue;
            }
            // Locks the clip list, so other code that synchronizes on it cannot change it during
            // the sum or the last-clip read.
            synchronized (track.getClip()) {
                if (CollectionUtils.isEmpty(track.getClip())) continue;
                if (track.getMainTrack()) {
                    long time = 0;
                    for (Clip clip : track.getClip()) {
                        if (clip == null) continue;
                        time += clip.getTrimLength();
                    }
                    totalLength = (int) Math.max(time, totalLength);
                } else {
                    // Only the last clip is read, so this relies on a non-main track's clips being
                    // ordered by position.
                    Clip clip = track.get(track.getClipCount() - 1);
                    if (clip == null) continue;
                    // A clip with no trim range adds nothing beyond its position.
                    totalLength = (int) Math.max(totalLength, clip.getPosition()
                            + (clip.getTrimRange() != null ? clip.getTrimLength() : 0));
                }
            }
        }
        return totalLength;
    }

    public void notifyLayoutChanged() {
        observers.notifyRangeChanged();
    }

    public void notifyInvalidated() {
        observers.notifyInvalidatedAll();
    }

    @Override
    public void refresh() {
        observers.notifyChanged();
    }

    public abstract void release();

    public abstract int getTrackCount();

    public abstract Clip getFirstClip();

    public abstract boolean hasClips();

    @Override
    public abstract Track getMainTrack();

    @Override
    public abstract Track getTrackAt(int level);

    @Override
    public abstract Track getSelectedTrack();

    @Override
    public abstract List<Track> getTracks();

    /**
     * 创建ClipView
     */
    public abstract ClipView createClipViewFor(Context context, Clip clip);

    public abstract ClipView createClipView(Context context, int type);

    public abstract RulerDrawer createTrackHeader(Context context);

    public abstract TrackIcon createTrackIcon(Context context);

    public abstract boolean updateTrack(int level, boolean isMute);

    public class ObserverRegistry extends Observable<TimelineObserver> {

        /**
         * Each notify method walks the list from the end, so an observer that unregisters itself
         * inside its callback does not cause another observer to be skipped.
         */
        public void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void notifyInvalidatedAll() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onInvalidated();
            }
        }

        public void notifyRangeChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRangeChanged();
            }
        }
    }

    /**
     * Empty defaults let an observer override only the callbacks it needs.
     */
    public abstract static class TimelineObserver {
        public void onChanged() {
        }

        public void onInvalidated() {
        }

        public void onRangeChanged() {
        }
    }
}
