package com.cydalin.mid.base;

/**
 * A fraction num/den, used for speeds (2/1 plays twice as fast) and frame rates (30/1).
 */
public class Rational {
    public int num;
    public int den;

    public Rational(int num, int den) {
        this.num = num;
        this.den = den;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rational && (long) ((Rational) o).num * den == (long) num * ((Rational) o).den;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(num * 1f / den);
    }

    @Override
    public String toString() {
        return num + "/" + den;
    }
}
