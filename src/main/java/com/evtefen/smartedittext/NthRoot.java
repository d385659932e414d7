/*
 * Lays out and draws an nth root. Group 1 holds the index, drawn in the derived "^" paint, and
 * group 2 holds the radicand, drawn in the "∛" paint. layout fixes both group positions,
 * getBaseline and getWidth use the same measurements, and draw places the groups at those
 * positions with the stroked radical sign between them. Cursor movement goes through the editor's
 * shared cursorGroup and cursorIndex, and moving past a group edge is handed to exitNumerator or
 * exitDenominator.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Nth root element.
 */
public class NthRoot extends Compound {
    private Paint strokePaint;

    NthRoot(Paint paint, SmartEditText editor) {
        super("\u221b", paint, editor);
    }

    NthRoot(Paint paint, List<Element> head, List<Element> tail, SmartEditText editor) {
        super("\u221b", paint, head, tail, editor);
    }

    @Override
    protected void onPaintChanged() {
        // The index and radicand paints are rebuilt here. The stroke paint's width is 7% of the
        // text size, so a size of 40 gives a 2.8 pixel stroke.
        numeratorPaint = SmartEditText.derivePaint(getPaint(), "^");
        denominatorPaint = SmartEditText.derivePaint(getPaint(), "\u221b");
        strokePaint = new Paint(getPaint());
        strokePaint.setStrokeWidth(strokePaint.getTextSize() * 0.07f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        super.onPaintChanged();
    }

    @Override
    protected String getLabel() {
        // If the group texts are "3" and "8", the label is "((3)∛(8))".
        return "((" + getGroupText(1) + ")" + "\u221b" + "(" + getGroupText(2) + "))";
    }

    @Override
    protected boolean canMove(int direction) {
        // direction 1 moves right, 3 moves left
        switch (direction) {
            case 1:
                // Moving right is always allowed inside the index, because at its end move calls
                // exitNumerator instead of stepping.
                return editor.cursorIndex < getGroupSize(editor.cursorGroup) || editor.cursorGroup == 1;
            case 3:
                // Moving left is always allowed inside the radicand, because at its start move
                // calls exitDenominator.
                return editor.cursorIndex > 0 || editor.cursorGroup == 2;
        }
        return false;
    }

    @Override
    protected void move(int direction) {
        if (direction == 1) {
            if (editor.cursorIndex < getGroupSize(editor.cursorGroup)) {
                ++editor.cursorIndex;
            } else {
                exitNumerator();
            }
        }

        if (direction == 3) {
            if (editor.cursorIndex > 0) {
                --editor.cursorIndex;
            } else {
                exitDenominator();
            }
        }
    }

    @Override
    protected void enterNumerator() {
        editor.setCursor(this, 1, 0);
    }

    @Override
    protected void enterDenominator() {
        editor.setCursor(this, 2, denominator.size());
    }

    @Override
    protected void layout() {
        layoutGroup(1);
        layoutGroup(2);
        float tail = 0.5f * getPaint().getTextSize();
        // A narrow index is centred in a slot of half size. For example, half size 15 and index
        // width 10 give an offset of 2.5.
        float offset = 0.5f * Math.max(0, getHalfSize() - getGroupWidth(1));
        float maxWidth = Math.max(getHalfSize(), getGroupWidth(1));
        float top = 0 - getGroupDescent(1);
        numeratorPosition = new float[] {0 + offset, top};
        // With text size 40 (tail 20) and maxWidth 15, the radicand starts at 20 + 15 - 8 = 27.
        // This is the point where draw's overbar begins (rootX + d), plus centering for a narrow
        // radicand.
        denominatorPosition = new float[] {tail + (0 + maxWidth - 0.4f * tail) +
                0.5f * Math.max(0, getHalfSize() - getGroupWidth(2)), getGroupDescent(1) + top};
    }

    @Override
    protected void layoutChildren() {
        matchBrackets(1);
        matchBrackets(2);
    }

    @Override
    protected float getWidth() {
        float tail = getPaint().getTextSize() * 0.5f;
        // The 0.6 * tail term is the width of the radical sign between the index slot and the
        // radicand slot. It matches the tail - 0.4 * tail step used in layout.
        return Math.max(getGroupWidth(1), getHalfSize()) + tail * 0.6f + Math.max(getGroupWidth(2),
                getHalfSize()) + getSideGap();
    }

    @Override
    protected float getDescent() {
        return getGroupDescent(2);
    }

    @Override
    protected float getBaseline() {
        // The index's bottom sits on the baseline, so the taller of the index and the radicand
        // with its line and gap counts.
        return Math.max(getGroupHeight(1), getGroupAscent(2) + getLineWidth() + getGap());
    }

    @Override
    void draw(Canvas canvas, float x, float y) {
        drawGroup(canvas, x + numeratorPosition[0], y + numeratorPosition[1], 1);

        float maxWidth = Math.max(getHalfSize(), getGroupWidth(1));
        float lineY = y - getGroupAscent(2);

        // An empty index gets a short placeholder line of half size width instead.
        if (numerator.isEmpty()) {
            canvas.drawLine(x, lineY + getGroupDescent(1) * 0.8f, x + getHalfSize(),
                    lineY + getGroupDescent(1) * 0.8f, getPaint());
        }
        // This equals y again, so the sign's start point lies on the baseline.
        float rootY = lineY + getGroupAscent(2);

        Path path = new Path();
        float d = getPaint().getTextSize() * 0.5f;

        // The sign starts 0.4 d to the left of the end of the index slot. It drops 0.6 d to the
        // radicand's descent, rises at d to just above the radicand's ascent plus gap, then runs
        // across as the overbar.
        float rootX = x + maxWidth - 0.4f * d;
        path.moveTo(rootX, rootY);
        path.lineTo(rootX + 0.6f * d, rootY + getGroupDescent(2));
        path.lineTo(rootX + d, rootY - getGroupAscent(2) - getGap());
        path.lineTo(rootX + d + Math.max(getHalfSize(), getGroupWidth(2)), rootY - (getGroupAscent(2) + getGap()));
        canvas.drawPath(path, strokePaint);

        drawGroup(canvas, x + denominatorPosition[0], y + denominatorPosition[1], 2);
    }
}
