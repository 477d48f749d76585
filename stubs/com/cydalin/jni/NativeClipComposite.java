package com.cydalin.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a timeline of the native editing engine (libNLE5x): the clips placed on it and the
 * canvas size. new NativeClipComposite(handle) works on the registered timeline of that handle.
 */
public class NativeClipComposite extends NativeClip {
    final List<NativeClip> mClips = new CopyOnWriteArrayList<>();
    int mWidth;
    int mHeight;

    public NativeClipComposite(int width, int height) {
        super();
        mWidth = width;
        mHeight = height;
    }

    public NativeClipComposite(long ref) {
        super(ref);
    }

    NativeClipComposite timeline() {
        NativeClip clip = self();
        return clip instanceof NativeClipComposite ? (NativeClipComposite) clip : this;
    }

    public void addClip(NativeClip clip) {
        timeline().mClips.add(clip);
    }

    public void removeClip(NativeClip clip) {
        timeline().mClips.remove(clip == null ? null : clip.self());
    }

    /** Removes every clip except keep (which may be null). */
    public void removeAllClip(NativeClip keep) {
        NativeClipComposite timeline = timeline();
        for (NativeClip clip : timeline.mClips) {
            if (keep == null || clip != keep.self()) {
                timeline.mClips.remove(clip);
            }
        }
    }

    /** Drops what an export attached: the clips that are not on the edit (no source). */
    public void resetBaseInfo() {
        NativeClipComposite timeline = timeline();
        for (NativeClip clip : timeline.mClips) {
            if (clip.mPath == null && clip.mText == null) {
                timeline.mClips.remove(clip);
            }
        }
    }

    /** The engine redraws from the clip list on each frame, so there is nothing to rebuild. */
    public void update() {
    }

    /** A new timeline holding the same clips; returns its handle. */
    public long cloneTimeline() {
        NativeClipComposite timeline = timeline();
        NativeClipComposite clone = new NativeClipComposite(timeline.mWidth, timeline.mHeight);
        clone.mClips.addAll(timeline.mClips);
        return clone.mRef;
    }

    /** The end of the last clip, in frames. */
    public long getDuration() {
        long duration = 0;
        for (NativeClip clip : timeline().mClips) {
            duration = Math.max(duration, clip.mPosition + clip.mLength);
        }
        return duration;
    }

    public List<NativeClip> getClips() {
        return timeline().mClips;
    }
}
