/*
 * Holds a horizontal row of elements in group 1, with the editor's cursor slots between them.
 * layout sets the group position and keeps one y offset per cursor slot. drawGroup and selectAt
 * read those offsets together with the horizontal offsets from Compound. selectAt first gives each
 * nested Compound a chance to take a tap; otherwise it places the cursor at the nearest slot in
 * this row.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack2 is the editor's row of elements: one group, every cursor slot on its baseline.
 */
public class Stack2 extends Compound {
    /**
     * Holds one entry per cursor slot, numerator.size() + 1 in all. layout rebuilds the list, and
     * drawGroup and selectAt read it.
     */
    ArrayList<Float> yOffsets = new ArrayList<>();

    Stack2(Paint paint, SmartEditText editor) {
        super("regular", paint, editor);
        // Both constructors leave the editor cursor at the end of group 1.
        enterDenominator();
    }

    Stack2(Paint paint, List<Element> head, List<Element> tail, SmartEditText editor) {
        super("regular", paint, head, tail, editor);
        enterDenominator();
    }

    public boolean isEmpty() {
        return numerator.isEmpty();
    }

    @Override
    protected void onPaintChanged() {
        numeratorPaint = getPaint();
        denominatorPaint = getPaint();
        super.onPaintChanged();
    }

    @Override
    protected String getLabel() {
        return getGroupText(1);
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
        editor.setCursor(this, 1, 0);
    }

    @Override
    protected void enterDenominator() {
        // Despite its name, this targets group 1, at the slot after the last child.
        editor.setCursor(this, 1, numerator.size());
    }

    @Override
    protected void layout() {
        numeratorPosition = new float[] {0, 0};
        layoutGroup(1);
        // One row: every cursor slot sits on the group's baseline.
        yOffsets.clear();
        // The loop uses <= so that the slot after the last child also gets an offset. Three
        // children give four entries.
        for (int i = 0; i <= numerator.size(); i++) {
            yOffsets.add(0f);
        }
    }

    @Override
    protected void layoutChildren() {
        matchBrackets(1);
    }

    @Override
    protected float getWidth() {
        return getGroupWidth(1);
    }

    @Override
    protected float getBaseline() {
        return getGroupAscent(1);
    }

    @Override
    protected float getDescent() {
        return getGroupDescent(1);
    }

    @Override
    protected void drawGroup(Canvas canvas, float ox, float oy, int group) {
        if (group == 1) {
            for (int i = 0; i < numerator.size(); i++) {
                numerator.get(i).draw(canvas, ox + numeratorOffsets.get(i), oy + yOffsets.get(i));
            }
            // The cursor is drawn only when the editor's cursor lies in this row. The cursor index
            // selects its y offset, so it must be within 0..numerator.size().
            if (editor.isCursorIn(this, group)) {
                drawCursor(canvas, numerator, numeratorPaint, numeratorOffsets, ox, oy + yOffsets.get(editor.cursorIndex));
            }
        }
    }

    @Override
    void draw(Canvas canvas, float x, float y) {
        drawGroup(canvas, x, y, 1);
    }

    @Override
    protected boolean selectAt(float x, float y) {
        // Each nested Compound gets the tap in its own coordinates: the row position and the
        // child's offsets are subtracted. The first child that accepts ends the search.
        for (int i = 0; i < numerator.size(); i++) {
            if (numerator.get(i) instanceof Compound) {
                if (((Compound)(numerator.get(i))).selectAt(x - numeratorPosition[0] -
                                numeratorOffsets.get(i), y - numeratorPosition[1] - yOffsets.get(i))) {
                    return true;
                }
            }
        }
        // This is the chosen slot index, starting at slot 0.
        int group = 0;
        float dx = x - numeratorPosition[0];
        float dy = y - numeratorPosition[1];
        // vertical distance is weighted by its cube
        float minDistance = (dx - numeratorOffsets.get(0)) * (dx - numeratorOffsets.get(0)) +
                Math.abs((dy - yOffsets.get(0)) * (dy - yOffsets.get(0)) * (dy - yOffsets.get(0)));
        for (int i = 1; i < numeratorOffsets.size(); i++) {
            float d = (dx - numeratorOffsets.get(i)) * (dx - numeratorOffsets.get(i)) +
                    Math.abs((dy - yOffsets.get(i)) * (dy - yOffsets.get(i)) * (dy - yOffsets.get(i)));
            // Because the comparison is strict, a tie keeps the earlier slot.
            if (minDistance > d) {
                minDistance = d;
                group = i;
            }
        }
        editor.setCursor(this, 1, group);
        // Always returns true once it reaches here, because some slot is always chosen.
        return true;
    }
}
