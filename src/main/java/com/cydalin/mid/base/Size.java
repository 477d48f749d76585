/*
 * Mutable integer width and height with value equality, a hash of width*31+height and a toString
 * like 1920x1080. Because set changes a Size in place, a Size used as a map key must not be
 * changed.
 */
package com.cydalin.mid.base;

public class Size {
    public int mWidth;
    public int mHeight;

    public Size() {
    }

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void set(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).mWidth == mWidth && ((Size) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
