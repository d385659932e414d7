/*
 * Lays out and draws a square root with a single active group, group 2, holding the radicand.
 * onPaintChanged builds the group paints and a stroke paint. layout positions the radicand after
 * the radical sign, and draw strokes the sign as one path before drawing the group. The cursor
 * never leaves group 2 here, since both enter methods target it and canMove stops at its edges.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Square root element.
 */
public class SquareRoot extends Compound {
    private Paint strokePaint;

    public SquareRoot(Paint paint, SmartEditText editor) {
        super("\u221a", paint, editor);
    }

    @Override
    protected void onPaintChanged() {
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
        // A radicand with text "x+1" gives "(√(x+1))".
        return "(√(" + getGroupText(2) + "))";
    }

    @Override
    protected boolean canMove(int direction) {
        // direction 1 moves right, 3 moves left
        switch (direction) {
            case 1:
                // At either edge of the radicand this returns false, and move then leaves the
                // cursor unchanged.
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
        // Entering from either side goes to group 2: at index 0 from this method, and at the end
        // from enterDenominator.
        editor.setCursor(this, 2, 0);
    }

    @Override
    protected void enterDenominator() {
        editor.setCursor(this, 2, denominator.size());
    }

    @Override
    protected void layout() {
        layoutGroup(2);
        // With text size 40 the radicand starts at 20, the same x where the overbar begins in
        // draw. A radicand narrower than half size is centred in that width.
        denominatorPosition = new float[] {0 + 0.5f * getPaint().getTextSize() +
                0.5f * Math.max(0, getHalfSize() - getGroupWidth(2)), 0};
    }

    @Override
    protected void layoutChildren() {
        matchBrackets(2);
    }

    @Override
    protected float getWidth() {
        float tail = getPaint().getTextSize() * 0.5f;
        return tail + Math.max(getGroupWidth(2), getHalfSize()) + getSideGap();
    }

    @Override
    protected float getDescent() {
        return getGroupDescent(2);
    }

    @Override
    protected float getBaseline() {
        // The height above the baseline covers the radicand's ascent, the overbar's line width and
        // the gap beneath the bar.
        return getGroupAscent(2) + getLineWidth() + getGap();
    }

    @Override
    protected void draw(Canvas canvas, float x, float y) {
        Path path = new Path();
        float d = getPaint().getTextSize() * 0.5f;

        // With d = 20, the path goes from the baseline at x down to the radicand's descent at x +
        // 12. It then rises to just above the radicand at x + 20 and runs along the bar, whose
        // length is at least half size.
        path.moveTo(x, y);
        path.lineTo(x + 0.6f * d, y + getGroupDescent(2));
        path.lineTo(x + d, y - (getGroupAscent(2) + getGap()));
        path.lineTo(x + d + Math.max(getHalfSize(), getGroupWidth(2)), y - (getGroupAscent(2) + getGap()));
        canvas.drawPath(path, strokePaint);

        drawGroup(canvas, x + denominatorPosition[0], y + denominatorPosition[1], 2);
    }
}
