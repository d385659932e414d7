package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OpenParen extends Element {

	private String open;
	private Paint paint3, scaledPaint;
	protected float offset;
	protected Element content;
	private float width, height;
	
	public OpenParen(String text, Paint paint, Element chain) {
		super(text, paint);
		open = "(";
		// paint3 holds the passed Paint itself and draws the content text. scaledPaint is a copy,
		// so resizing the bracket leaves the shared paint unchanged.
		paint3 = paint;
		offset = 0;
		scaledPaint = new Paint(paint);
		content = chain;
	}
	
	@Override
	protected String getLabel() {
		return content.getLabel() + open;
	}

	@Override
	protected float getWidth() {
		return content.measureWidth(paint3) + scaledPaint.measureText(open);
	}

	@Override
	protected float getBaseline() {
		return width;
	}

	@Override
	protected float getDescent() {
		return height;
	}
	
	protected void layout(float ascent, float descent) {
		float totalSize = ascent + descent;
		if (descent + ascent <= paint3.getTextSize() + paint3.descent()) {
			offset = 0;
			scaledPaint.setTextSize(paint3.getTextSize());
			ascent = SmartEditText.baseline(paint3);
			descent = SmartEditText.descent(paint3);
		} else {
			// scale the bracket to the height of the enclosed content
			scaledPaint.setTextSize(0.9f * totalSize);
			offset = totalSize * 0.5f - ascent - scaledPaint.descent();
		}
		width = ascent;
		height = descent;
		scaledPaint.setTextScaleX(paint3.getTextSize() / scaledPaint.getTextSize());
	}

	@Override
	void draw(Canvas canvas, float x, float y) {
		// The content text is drawn first at normal size. The bracket follows at its right edge,
		// shifted down by offset.
		canvas.drawText(content.getLabel(), x, y + SmartEditText.baseline(paint3), paint3);
		x += content.measureWidth(paint3);
		y = y + offset + SmartEditText.baseline(scaledPaint);
		canvas.drawText(open, x, y, scaledPaint);
	}

}
