/*
 * Binds a Track at a fixed level to a DataSourceBridge and forwards visibility changes of the main
 * track to it. bridge must run before any getter or setShow, because mTrack stays null until then.
 */
package com.cydalin.mid.bridge;

import com.cydalin.mid.base.ITrack;
import com.cydalin.mid.base.Track;

public class TrackBridge implements ITrack {

    public final DataSourceBridge mDataSourceBridge;
    public final int mLevel;
    public Track mTrack;

    public TrackBridge(DataSourceBridge dataSourceBridge, int level) {
        mDataSourceBridge = dataSourceBridge;
        mLevel = level;
    }

    public void bridge(Track track) {
        // The level given at construction is a precondition, so a track from another level is
        // rejected.
        if (mLevel != track.getLevel())
            throw new IllegalArgumentException("Invalid Track");
        mTrack = track;
    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public boolean getMute() {
        return mTrack.getMute();
    }

    @Override
    public boolean getShow() {
        return mTrack.getShow();
    }

    @Override
    public void setShow(boolean b) {
        if (mTrack.getMainTrack()) {
            // The data source's enable slot is one above the track level, so a main track at level
            // 0 toggles slot 1.
            mDataSourceBridge
                    .setEnable(mTrack.getLevel() + 1, b);
        }
    }
}
