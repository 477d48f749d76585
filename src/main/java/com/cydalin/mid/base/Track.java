package com.cydalin.mid.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of clips at one level, kept in position order. Level 50 is the main track, where clips
 * sit end to end; -9999, -9998 and 9999 are hidden system tracks.
 */
public class Track implements ITrack {
    public int mLevel;
    public int mUiLevel;
    public final int mTrackType;
    public boolean mMute;
    public boolean mShow = true;
    public final List<Clip> mClips = new ArrayList<>();

    public Track(int level, int trackType) {
        mLevel = level;
        mUiLevel = level;
        mTrackType = trackType;
    }

    /** A copy holding copies of the clips. */
    public Track(Track src) {
        this(src.mLevel, src.mTrackType);
        mUiLevel = src.mUiLevel;
        mMute = src.mMute;
        mShow = src.mShow;
        synchronized (src.mClips) {
            for (Clip clip : src.mClips) {
                mClips.add((Clip) clip.copy());
            }
        }
    }

    /** The live list; code that iterates it while others may change it holds it as the lock. */
    public List<Clip> getClip() {
        return mClips;
    }

    /** The clip at index, or null when index is out of range. */
    public Clip get(int index) {
        synchronized (mClips) {
            return index >= 0 && index < mClips.size() ? mClips.get(index) : null;
        }
    }

    public int getClipCount() {
        return mClips.size();
    }

    public Clip getClipById(int mid) {
        synchronized (mClips) {
            for (Clip clip : mClips) {
                if (clip.getMid() == mid) {
                    return clip;
                }
            }
        }
        return null;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
        mUiLevel = level;
    }

    public int getUiLevel() {
        return mUiLevel;
    }

    public boolean getMainTrack() {
        return mLevel == NonLinearEditingDataSource.MAIN_TRACK_LEVEL;
    }

    /** 0 main, 1 audio, 2 text, 3 sticker, 4 effect, 5 background effect, 6 picture in picture (ClipEditHelper). */
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public boolean getMute() {
        return mMute;
    }

    @Override
    public void setMute(boolean mute) {
        mMute = mute;
    }

    @Override
    public boolean getShow() {
        return mShow;
    }

    @Override
    public void setShow(boolean show) {
        mShow = show;
    }

    /** The hidden system tracks: blur background, image background and watermark. */
    public boolean getIsGoneTrack() {
        return mLevel == -9999 || mLevel == -9998 || mLevel == 9999;
    }

    /** The end of the track in frames: the summed lengths on the main track, else the end of the last clip. */
    public long getDuration() {
        synchronized (mClips) {
            if (mClips.isEmpty()) return 0;
            if (getMainTrack()) {
                long sum = 0;
                for (Clip clip : mClips) sum += clip.getTrimLength();
                return sum;
            }
            Clip last = mClips.get(mClips.size() - 1);
            return last.getPosition() + last.getTrimLength();
        }
    }

    public void sortClip() {
        synchronized (mClips) {
            mClips.sort((a, b) -> Long.compare(a.getPosition(), b.getPosition()));
        }
    }
}
