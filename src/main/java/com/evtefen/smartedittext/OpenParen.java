/*
 * An opening bracket that can carry a content element, whose label is drawn at normal size just
 * before the glyph. matchBrackets calls layout with the height of the enclosed content, and until
 * then the reported ascent and descent are 0.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OpenParen extends Element {

	private String open;
	private Paint textPaint, scaledPaint;
	protected float offset;
	protected Element content;
	private float ascent, descent;
	
	public OpenParen(String text, Paint paint, Element content) {
		super(text, paint);
		open = "(";
		// textPaint holds the passed Paint itself and draws the content text. scaledPaint is a copy,
		// so resizing the bracket leaves the shared paint unchanged.
		textPaint = paint;
		offset = 0;
		scaledPaint = new Paint(paint);
		this.content = content;
	}
	
	@Override
	protected String getLabel() {
		return content.getLabel() + open;
	}

	@Override
	protected float getWidth() {
		return content.measureWidth(textPaint) + scaledPaint.measureText(open);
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
		// Content up to one text line tall keeps the normal glyph and reports the paint's own
		// metrics. Taller content sets the glyph size to 0.9 of the span, and textScaleX squeezes
		// it back to normal width: size 40 and span 100 give size 90 and scale 0.44. offset then
		// adds half the span minus the ascent and the scaled descent to the drawing y.
		float totalSize = ascent + descent;
		if (descent + ascent <= textPaint.getTextSize() + textPaint.descent()) {
			offset = 0;
			scaledPaint.setTextSize(textPaint.getTextSize());
			ascent = SmartEditText.baseline(textPaint);
			descent = SmartEditText.descent(textPaint);
		} else {
			// scale the bracket to the height of the enclosed content
			scaledPaint.setTextSize(0.9f * totalSize);
			offset = totalSize * 0.5f - ascent - scaledPaint.descent();
		}
		this.ascent = ascent;
		this.descent = descent;
		scaledPaint.setTextScaleX(textPaint.getTextSize() / scaledPaint.getTextSize());
	}

	@Override
	void draw(Canvas canvas, float x, float y) {
		// The content label is drawn with the unscaled paint on the line's baseline. The glyph
		// follows after the content's width, moved down by offset.
		canvas.drawText(content.getLabel(), x, y + SmartEditText.baseline(textPaint), textPaint);
		x += content.measureWidth(textPaint);
		y = y + offset + SmartEditText.baseline(scaledPaint);
		canvas.drawText(open, x, y, scaledPaint);
	}

}
