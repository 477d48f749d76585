/*
 * Base state of each timeline item: identity (mid, type), placement (level, UI level, frame
 * position), trim and content ranges, transform, key frames, animation and the engine handle.
 * Subclasses add their own fields, copy them in InitClip, and implement copy and release. The copy
 * constructor deep-copies the ranges, key frames, transform and frame rate and shares the strings,
 * so editing a copy does not disturb its source. compareTo gives a total order by position, level
 * and mid.
 */
package com.cydalin.mid.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip on the timeline. Times are frames: position is where the clip starts on its track, the
 * trim range the part of the source that plays and the content range the whole source, both
 * inclusive. The mid identifies the clip; copies made with the copy constructors keep it.
 */
public abstract class Clip<T extends Clip> implements Comparable<Clip> {
    /** 1 video, 2 sticker, 3 effect, 4 audio, 5 text, 6 filter, 7 image, 9 picture in picture, 11 file, 12 text template, 13 media effect, 14 animated text, 15 background effect. */
    public int type;
    /**
     * Identity used by lookups and transitions. The copy constructors keep it, which is why
     * ClipFactory.copyClip assigns a fresh one.
     */
    public int mMid;
    /**
     * The level constructors set mLevel and mUiLevel to the same value; setUiLevel can later move
     * the UI level on its own.
     */
    public int mLevel;
    public int mUiLevel;
    /**
     * First timeline frame of the clip; compareTo sorts on it first.
     */
    public long mPosition;
    public TimeRange mTrimRange = new TimeRange(0, 0);
    public TimeRange mContentRange = new TimeRange(0, 0);
    public String mPath;
    public String mDes;
    public String mCoverImageUri;
    /** Handle of the clip in the engine, set on each sync. */
    public long mNativeRef;
    /**
     * The copy constructor deep-copies this list, so key frame edits on a copy stay on the copy.
     */
    public List<KeyFrameInfo> mKeyFrameInfoList = new ArrayList<>();
    public String mAnimation;
    public double mAnimationTime;
    /**
     * Defaults: centre 0.5, 0.5 and scale 1, 1.
     */
    public PointF mTransformCenter = new PointF(0.5, 0.5);
    public SizeF mTransformScale = new SizeF(1, 1);
    public double mTransformAngle;
    public String mProTrailData;
    public String mBuryPoint;
    /**
     * 30/1 by default; each copy gets its own Rational.
     */
    public Rational mFrameRate = new Rational(30, 1);

    /**
     * A fresh clip sits at position 0 with 0, 0 trim and content ranges.
     */
    public Clip(int level) {
        mLevel = level;
        mUiLevel = level;
    }

    public Clip(int level, String path) {
        this(level);
        mPath = path;
    }

    /**
     * Copies src, then overrides both levels, as when a duplicate goes on another track.
     */
    public Clip(int level, T src) {
        this(src);
        mLevel = level;
        mUiLevel = level;
    }

    public Clip(T src) {
        // The raw-typed view lets src's fields be read as Clip's. mNativeRef is copied as well, so
        // a copy holds the source's engine handle until a sync sets it again.
        Clip<?> s = src;
        type = s.type;
        mMid = s.mMid;
        mLevel = s.mLevel;
        mUiLevel = s.mUiLevel;
        mPosition = s.mPosition;
        // New TimeRange objects, so trimming the copy leaves src unchanged.
        mTrimRange = new TimeRange(s.mTrimRange);
        mContentRange = new TimeRange(s.mContentRange);
        mPath = s.mPath;
        mDes = s.mDes;
        mCoverImageUri = s.mCoverImageUri;
        mNativeRef = s.mNativeRef;
        for (KeyFrameInfo info : s.mKeyFrameInfoList) {
            mKeyFrameInfoList.add(new KeyFrameInfo(info));
        }
        mAnimation = s.mAnimation;
        mAnimationTime = s.mAnimationTime;
        mTransformCenter = new PointF(s.mTransformCenter.x, s.mTransformCenter.y);
        mTransformScale = new SizeF(s.mTransformScale.mWidth, s.mTransformScale.mHeight);
        mTransformAngle = s.mTransformAngle;
        mProTrailData = s.mProTrailData;
        mBuryPoint = s.mBuryPoint;
        mFrameRate = new Rational(s.mFrameRate.num, s.mFrameRate.den);
    }

    /** Copies the fields of the subclass from src. */
    public abstract void InitClip(T src);

    public abstract void release();

    /** A copy with the same mid. */
    public abstract T copy();

    public int getMid() {
        return mMid;
    }

    public void setMid(int mid) {
        mMid = mid;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getUiLevel() {
        return mUiLevel;
    }

    public void setUiLevel(int uiLevel) {
        mUiLevel = uiLevel;
    }

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    public TimeRange getTrimRange() {
        return mTrimRange;
    }

    public void setTrimRange(TimeRange range) {
        mTrimRange = range;
    }

    public TimeRange getContentRange() {
        return mContentRange;
    }

    public void setContentRange(TimeRange range) {
        mContentRange = range;
    }

    /** Frames the clip lasts on the timeline. */
    public long getTrimLength() {
        return mTrimRange.length();
    }

    public long getContentLength() {
        return mContentRange.length();
    }

    /** Frames of the source. */
    public long getLength() {
        return getContentLength();
    }

    /**
     * getStart and getEnd read the trim range, which holds source frames, not timeline positions.
     */
    public long getStart() {
        return mTrimRange.mStart;
    }

    public long getEnd() {
        return mTrimRange.mEnd;
    }

    /** A clip with no source length of its own (text, stickers, effects) can be trimmed to any length. */
    public boolean isInfiniteLength() {
        return true;
    }

    /**
     * Types 3, 4 and 6 (effect, audio, filter) get no edit box, and neither does any type outside
     * this list.
     */
    public boolean isSupportEditBox() {
        switch (type) {
            case 1:
            case 2:
            case 5:
            case 7:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Key frames are allowed exactly where the edit box is.
     */
    public boolean isKeyFrameAddable() {
        return isSupportEditBox();
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public String getCoverImageUri() {
        return mCoverImageUri;
    }

    public void setCoverImageUri(String uri) {
        mCoverImageUri = uri;
    }

    public Rational getFrameRate() {
        return mFrameRate;
    }

    public long getNativeRef() {
        return mNativeRef;
    }

    public void setNativeRef(long ref) {
        mNativeRef = ref;
    }

    public List<KeyFrameInfo> getKeyFrameInfoList() {
        return mKeyFrameInfoList;
    }

    public String getAnimation() {
        return mAnimation;
    }

    public void setAnimation(String animation) {
        mAnimation = animation;
    }

    /**
     * Resets the time as well, so no stale time stays behind for a later animation.
     */
    public void clearAnimation() {
        mAnimation = null;
        mAnimationTime = 0;
    }

    public void setAnimationTime(double time) {
        mAnimationTime = time;
    }

    public PointF getTransformCenter() {
        return mTransformCenter;
    }

    public void setTransformCenter(PointF center) {
        mTransformCenter = center;
    }

    public SizeF getTransformScale() {
        return mTransformScale;
    }

    public void setTransformScale(SizeF scale) {
        mTransformScale = scale;
    }

    public double getTransformAngle() {
        return mTransformAngle;
    }

    public void setTransformAngle(double angle) {
        mTransformAngle = angle;
    }

    public String getProTrailData() {
        return mProTrailData;
    }

    public void setProTrailData(String data) {
        mProTrailData = data;
    }

    public String getBuryPoint() {
        return mBuryPoint;
    }

    public void setBuryPoint(String buryPoint) {
        mBuryPoint = buryPoint;
    }

    /** Orders by position, then level, then mid. */
    @Override
    public int compareTo(Clip o) {
        // Explicit comparisons avoid the overflow that subtracting longs could cause. Positions 10
        // and 10 fall through to level, and levels 50 and 51 then give -1.
        if (mPosition != o.mPosition) return mPosition < o.mPosition ? -1 : 1;
        if (mLevel != o.mLevel) return mLevel < o.mLevel ? -1 : 1;
        // Mid breaks the last tie, so two clips compare equal only when position, level and mid
        // all match.
        return Integer.compare(mMid, o.mMid);
    }

    @Override
    public String toString() {
        // Shows only mid, type, level, position and trim, for logging.
        return getClass().getSimpleName() + "{mid=" + mMid + ", type=" + type + ", level=" + mLevel
                + ", pos=" + mPosition + ", trim=" + mTrimRange + "}";
    }
}
