/*
 * Holds the shadow settings of a text clip, including an x and y offset, as public fields;
 * TextClip copies a shadow by passing all six fields to a new instance.
 */
package com.cydalin.mid.text;

public class TextShadow {
    public boolean mEnable;
    public int mColor;
    public int mAlpha;
    public int mOffsetX;
    public int mOffsetY;
    public int mBlurRadius;

    public TextShadow(boolean enable, int color, int alpha, int offsetX, int offsetY, int blurRadius) {
        mEnable = enable;
        mColor = color;
        mAlpha = alpha;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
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
