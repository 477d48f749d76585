/*
 * Contract for reading tracks, setting a level's enabled state and asking for a refresh;
 * TimelineModel declares it.
 */
package app.timeline.draw;

import com.cydalin.mid.base.Track;

import java.util.List;

public interface TrackSource {
    Track getMainTrack();

    int getLevel(int index);

    Track getSelectedTrack();

    List<Track> getTracks();

    Track getTrackAt(int index);

    void setTrackEnabled(int level, boolean enabled);

    void refresh();

}
