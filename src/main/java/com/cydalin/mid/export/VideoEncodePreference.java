/*
 * Holds video export settings as public fields: decoder fourcc, enabled flag, frame rate as a
 * float, output width and height, and key frame interval. Every field except the fourcc has a
 * getter and a setter; the fourcc has only a setter. All fields start at Java defaults (null,
 * false, 0) until set.
 */
package com.cydalin.mid.export;

public class VideoEncodePreference {
    public String mDecoderFourcc;
    public boolean mEnabled;
    public float mFrameRate;
    public int mWidth;
    public int mHeight;
    /**
     * Stored and returned unchanged; nothing here checks its range or units.
     */
    public int mKeyFrameInteval;

    public void setDecoderFourcc(String fourcc) {
        mDecoderFourcc = fourcc;
    }

    public boolean ismEnabled() {
        return mEnabled;
    }

    public void setmEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getmFrameRate() {
        return mFrameRate;
    }

    public void setmFrameRate(float frameRate) {
        mFrameRate = frameRate;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int width) {
        mWidth = width;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int height) {
        mHeight = height;
    }

    public int getmKeyFrameInteval() {
        return mKeyFrameInteval;
    }

    public void setmKeyFrameInteval(int value) {
        mKeyFrameInteval = value;
    }
}
