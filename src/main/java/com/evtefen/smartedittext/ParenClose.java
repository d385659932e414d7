package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ParenClose extends Element {

	private String symbol;
	private float width, height;
	private float offset;
	private Paint paint2;
	
	public ParenClose(String text, Paint paint) {
		super(text, paint);
		symbol = ")";
		offset = 0;
		paint2 = new Paint(getPaint());
	}

	@Override
	protected float getWidth() {
		return paint2.measureText(symbol);
	}

	@Override
	protected float getBaseline() {
		return width;
	}

	@Override
	protected float getDescent() {
		return height;
	}

	/**
	 * Fits the bracket to the given ascent and descent. Above normal line height, text size
	 * becomes 90% of the total, and scaleX keeps the normal width: base 40, total 100 gives size
	 * 90 and scaleX 0.44.
	 */
	protected void layout(float ascent, float descent) {
		float totalSize = ascent + descent;
		if (descent + ascent <= getPaint().getTextSize() + getPaint().descent()) {
			offset = 0;
			paint2.setTextSize(getPaint().getTextSize());
			ascent = SmartEditText.baseline(getPaint());
			descent = SmartEditText.descent(getPaint());
		} else {
			// scale the bracket to the height of the enclosed content
			paint2.setTextSize(0.9f * totalSize);
			offset = totalSize * 0.5f - ascent - paint2.descent();
		}
		width = ascent;
		height = descent;
		paint2.setTextScaleX(getPaint().getTextSize() / paint2.getTextSize());
	}
	
	@Override
	void draw(Canvas canvas, float x, float y) {
		y += offset + SmartEditText.baseline(paint2);
		canvas.drawText(symbol, x, y, paint2);
	}

}
