package com.cydalin.mid.media;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.effect.EffectClip;

/**
 * A clip backed by a media file: video, image, audio or sticker. Its speed num/den scales the
 * trimmed source frames to timeline frames: 120 frames at 2/1 last 60.
 */
public class MediaClip extends Clip<MediaClip> implements IMediaClip {
    public boolean mIsImage;
    public RectF mCropRect;
    public boolean mMirrorEnable;
    public boolean mFlipUpEnable;
    public Size mVideoSize;
    public Rational mSpeed = new Rational(1, 1);
    public EffectClip mFilter;
    public boolean mMute;
    /** Volume in dB, 0 = unchanged, -60 = silent. */
    public double mVolume;
    /** An audio clip separated from a video. */
    public boolean mSeparate;
    public String mOrgPath;
    /** The source is still growing (a recording), so its length is not known yet. */
    public boolean mClipLenUncertain;

    public MediaClip(int level, String path) {
        super(level, path);
    }

    public MediaClip(MediaClip src) {
        super(src);
        InitClip(src);
    }

    @Override
    public void InitClip(MediaClip src) {
        mIsImage = src.mIsImage;
        mCropRect = src.mCropRect == null ? null : new RectF(src.mCropRect);
        mMirrorEnable = src.mMirrorEnable;
        mFlipUpEnable = src.mFlipUpEnable;
        mVideoSize = src.mVideoSize == null ? null : new Size(src.mVideoSize.mWidth, src.mVideoSize.mHeight);
        mSpeed = new Rational(src.mSpeed.num, src.mSpeed.den);
        mFilter = src.mFilter == null ? null : src.mFilter.copy();
        mMute = src.mMute;
        mVolume = src.mVolume;
        mSeparate = src.mSeparate;
        mOrgPath = src.mOrgPath;
        mClipLenUncertain = src.mClipLenUncertain;
    }

    @Override
    public void release() {
    }

    @Override
    public MediaClip copy() {
        return new MediaClip(this);
    }

    /** The trimmed source frames divided by the speed, rounded. */
    @Override
    public long getTrimLength() {
        return (getTrimRange().length() * mSpeed.den * 2 + mSpeed.num) / (2L * mSpeed.num);
    }

    /** A still image has a single source frame and may last any length. */
    @Override
    public boolean isInfiniteLength() {
        return mIsImage && getContentLength() <= 1;
    }

    public boolean getIsImage() {
        return mIsImage;
    }

    public void setIsImage(boolean isImage) {
        mIsImage = isImage;
    }

    public RectF getCropRect() {
        return mCropRect;
    }

    public void setCropRect(RectF cropRect) {
        mCropRect = cropRect;
    }

    public boolean getMirrorEnable() {
        return mMirrorEnable;
    }

    public boolean getFlipUpEnable() {
        return mFlipUpEnable;
    }

    public Size getVideoSize() {
        return mVideoSize;
    }

    public void setVideoSize(Size size) {
        mVideoSize = size;
    }

    public Rational getSpeed() {
        return mSpeed;
    }

    public void setSpeed(Rational speed) {
        mSpeed = speed;
    }

    @Override
    public EffectClip getFilter() {
        return mFilter;
    }

    @Override
    public void setFilter(EffectClip filter) {
        mFilter = filter;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public double getVolume() {
        return mVolume;
    }

    public void setVolume(double volume) {
        mVolume = volume;
    }

    public boolean getSeparate() {
        return mSeparate;
    }

    public String getOrgPath() {
        return mOrgPath;
    }

    public void setOrgPath(String orgPath) {
        mOrgPath = orgPath;
    }

    public void setClipLenUncertain(boolean uncertain) {
        mClipLenUncertain = uncertain;
    }
}
