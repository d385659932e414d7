package com.evtefen.starlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;

public class ArithmeticTest {

    private static final ExtendedBigDecimal INF = ExtendedBigDecimal.POSITIVE_INFINITY;
    private static final ExtendedBigDecimal MINF = ExtendedBigDecimal.NEGATIVE_INFINITY;
    private static final ExtendedBigDecimal NAN = ExtendedBigDecimal.NAN;

    private static ExtendedBigDecimal n(int value) {
        return new ExtendedBigDecimal(value);
    }

    private static void same(ExtendedBigDecimal expected, ExtendedBigDecimal actual) {
        assertEquals(expected.toString(), actual.toString());
    }

    @After
    public void decimalNotation() {
        Evaluator.setNotation("decimal");
        Evaluator.setGrouping(true);
    }

    @Test
    public void infinitiesAndNaNInTheBasicOperations() {
        assertTrue(new HashSet<>(Arrays.asList(n(3))).contains(n(3)));
        same(NAN, INF.add(MINF));
        same(INF, n(1).add(INF));
        same(MINF, n(1).subtract(INF));
        same(NAN, n(0).multiply(INF));
        same(MINF, n(-2).multiply(INF));
        same(INF, MINF.multiply(MINF));
        same(INF, n(1).divide(n(0)));
        same(MINF, n(-1).divide(n(0)));
        same(NAN, n(0).divide(n(0)));
        same(n(0), n(1).divide(INF));
        same(MINF, INF.divide(n(-2)));
        same(NAN, INF.divide(INF));
        assertEquals("0.33333333333333333333333333333333333", n(1).divide(n(3)).toString());
        same(NAN, NAN.add(n(1)));
    }

    @Test
    public void remainderAndPowers() {
        same(n(2), n(-7).remainder(n(3)));
        same(n(1), n(7).remainder(n(-3)));
        same(n(5), n(5).remainder(INF));
        same(NAN, INF.remainder(n(2)));
        same(NAN, n(5).remainder(n(0)));
        same(NAN, INF.pow(0));
        same(MINF, MINF.pow(3));
        same(INF, MINF.pow(2));
        same(n(0), INF.pow(-1));
        same(n(1024), n(2).pow(10));
    }

    @Test
    public void gcdAndCombinations() {
        assertEquals(6, n(12).gcd(n(-18)).toDouble(), 0);
        same(n(4), INF.gcd(n(-4)));
        same(NAN, n(0).gcd(n(0)));
        same(NAN, NAN.gcd(n(2)));
        assertEquals(10, n(5).binomial(n(2)).toDouble(), 0);
        assertEquals(0, n(2).binomial(n(5)).toDouble(), 0);
        same(n(0), n(-5).binomial(n(2)));
        same(ExtendedBigDecimal.ONE, INF.binomial(n(0)));
        same(INF, INF.binomial(n(2)));
        same(n(0), n(5).binomial(INF));
        assertEquals(20, n(5).permutation(n(2)).toDouble(), 0);
        same(INF, INF.permutation(n(3)));
        same(n(0), n(3).permutation(INF));
        same(NAN, NAN.permutation(n(1)));
    }

    @Test
    public void notations() {
        assertEquals("1 048 576", Evaluator.evaluate("2^20", null));
        assertEquals("0.00012346", Evaluator.evaluate("0.000123456", null));
        assertEquals("0.00001235", Evaluator.evaluate("0.0000123456", null));
        assertEquals("1.23456E-6", Evaluator.evaluate("0.00000123456", null));
        assertEquals("1.23456789E10", Evaluator.evaluate("12345678900", null));
        Evaluator.setGrouping(false);
        assertEquals("1048576", Evaluator.evaluate("2^20", null));
        Evaluator.setNotation("scientific");
        assertEquals("1.2345E4", Evaluator.evaluate("12345", null));
        Evaluator.setNotation("engineering");
        assertEquals("12.345E3", Evaluator.evaluate("12345", null));
        Evaluator.setNotation("unknown");
        assertEquals("12.345E3", Evaluator.evaluate("12345", null));
        assertEquals("∞", Evaluator.evaluate("1/0", null));
        assertEquals("NaN", Evaluator.evaluate("0/0", null));
    }
}
