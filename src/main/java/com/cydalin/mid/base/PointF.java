/*
 * Holds a mutable point as two public doubles, with equality on exact double comparison and a hash
 * that mixes both coordinates.
 */
package com.cydalin.mid.base;

/**
 * A point in canvas fractions: 0.5, 0.5 is the centre.
 */
public class PointF {
    public double x;
    public double y;

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PointF && ((PointF) o).x == x && ((PointF) o).y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }
}
