package com.evtefen.starlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evtefen.starlight.exception.StarlightException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParserTest {

    @BeforeClass
    public static void engine() {
        Evaluator.createEngine(false);
    }

    private static String tree(String text) {
        return ExpressionParser.parse(text).toString();
    }

    private static String value(String text) {
        return Evaluator.evaluate(text, null);
    }

    /** The text must be refused with a message starting so. */
    private static void refused(String text, String message) {
        try {
            ExpressionParser.parse(text);
            fail(text + " was accepted");
        } catch (StarlightException e) {
            assertEquals(text, message, e.getMessage());
        }
    }

    @Test
    public void implicitMultiplication() {
        assertEquals("*(INT(2);VAR(x))", tree("2x"));
        assertEquals("*(+(INT(1);INT(2));INT(3))", tree("(1+2)(3)"));
        assertEquals("*(INT(2);sin(VAR(x)))", tree("2sin x"));
        assertEquals("*(sin(INT(2));VAR(x))", tree("sin2x"));
        assertEquals("*(VAR(x);VAR(y))", tree("xy"));
    }

    @Test
    public void negationPowersAndFactorials() {
        assertEquals("-4", value("-2^2"));
        assertEquals("-15", value("3*-5"));
        assertEquals("!!(INT(5))", tree("5!!"));
        assertEquals("15", value("5!!"));
        assertEquals("720", value("(3!)!"));
        assertEquals("1.48919225", value("(-0.4)!"));
        refused("3!!!", "Too many consecutive factorials, use parentheses if necessary (e.g. (4!)!)");
        refused("!3", "Syntax error.");
    }

    @Test
    public void bracketsAndLists() {
        assertEquals("3", value("(1+2"));
        assertEquals("0.5", value("sin(30"));
        refused("1+2)", "Can not match parantheses!");
        refused(")2(", "Can not match parantheses!");
        refused("1,2", "Syntax error.");
        refused("(1,2)+3", "Syntax error.");
        refused("gcd(4)", "The following function has a bad number of arguments: GCD");
        refused("sin(1,2)", "The following function has a bad number of arguments: SIN");
        refused("sin", "The following function has a bad argument list: SIN");
        refused("2+*3", "Error near a multiplication");
    }

    @Test
    public void numbers() {
        assertEquals("1 500", value("1.5E3"));
        assertEquals("0.0015", value("1.5E-3"));
        assertEquals("0.5", value(".5"));
        assertEquals("1.23456789E20", value("123456789012345678901"));
        refused("1.2.3", "Error in a number");
        refused("E5", "Error in a number");
        refused("2#", "Character error: #");
        assertEquals("0", value(""));
        assertEquals("4", value("+4-"));
    }

    @Test
    public void namesAndAliases() {
        assertEquals("42", Evaluator.evaluate("ans+1", "41"));
        assertEquals("42", Evaluator.evaluate("ans", "y=42"));
        assertEquals("2.71828183", value("e"));
        assertEquals("6.67E-11", value("g"));
        assertEquals("1", value("tg(45)"));
        assertEquals("2", value("intg(2.5)"));
        assertEquals("*(sinh(VAR(x));VAR(y))", tree("sinhxy"));
        assertEquals("*(VAR(x);arcsin(VAR(y)))", tree("xarcsiny"));
    }
}
