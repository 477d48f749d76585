/*
 * Plain value holder for one key frame, with a copy constructor that duplicates every field so
 * Clip can deep-copy its key frame list.
 */
package com.cydalin.mid.base;

/**
 * One key frame of a clip's transform: the source frame it sits on and the transform there.
 */
public class KeyFrameInfo {
    /**
     * A source frame, not a timeline position, so changing the clip's position does not change
     * which frame the key sits on.
     */
    public int mOriginalFrame;
    public double mX = 0.5;
    public double mY = 0.5;
    /**
     * Only one scale factor is stored; the defaults are centre 0.5, 0.5 and scale 1.
     */
    public double mScaleX = 1;
    public float mRotate;
    public boolean mHide;

    public KeyFrameInfo(int originalFrame) {
        mOriginalFrame = originalFrame;
    }

    public KeyFrameInfo(KeyFrameInfo src) {
        mOriginalFrame = src.mOriginalFrame;
        mX = src.mX;
        mY = src.mY;
        mScaleX = src.mScaleX;
        mRotate = src.mRotate;
        mHide = src.mHide;
    }

    public int getOriginalFrame() {
        return mOriginalFrame;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getScaleX() {
        return mScaleX;
    }

    public float getRotate() {
        return mRotate;
    }

    public boolean isHide() {
        return mHide;
    }
}
