/*
 * Draws a single letter either upright or in an italic typeface. The italic form comes from a copy
 * of the given paint using the MathJax_Main-Italic face taken from TypefaceCache. The plain flag
 * picks which paint is stored, which paint is used for measuring, and whether drawing is shifted.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtefen.evtefen.ThemedActivity;
import com.evtefen.evtefen.TypefaceCache;

public class ItalicSymbol extends Element {
    private final boolean plain;

    ItalicSymbol(String text, Paint paint, boolean plain) {
        super(text, paint);
        this.plain = plain;
    }

    /**
     * Only one lowercase ASCII letter qualifies, with 'e' and 'g' left out. So "x" gives true,
     * while "e", "X" and "ab" give false.
     */
    static boolean isItalicLetter(String text) {
        if (text.length() == 1) {
            char ch = text.charAt(0);
            return 'a' <= ch && ch <= 'z' && ch != 'e' && ch != 'g';
        } else {
            return false;
        }
    }

    protected Paint makeItalicPaint(Paint paint) {
        Paint italicPaint = new Paint(paint);
        italicPaint.setTypeface(TypefaceCache.getTypeface(ThemedActivity.assets, "MathJax_Main-Italic.otf"));
        return italicPaint;
    }

    @Override
    protected float measureWidth(Paint paint) {
        return plain ? super.measureWidth(paint) : super.measureWidth(makeItalicPaint(paint));
    }

    @Override
    protected void setPaint(Paint paint) {
        if (plain) {
            super.setPaint(paint);
        } else {
            // Copies the paint and does not change the caller's paint, so other elements sharing
            // it stay upright.
            super.setPaint(makeItalicPaint(paint));
        }
    }

    @Override
    protected void draw(Canvas canvas, float x, float y) {
        if (plain) {
            super.draw(canvas, x, y);
        } else {
            // Italic glyphs are drawn 2 pixels further left than plain ones.
            super.draw(canvas, x - 2, y);
        }
    }
}
