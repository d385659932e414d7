/*
 * A closing bracket glyph with no content text. matchBrackets sizes it through layout(ascent,
 * descent) with the same rules as OpenParen, and its width is the glyph measured with the scaled
 * paint.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ParenClose extends Element {

	private String symbol;
	private float ascent, descent;
	private float offset;
	private Paint scaledPaint;
	
	public ParenClose(String text, Paint paint) {
		super(text, paint);
		symbol = ")";
		offset = 0;
		// A copy of the element's paint, so resizing the glyph leaves the shared paint unchanged;
		// getWidth measures with it, so the width follows the last layout.
		scaledPaint = new Paint(getPaint());
	}

	@Override
	protected float getWidth() {
		return scaledPaint.measureText(symbol);
	}

	@Override
	protected float getBaseline() {
		return ascent;
	}

	@Override
	protected float getDescent() {
		return descent;
	}

	protected void layout(float ascent, float descent) {
		float totalSize = ascent + descent;
		if (descent + ascent <= getPaint().getTextSize() + getPaint().descent()) {
			offset = 0;
			scaledPaint.setTextSize(getPaint().getTextSize());
			// For a small span the passed values are replaced, so the bracket reports one normal
			// text line.
			ascent = SmartEditText.baseline(getPaint());
			descent = SmartEditText.descent(getPaint());
		} else {
			// scale the bracket to the height of the enclosed content
			scaledPaint.setTextSize(0.9f * totalSize);
			offset = totalSize * 0.5f - ascent - scaledPaint.descent();
		}
		this.ascent = ascent;
		this.descent = descent;
		scaledPaint.setTextScaleX(getPaint().getTextSize() / scaledPaint.getTextSize());
	}
	
	@Override
	void draw(Canvas canvas, float x, float y) {
		y += offset + SmartEditText.baseline(scaledPaint);
		canvas.drawText(symbol, x, y, scaledPaint);
	}

}
