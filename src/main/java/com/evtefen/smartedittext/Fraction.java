/*
 * A fraction: the numerator sits centered above a horizontal bar and the denominator centered
 * below it. The box is half a text size wider than the wider group, with a side gap on each side.
 * layout computes both group positions from the group metrics, and draw and selectAt use them. The
 * cursor moves within a group by index and crosses between groups through exitNumerator and
 * exitDenominator.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class Fraction extends Compound {

	@Override
	protected void onPaintChanged() {
		// Both groups take the fraction's own paint, so their children keep its text size.
		numeratorPaint = getPaint();
		denominatorPaint = getPaint();
		super.onPaintChanged();
	}
	
	Fraction(Paint paint, SmartEditText editor) {
		super("/", paint, editor);
	}
	
	Fraction(Paint paint, List<Element> numerator, List<Element> denominator, SmartEditText editor) {
		super("/", paint, numerator, denominator, editor);
	}
	
	@Override
	protected String getLabel() {
		return "((" + getGroupText(1) + ")" 
				+ "/" 
				+ "(" + getGroupText(2) + "))";
	}
	
	@Override
	protected boolean canMove(int direction) {
		// Direction 1 advances and is blocked only at the end of the denominator, and 3 goes back
		// and is blocked only at the start of the numerator. Direction 2 is allowed only in the
		// numerator and 4 only in the denominator.
		int index = editor.cursorIndex, group = editor.cursorGroup;
		return (direction == 1 && (index < getGroupSize(group) || group == 1))
				|| (direction == 3 && (index > 0 || group == 2))
				|| (direction == 2 || direction == 4)
				&& (group == 1 && direction == 2 || group == 2 && direction == 4);
	}
	
	@Override
	protected void move(int direction) {
		// At the end of the numerator, direction 1 jumps to the start of the denominator. At the
		// start of the denominator, 3 jumps to the end of the numerator.
		if (direction == 1) {
			if (editor.cursorIndex < getGroupSize(editor.cursorGroup)) // if not at the end
				editor.cursorIndex++;
			else exitNumerator();
		}

		if (direction == 3) {
			if (editor.cursorIndex > 0) // if not at the begin
				editor.cursorIndex--;
			else exitDenominator();
		}

		if (direction == 4) {
			exitDenominator();
		}
		
		if (direction == 2) {
			exitNumerator();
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
		// The bar lies axisOffset below the baseline. At size 40 with stroke 2, a numerator with
		// descent 10 rises 10 + 4 + 1 = 15 above the bar, so its y is -15 + 10.28 = -4.72. Widths
		// 30 and 50 give a box of 70, so the numerator is centered at x 4 + 20 = 24.
		float x = getSideGap();
		float boxWidth = Math.max(getGroupWidth(1), getGroupWidth(2)) + getHalfSize();
		float numeratorRise = getGroupDescent(1) + getGap() + getLineWidth() * 0.5f, denominatorDrop = getGroupAscent(2) + getGap() + getLineWidth() * 0.5f;
		numeratorPosition = new float[] { x + (boxWidth - getGroupWidth(1)) * 0.5f, -numeratorRise + axisOffset() };
		denominatorPosition = new float[] { x + (boxWidth - getGroupWidth(2)) * 0.5f, denominatorDrop + axisOffset() };
	}
	
	private float axisOffset() {
		return getPaint().getTextSize() * 0.257f;
	}
	
	@Override
	protected void layoutChildren() {
		matchBrackets(1);
		matchBrackets(2);
	}

	@Override
	protected float getWidth() {
		return getSideGap() + Math.max(getGroupWidth(1), getGroupWidth(2)) + getHalfSize()
				+ getSideGap();
	}
	
	@Override
	protected float getBaseline() {
		return getGroupHeight(1) + getGap() + getLineWidth() * 0.5f - axisOffset();
	}
	
	@Override
	protected float getDescent() {
		return getGroupHeight(2) + (getLineWidth() * 0.5f + getGap()) + axisOffset();
	}
	
	@Override
	void draw(Canvas canvas, float x, float y) {
		drawGroup(canvas, x + numeratorPosition[0], y + numeratorPosition[1], 1);
		drawGroup(canvas, x + denominatorPosition[0], y + denominatorPosition[1], 2);
		x += getSideGap();
		y += axisOffset();
		float boxWidth = Math.max(getGroupWidth(1), getGroupWidth(2)) + getHalfSize();
		// The bar uses a copy of the paint, so setting stroke width 0 (a hairline on Android)
		// leaves the shared paint unchanged.
		Paint linePaint = new Paint(getPaint());
		
		linePaint.setStrokeWidth(0.0f);
		canvas.drawLine(x, y, x + boxWidth, y, linePaint);
	}

}
