/*
 * Stores a fraction as two public longs that reduce keeps in lowest terms with a positive
 * denominator; the two-argument constructor, add and multiply all call reduce. equals compares the
 * fields directly, so it matches equal values only while both sides are reduced, and hashCode
 * mixes the same two fields.
 */
package com.evtefen.starlight;

public class Fraction {

    public long numerator;
    public long denominator;

    public Fraction(long numerator) {
        this.numerator = numerator;
        this.denominator = 1;
    }

    public Fraction() {
        this.numerator = 0;
        this.denominator = 1;
    }

    /* this must (and can) be guaranteed to give a reduced fraction */
    public Fraction(long numerator, long denominator) {
        if(denominator == 0)
            throw new IllegalArgumentException();

        this.numerator = numerator;
        this.denominator = denominator;
        reduce();
    }

    private void reduce() {
        if(this.denominator < 0) {
            this.numerator = -this.numerator;
            this.denominator = -this.denominator;
        }

        // Euclid's algorithm on the absolute numerator and the denominator: 6/-4 first becomes
        // -6/4, the gcd is 2, and the result is -3/2. A zero numerator makes the gcd equal to the
        // denominator, so 0/5 becomes 0/1.
        long a = (this.numerator < 0) ? -this.numerator : this.numerator;
        long b = this.denominator;
        while(b != 0) {
            long t = b;
            b = a % b;
            a = t;
        }
        this.numerator /= a;
        this.denominator /= a;
    }

    @Override
    public String toString() {
        return (denominator == 1) ? Long.toString(numerator) :
                (Long.toString(numerator) + "/" + denominator);
    }

    /* no overflow check */
    public void add(final Fraction f) {
        numerator = (numerator*f.denominator + denominator*f.numerator);
        denominator = (denominator*f.denominator);
        reduce();
    }

    /* no overflow check */
    public void multiply(final Fraction f) {
        numerator *= f.numerator;
        denominator *= f.denominator;
        reduce();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Fraction fraction = (Fraction) o;

        if(denominator != fraction.denominator) {
            return false;
        }
        if(numerator != fraction.numerator) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * ((int)(denominator ^ (denominator >>> 32)))
                + ((int)(numerator ^ (numerator >>> 32)));
    }
}
