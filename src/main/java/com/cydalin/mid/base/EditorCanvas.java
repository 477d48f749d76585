package com.cydalin.mid.base;

/**
 * The output canvas: its size in pixels and its background, mode 0 a solid colour, 1 a blur of
 * the video, 2 an image.
 */
public class EditorCanvas {
    public Size mSize = new Size();
    public float mBlur;
    public int mBackgroundColor;
    public int mBackgroundMode;

    public EditorCanvas() {
    }

    public EditorCanvas(EditorCanvas src) {
        mSize = new Size(src.mSize.mWidth, src.mSize.mHeight);
        mBlur = src.mBlur;
        mBackgroundColor = src.mBackgroundColor;
        mBackgroundMode = src.mBackgroundMode;
    }

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public float getBlur() {
        return mBlur;
    }

    public void setBlur(float blur) {
        mBlur = blur;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundMode() {
        return mBackgroundMode;
    }

    public void setBackgroundMode(int mode) {
        mBackgroundMode = mode;
    }
}
