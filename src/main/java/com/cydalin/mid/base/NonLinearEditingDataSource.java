package com.cydalin.mid.base;

import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.undo.ModifiedClipRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.MmkvPrefs;

/**
 * The edit: the canvas, the tracks (ordered by level) with their clips, and the transitions
 * between main-track clips. Times are frames.
 */
public class NonLinearEditingDataSource {
    public static final int MAIN_TRACK_LEVEL = 50;
    public static final int BLUR_TRACK_LEVEL = -9999;
    public static final int IMAGE_BG_TRACK_LEVEL = -9998;

    public final EditorCanvas mCanvas = new EditorCanvas();
    public final List<Track> mTracks = new ArrayList<>();
    public final List<ClipTransition> mTransitions = new ArrayList<>();
    public final List<OnClipDataSourceListener> mListeners = new CopyOnWriteArrayList<>();
    public final Set<Integer> mReservedLevels = new HashSet<>();
    public boolean mRemoveWatermarkProTrail;

    public NonLinearEditingDataSource() {
        mTracks.add(new Track(MAIN_TRACK_LEVEL, 0));
    }

    public EditorCanvas getCanvas() {
        return mCanvas;
    }

    public Track getMainTrack() {
        return getTrackByLevel(MAIN_TRACK_LEVEL);
    }

    public int getMainTrackLevel() {
        return MAIN_TRACK_LEVEL;
    }

    /** A new list of every clip, track by track. */
    public List<Clip> getClips() {
        List<Clip> clips = new ArrayList<>();
        for (Track track : mTracks) {
            synchronized (track.getClip()) {
                clips.addAll(track.getClip());
            }
        }
        return clips;
    }

    public Clip getClipBy(int mid) {
        for (Track track : mTracks) {
            Clip clip = track.getClipById(mid);
            if (clip != null) {
                return clip;
            }
        }
        return null;
    }

    /** The main-track clip playing at pos, or null past the end. */
    public Clip getClipForPositionOnMainTrack(float pos) {
        Track main = getMainTrack();
        synchronized (main.getClip()) {
            for (Clip clip : main.getClip()) {
                if (clip.getPosition() <= pos && pos < clip.getPosition() + clip.getTrimLength()) {
                    return clip;
                }
            }
        }
        return null;
    }

    public List<Track> getTracks() {
        return mTracks;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public Track getTrackByIndex(int index) {
        return index >= 0 && index < mTracks.size() ? mTracks.get(index) : null;
    }

    public Track getTrackByLevel(int level) {
        for (Track track : mTracks) {
            if (track.getLevel() == level) {
                return track;
            }
        }
        return null;
    }

    /** The highest level of the visible tracks. */
    public int getMaxLevel() {
        int max = MAIN_TRACK_LEVEL;
        for (Track track : mTracks) {
            if (!track.getIsGoneTrack()) {
                max = Math.max(max, track.getLevel());
            }
        }
        return max;
    }

    /** Adds an empty track of trackType above the others and returns its level. */
    public int createNewBottomTrack(int trackType) {
        int level = getMaxLevel() + 1;
        addTrack(new Track(level, trackType));
        mReservedLevels.add(level);
        return level;
    }

    public void addReservedEmptyTrackLevel(int level) {
        mReservedLevels.add(level);
    }

    /** The length of the edit in frames; the hidden system tracks do not count. */
    public int getTotalFrame() {
        long total = 0;
        for (Track track : mTracks) {
            if (!track.getIsGoneTrack()) {
                total = Math.max(total, track.getDuration());
            }
        }
        return (int) total;
    }

    /**
     * Puts the clip on the track at param's level (made if missing) at param's position. With mode
     * 1 the clips at or after that position move right by the clip's length.
     */
    public boolean addClip(Clip clip, ClipLayoutParam param) {
        if (clip == null || param == null) {
            return false;
        }
        Track track = getTrackByLevel(param.mLevel);
        clip.setLevel(param.mLevel);
        clip.setUiLevel(param.mLevel);
        if (track == null) {
            track = new Track(param.mLevel, ClipEditHelper.getTrackTypeByClip(clip));
            addTrack(track);
        }
        synchronized (track.getClip()) {
            if (param.mMode == 1) {
                for (Clip item : track.getClip()) {
                    if (item.getPosition() >= param.mPosition) {
                        item.setPosition(item.getPosition() + clip.getTrimLength());
                    }
                }
            }
            clip.setPosition(param.mPosition);
            track.getClip().add(clip);
        }
        track.sortClip();
        for (OnClipDataSourceListener listener : mListeners) {
            listener.onClipAdded(this, Collections.singletonList(clip));
        }
        return true;
    }

    /** Takes the clip off its track; with autoLayout an emptied track goes too, unless reserved or main. */
    public void removeClip(Clip clip, boolean autoLayout) {
        Track track = getTrackByLevel(clip.getLevel());
        if (track == null) {
            return;
        }
        synchronized (track.getClip()) {
            if (!track.getClip().remove(clip)) {
                return;
            }
        }
        if (autoLayout && track.getClipCount() == 0 && !track.getMainTrack()
                && !track.getIsGoneTrack() && !mReservedLevels.contains(track.getLevel())) {
            mTracks.remove(track);
        }
        for (OnClipDataSourceListener listener : mListeners) {
            listener.onClipRemoved(this, Collections.singletonList(clip.getMid()));
        }
    }

    /**
     * The level a new clip can go to: the main track for video and images, else the lowest track of
     * the clip's kind that is free over the clip's span, else a new level above all.
     */
    public int searchCanAddTrackLevel(Clip clip) {
        if (clip.getType() == 1 || clip.getType() == 7) {
            return MAIN_TRACK_LEVEL;
        }
        int trackType = ClipEditHelper.getTrackTypeByClip(clip);
        long start = clip.getPosition();
        long end = start + clip.getTrimLength();
        for (Track track : mTracks) {
            if (track.getMainTrack() || track.getIsGoneTrack() || track.getTrackType() != trackType) {
                continue;
            }
            boolean free = true;
            synchronized (track.getClip()) {
                for (Clip item : track.getClip()) {
                    if (item.getPosition() < end && start < item.getPosition() + item.getTrimLength()) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return track.getLevel();
            }
        }
        return getMaxLevel() + 1;
    }

    /**
     * With asInToOut the transition leaving the clip (the clip is its left side), else the one
     * entering it.
     */
    public ClipTransition getTransitionByClipId(int mid, boolean asInToOut) {
        for (ClipTransition transition : mTransitions) {
            if ((asInToOut ? transition.getLeftClipId() : transition.getRightClipId()) == mid) {
                return transition;
            }
        }
        return null;
    }

    public boolean removeTransitionsByClipId(int mid, boolean asInToOut) {
        boolean removed = false;
        for (ClipTransition transition : new ArrayList<>(mTransitions)) {
            if ((asInToOut ? transition.getLeftClipId() : transition.getRightClipId()) == mid) {
                removed |= mTransitions.remove(transition);
            }
        }
        return removed;
    }

    public void removeTransitionsById(int id) {
        for (ClipTransition transition : new ArrayList<>(mTransitions)) {
            if (transition.getMid() == id) {
                mTransitions.remove(transition);
            }
        }
    }

    public List<ClipTransition> getOriginalTransitions() {
        return mTransitions;
    }

    public int getTransitionCount() {
        return mTransitions.size();
    }

    public boolean isRemoveWatermarkProTrail() {
        return mRemoveWatermarkProTrail;
    }

    public void setRemoveWatermarkProTrail(boolean remove) {
        mRemoveWatermarkProTrail = remove;
    }

    public void addClipDataSourceListener(OnClipDataSourceListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeClipDataSourceListener(OnClipDataSourceListener listener) {
        mListeners.remove(listener);
    }

    /** Called after each sync to the engine and after undo and redo. */
    public void onDataSourceModified(NonLinearEditingDataSource dataSource, ModifiedClipRecord record, boolean shouldUpdateTimeline) {
        for (OnClipDataSourceListener listener : mListeners) {
            listener.onClipDataSourceChanged(dataSource, record);
        }
    }

    /**
     * Puts every clip on the track of its level (tracks are made as needed), orders each track by
     * position and drops emptied tracks that are not kept.
     */
    public void computerVirtualTracks() {
        for (Track track : new ArrayList<>(mTracks)) {
            for (Clip clip : new ArrayList<>(track.getClip())) {
                if (clip.getLevel() != track.getLevel()) {
                    track.getClip().remove(clip);
                    Track target = getTrackByLevel(clip.getLevel());
                    if (target == null) {
                        target = new Track(clip.getLevel(), ClipEditHelper.getTrackTypeByClip(clip));
                        addTrack(target);
                    }
                    target.getClip().add(clip);
                }
            }
        }
        for (Track track : new ArrayList<>(mTracks)) {
            track.sortClip();
            if (track.getClipCount() == 0 && !track.getMainTrack() && !track.getIsGoneTrack()
                    && !mReservedLevels.contains(track.getLevel())) {
                mTracks.remove(track);
            }
        }
        sortTracks();
    }

    /** Adds the blur background (hidden until a blur is chosen) unless it is there. */
    public void initBlurEffect(ClipFactory factory) {
        if (getTrackByLevel(BLUR_TRACK_LEVEL) != null) {
            return;
        }
        EffectClip blur = (EffectClip) factory.createClip(MmkvPrefs.getString("blur_effect_path", null), 3);
        EffectProp size = new EffectProp();
        size.mEffectLabel = "size";
        size.mEffectValue = String.valueOf(mCanvas.getBlur());
        blur.getProperties().add(size);
        Track track = new Track(BLUR_TRACK_LEVEL, 4);
        track.setShow(mCanvas.getBackgroundMode() == 1);
        addTrack(track);
        blur.setLevel(BLUR_TRACK_LEVEL);
        track.getClip().add(blur);
        updateBlurEffectLength();
    }

    /** Stretches the blur background over the main track. */
    public void updateBlurEffectLength() {
        Track track = getTrackByLevel(BLUR_TRACK_LEVEL);
        Clip blur = track == null ? null : track.get(0);
        if (blur != null) {
            blur.setPosition(0);
            blur.setTrimRange(new TimeRange(0, Math.max(0, getMainTrack().getDuration() - 1)));
        }
    }

    public void updateEffectTrackBlur(float blur) {
        Track track = getTrackByLevel(BLUR_TRACK_LEVEL);
        Clip clip = track == null ? null : track.get(0);
        if (clip instanceof EffectClip && ((EffectClip) clip).getBlurProp() != null) {
            ((EffectClip) clip).getBlurProp().mEffectValue = String.valueOf(blur);
        }
    }

    public void showBlurEffectTrack() {
        Track track = getTrackByLevel(BLUR_TRACK_LEVEL);
        if (track != null) {
            track.setShow(true);
        }
    }

    public void hideBlurEffectTrack() {
        Track track = getTrackByLevel(BLUR_TRACK_LEVEL);
        if (track != null) {
            track.setShow(false);
        }
    }

    /** Scales the background image so that it covers a canvas of this size. */
    public void refreshImageBgClipSize(Size size) {
        Track track = getTrackByLevel(IMAGE_BG_TRACK_LEVEL);
        if (track == null) {
            return;
        }
        for (Clip clip : track.getClip()) {
            Size video = clip instanceof MediaClip ? ((MediaClip) clip).getVideoSize() : null;
            if (video != null && video.mWidth > 0 && video.mHeight > 0) {
                double fit = Math.min(size.mWidth * 1.0 / video.mWidth, size.mHeight * 1.0 / video.mHeight);
                double cover = Math.max(size.mWidth * 1.0 / video.mWidth, size.mHeight * 1.0 / video.mHeight) / fit;
                clip.setTransformScale(new SizeF(cover, cover));
            }
        }
    }

    public void addTrack(Track track) {
        mTracks.add(track);
        sortTracks();
    }

    public void sortTracks() {
        Collections.sort(mTracks, (a, b) -> Integer.compare(a.getLevel(), b.getLevel()));
    }
}
