/*
 * Holds a mutable frame range with getters, setters, value equality and a [start, end] string
 * form; the copy constructor gives an independent range.
 */
package com.cydalin.mid.base;

/**
 * A range of frames; both ends are inclusive, so 0..89 holds 90 frames.
 */
public class TimeRange {
    public long mStart;
    public long mEnd;

    public TimeRange(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public TimeRange(TimeRange src) {
        this(src.mStart, src.mEnd);
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    /**
     * Ends are inclusive: 10..19 gives 19-10+1 = 10 frames, and an end one below the start gives
     * 0.
     */
    public long length() {
        return mEnd - mStart + 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeRange && ((TimeRange) o).mStart == mStart && ((TimeRange) o).mEnd == mEnd;
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the long, and equal ranges still hash alike.
        return (int) (mStart * 31 + mEnd);
    }

    @Override
    public String toString() {
        return "[" + mStart + ", " + mEnd + "]";
    }
}
