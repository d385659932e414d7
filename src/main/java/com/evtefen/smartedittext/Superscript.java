/*
 * Lays out and draws an exponent. Group 2 holds the exponent, drawn in the derived "^" paint, and
 * group 1 uses the element's own paint. layout asks the editor for this element's parent and its
 * previous sibling, and raises the exponent by three quarters of the height it has to clear.
 * getBaseline, getWidth and draw then use that position. Fractions placed in the exponent get
 * their own smaller paint, both when they are inserted and when the paint changes.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Superscript element for exponentiation.
 */
public class Superscript extends Compound {
    Superscript(Paint paint, SmartEditText editor) {
        super("^", paint, editor);
    }

    @Override
    protected void onPaintChanged() {
        numeratorPaint = getPaint();
        denominatorPaint = SmartEditText.derivePaint(getPaint(), "^");
        super.onPaintChanged();
    }

    @Override
    protected void setPaint(Paint paint) {
        super.setPaint(paint);
        // This loop is skipped while denominator is still null.
        if (denominator != null) {
            for (int i = 0; i < denominator.size(); i++) {
                // Only Fraction children are resized: they get the "^" paint with its size divided
                // by EXPONENT_SCALE and multiplied by 0.6.
                if (denominator.get(i) instanceof Fraction) {
                    Paint scriptPaint = SmartEditText.derivePaint(paint, "^");
                    scriptPaint.setTextSize(scriptPaint.getTextSize() / SmartEditText.EXPONENT_SCALE * 0.6f);
                    ((Fraction)(denominator.get(i))).setPaint(scriptPaint);
                }
            }
        }
    }

    @Override
    protected void insertElement(int group, int cursor, Element element) {
        // The scaling applied here is the same one setPaint applies, so a Fraction gets the same
        // size whether it was inserted or its paint was replaced later.
        if (element instanceof Fraction) {
            Paint scriptPaint = SmartEditText.derivePaint(getPaint(), "^");
            scriptPaint.setTextSize(scriptPaint.getTextSize() / SmartEditText.EXPONENT_SCALE * 0.6f);
            ((Fraction)(element)).setPaint(scriptPaint);
        }
        super.insertElement(group, cursor, element);
    }

    @Override
    protected String getLabel() {
        return "^(" + getGroupText(2) + ")";
    }

    @Override
    protected boolean canMove(int direction) {
        // direction 1 moves right, 3 moves left
        switch (direction) {
            case 1:
                return editor.cursorIndex < getGroupSize(editor.cursorGroup);
            case 3:
                return editor.cursorIndex > 0;
        }
        return false;
    }

    @Override
    protected void move(int direction) {
        if (direction == 1 && editor.cursorIndex < getGroupSize(editor.cursorGroup)) {
            ++editor.cursorIndex;
        }

        if (direction == 3 && editor.cursorIndex > 0) {
            --editor.cursorIndex;
        }
    }

    @Override
    protected void enterNumerator() {
        // Both enter methods target group 2, at its start here and at its end in enterDenominator.
        editor.setCursor(this, 2, 0);
    }

    @Override
    protected void enterDenominator() {
        editor.setCursor(this, 2, denominator.size());
    }

    @Override
    protected void layout() {
        layoutGroup(2);
        // This needs the element to already sit inside a parent known to editor.parentOf, so
        // layout must come after insertion.
        Compound parent = editor.parentOf(this);
        int parentGroup = parent.groupOf(this);
        int index = parent.indexOf(this);
        float baseline;
        // The first child in its group, or an exponent following another Superscript, is
        // positioned by group 1's ascent alone.
        if (index == 0) {
            baseline = -getGroupAscent(1);
        } else {
            Element prev = parent.getChild(parentGroup, index - 1);
            if (prev instanceof Superscript) {
                baseline = -getGroupAscent(1);
            } else if (prev instanceof Compound) {
                // After a Compound or a bracket, the exponent must clear the taller of group 1's
                // ascent and that neighbour's own baseline.
                baseline = -Math.max(getGroupAscent(1), ((Compound) prev).getBaseline());
            } else if (prev instanceof OpenParen) {
                baseline = -Math.max(getGroupAscent(1), ((OpenParen) prev).getBaseline());
            } else if (prev instanceof ParenClose) {
                baseline = -Math.max(getGroupAscent(1), ((ParenClose) prev).getBaseline());
            } else {
                // After a plain token, the parent's paint for this group gives the height to
                // clear.
                Paint prevPaint = null;
                if (parentGroup == 1) {
                    prevPaint = parent.numeratorPaint;
                }
                if (parentGroup == 2) {
                    prevPaint = parent.denominatorPaint;
                }
                baseline = -Math.max(getGroupAscent(1), SmartEditText.baseline(prevPaint));
            }
        }
        // A negative baseline moves the exponent up. If the height to clear is 20, the exponent
        // sits 15 above.
        float up = 0.75f * baseline;
        denominatorPosition = new float[] {(0f + 0.5f * Math.max(0f, getHalfSize() - getGroupWidth(2))), up};
    }

    @Override
    protected void layoutChildren() {
        matchBrackets(2);
    }

    @Override
    protected float getWidth() {
        float width = getGroupWidth(2);
        // An empty exponent reports half size plus side gap, leaving room for its placeholder line.
        if ((width > getHalfSize()) || denominator.isEmpty()) {
            return Math.max(width, getHalfSize()) + getSideGap();
        } else {
            return getHalfSize();
        }
    }

    @Override
    protected float getBaseline() {
        // With the exponent raised by 15 and an ascent of 8, the element reaches 23 above the
        // baseline.
        return -denominatorPosition[1] + getGroupAscent(2);
    }

    @Override
    protected float getDescent() {
        return getGroupDescent(1);
    }

    @Override
    void draw(Canvas canvas, float x, float y) {
        float denY = y + denominatorPosition[1];
        // An empty exponent is shown as a line of half size width at its descent.
        if (denominator.isEmpty()) {
            canvas.drawLine(x, denY + getGroupDescent(2), x + getHalfSize(),
                    denY + getGroupDescent(2), getPaint());
        }
        drawGroup(canvas, x + denominatorPosition[0], y + denominatorPosition[1], 2);
    }
}
