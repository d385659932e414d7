/*
 * Keeps one double as a running value: setInput loads it, each operation overwrites it with its
 * result, and getResult or toExpression reads it back, so operations only make sense after
 * setInput.
 */
package com.evtefen.starlight;

/**
 * Holds one double value and applies the engine's numeric helpers to it in place.
 */
public class Calculator {

    private double value;

    public void setInput(double value) {
        this.value = value;
    }

    public double getResult() {
        return value;
    }

    public void add(int addend) {
        value += addend;
    }

    /** Raises the value to the given power. */
    public void pow(int exponent) {
        value = Math.pow(value, exponent);
    }

    public void gamma() {
        value = MathUtils.gamma(value);
    }

    public void arsinh() {
        // Working on the absolute value and putting the sign back keeps the result odd, e.g. -2
        // gives -log(2 + √5) ≈ -1.4436.
        value = Math.signum(value) * Math.log(Math.abs(value) + Math.sqrt(value * value + 1));
    }

    public void arcosh() {
        value = Math.log(value + Math.sqrt(value * value - 1));
    }

    public void artanh() {
        value = 0.5 * Math.log((1 + value) / (1 - value));
    }

    /**
     * Rounds the value to the given number of binary digits after the point, so that noise such
     * as sin(180°) = 1.2E-16 becomes 0 at 45 digits. Values from 2^52 up have no fraction digits
     * and stay as they are, as do infinities and NaN.
     */
    public void setPrecision(int binaryDigits) {
        if (Math.abs(value) < 0x1p52) {
            value = Math.scalb(Math.rint(Math.scalb(value, binaryDigits)), -binaryDigits);
        }
    }

    /** An INT node for a whole value within long range, otherwise a REAL. */
    public Expression toExpression() {
        // Whole values below 2^63 in size cast to long exactly, e.g. 3.0 becomes INT 3 while 2.5
        // stays REAL.
        if (value == Math.rint(value) && Math.abs(value) < 0x1p63) {
            return Expression.ofInt((long) value);
        }
        return Expression.ofDouble(value);
    }
}
