/*
 * Holds the outline settings of a text clip as public fields set by the constructor; TextClip
 * copies a border by passing all five fields to a new instance.
 */
package com.cydalin.mid.text;

public class TextBorder {
    public boolean mEnable;
    public int mSize;
    public int mColor;
    public int mAlpha;
    public int mBlurRadius;

    public TextBorder(boolean enable, int size, int color, int alpha, int blurRadius) {
        mEnable = enable;
        mSize = size;
        mColor = color;
        mAlpha = alpha;
        mBlurRadius = blurRadius;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public int getColor() {
        return mColor;
    }

    public int getBlurRadius() {
        return mBlurRadius;
    }
}
