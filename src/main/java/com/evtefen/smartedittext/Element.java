/*
 * Models one editable token of a formula as a string drawn with one Paint. Predicates classify the
 * token, measuring methods give its width and vertical extent, and hooks such as contains,
 * getChildren and onPaintChanged are meant for subclasses to override. draw puts the text baseline
 * half a text size below the given y, which matches getBaseline and getDescent.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A base definition of smart edit text elements
 */
public class Element {
    protected String text;
    private Paint paint;

    /**
     * The constructor's setPaint call runs while no paint is stored yet, so onPaintChanged does
     * not fire for the first paint; only later replacements fire it.
     */
    public Element(String text, Paint paint) {
        this.text = text;
        setPaint(paint);
    }

    protected String getText() {
        return text;
    }

    protected boolean isRegular() {
        return text.equals("regular") || text.equals("^") ||
                text.equals("\u221b") || text.equals("\u221a") || text.equals("/");
    }

    /**
     * "." and "E" count as number parts. Any other text must parse as an int, so "12" counts, but
     * "1.5", "-" or a value beyond the int range do not.
     */
    protected boolean isNumber() {
        if (getText().equals(".") || getText().equals("E")) {
            return true;
        }
        try {
            Integer.parseInt(getText());
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Any text containing "(" counts, so a function token such as "sin(" is also an open bracket.
     */
    protected boolean isOpenBracket() {
        return getText().contains("(");
    }

    protected boolean isCloseBracket() {
        return getText().equals(")");
    }

    protected boolean isOperator() {
        return getText().equals("+") || getText().equals("−") || getText().equals("*");
    }

    /**
     * For bracketed tokens this drops the last character, so "sin(" gives "sin"; it assumes the
     * "(" is that last character.
     */
    protected String getBaseText() {
        return text.contains("(") ? text.substring(0, text.length() - 1) : text;
    }

    protected String getLabel() {
        return text;
    }

    /**
     * Measures with the caller's paint, while getWidth uses this element's own paint.
     */
    protected float measureWidth(Paint paint) {
        return paint.measureText(getLabel());
    }

    protected boolean contains(Element element) {
        return false;
    }

    protected ArrayList<Element> getChildren() {
        return new ArrayList<>();
    }

    void draw(Canvas canvas, float offsetX, float offsetY) {
        canvas.drawText(text, offsetX, offsetY + getBaseline(), paint);
    }

    protected void onPaintChanged() {
    }

    protected Paint getPaint() {
        return paint;
    }

    protected void setPaint(Paint paint) {
        boolean updated = this.paint != null;
        this.paint = paint;
        if (updated) {
            onPaintChanged();
        }
    }

    protected float getWidth() {
        return paint.measureText(getLabel());
    }

    /**
     * With text size 40, the baseline is 20 and the descent is 20 plus the paint's descent, both
     * measured down from the y passed to draw.
     */
    protected float getDescent() {
        return paint.getTextSize() * 0.5f + paint.descent();
    }

    protected float getBaseline() {
        return paint.getTextSize() * 0.5f;
    }
}
