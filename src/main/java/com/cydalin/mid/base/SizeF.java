/*
 * Double-valued width and height with exact-comparison equality; toString prints both doubles, so
 * 1.5 by 2 gives 1.5x2.0.
 */
package com.cydalin.mid.base;

public class SizeF {
    public double mWidth;
    public double mHeight;

    public SizeF(double width, double height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizeF && ((SizeF) o).mWidth == mWidth && ((SizeF) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mWidth) * 31 + Double.hashCode(mHeight);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
