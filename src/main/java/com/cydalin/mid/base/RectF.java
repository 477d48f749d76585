/*
 * Holds a mutable crop rectangle plus the aspect format it was picked with, and can travel in an
 * Android Parcel. writeToParcel and CREATOR must keep the same field order: four doubles, then the
 * two format ints. Equality compares all six fields exactly.
 */
package com.cydalin.mid.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A crop rectangle in fractions of the source (0..1), with the aspect format (formatX:formatY)
 * it was chosen with.
 */
public class RectF implements Parcelable {
    public double x;
    public double y;
    public double width;
    public double height;
    public int formatX;
    public int formatY;

    public RectF() {
    }

    public RectF(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the format as well, so the copy equals the source.
     */
    public RectF(RectF src) {
        this(src.x, src.y, src.width, src.height);
        formatX = src.formatX;
        formatY = src.formatY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RectF)) return false;
        RectF r = (RectF) o;
        return r.x == x && r.y == y && r.width == width && r.height == height && r.formatX == formatX && r.formatY == formatY;
    }

    @Override
    public int hashCode() {
        // Multiplication binds tighter than XOR, so this is x ^ (y*7) ^ (width*31) ^ (height*131).
        // The format is left out, so rects that differ only in format share a hash but still
        // compare unequal.
        return Double.hashCode(x) ^ Double.hashCode(y) * 7 ^ Double.hashCode(width) * 31 ^ Double.hashCode(height) * 131;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeInt(formatX);
        dest.writeInt(formatY);
    }

    public static final Creator<RectF> CREATOR = new Creator<RectF>() {
        @Override
        public RectF createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads land in x, y, width,
            // height, matching the write order.
            RectF rect = new RectF(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
            rect.formatX = in.readInt();
            rect.formatY = in.readInt();
            return rect;
        }

        @Override
        public RectF[] newArray(int size) {
            return new RectF[size];
        }
    };
}
