package com.cydalin.jni;

import android.graphics.Paint;

import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a clip handle of the native editing engine (libNLE5x): an engine clip is a record
 * of where a source plays on the timeline, registered under its handle. new NativeClip(handle)
 * wraps a registered handle.
 */
public class NativeClip {
    static final Map<Long, NativeClip> CLIPS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_REF = new AtomicLong(1);

    final long mRef;
    public String mPath;
    public int mType;
    public long mPosition;
    public long mLength;
    public long mSourceStart;
    public boolean mImage;
    public String mText;
    public double mTextSize;

    public NativeClip(long ref) {
        mRef = ref;
    }

    NativeClip() {
        mRef = NEXT_REF.getAndIncrement();
        CLIPS.put(mRef, this);
    }

    NativeClip self() {
        NativeClip clip = CLIPS.get(mRef);
        return clip != null ? clip : this;
    }

    public long getNativeRef() {
        return mRef;
    }

    /** The frames the clip lasts (for a timeline, the whole timeline), from 0. */
    public TimeRange getContentRange() {
        NativeClip clip = self();
        long length = clip instanceof NativeClipComposite ? ((NativeClipComposite) clip).getDuration() : clip.mLength;
        return new TimeRange(0, Math.max(0, length - 1));
    }

    /** The size a text clip draws at: its widest line by its lines. */
    public SizeF getSize() {
        NativeClip clip = self();
        if (clip.mText == null) {
            return new SizeF(0, 0);
        }
        Paint paint = new Paint();
        paint.setTextSize((float) clip.mTextSize);
        String[] lines = clip.mText.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new SizeF(width, lines.length * paint.getFontSpacing());
    }
}
