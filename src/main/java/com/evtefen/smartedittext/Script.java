/*
 * Draws a token of the form base_script. When inline is true, the raw text is drawn at full size.
 * Otherwise the base is drawn at full size and the script follows it at 75% size, lowered by half
 * of that scaled size. Width and descent are computed the same way so the layout matches what is
 * drawn.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Script element for subscripting
 */
public class Script extends Element {
    private static final float SCRIPT_SCALE = 0.75f;
    private boolean inline;
    private String base;
    private String script;

    /**
     * The text must contain "_", which hasSeparator checks. Without it, split gives one part and
     * split[1] throws. The limit of 2 splits only at the first underscore, so "a_b_c" gives base
     * "a" and script "b_c".
     */
    public Script(String text, Paint paint, boolean inline) {
        super(text, paint);
        this.inline = inline;
        String[] split = text.split("_", 2);
        base = split[0];
        script = split[1];
    }

    static boolean hasSeparator(String text) {
        return text.contains("_");
    }

    /**
     * With text size 40, the script is drawn at size 30 and lowered by 15.
     */
    private float getScriptOffset() {
        return getPaint().getTextSize() * SCRIPT_SCALE * 0.5f;
    }

    private Paint makeScriptPaint(Paint paint) {
        Paint scriptPaint = new Paint(paint);
        scriptPaint.setTextSize(scriptPaint.getTextSize() * SCRIPT_SCALE);
        return scriptPaint;
    }

    @Override
    protected float measureWidth(Paint paint) {
        if (inline) {
            return super.measureWidth(paint);
        } else {
            return paint.measureText(base) + makeScriptPaint(paint).measureText(script);
        }
    }

    @Override
    protected float getWidth() {
        // Overridden so the width counts the smaller script, rather than the whole label measured
        // at full size.
        return measureWidth(getPaint());
    }

    @Override
    protected float getDescent() {
        return inline ? super.getDescent() : super.getDescent() + getScriptOffset();
    }

    @Override
    void draw(Canvas canvas, float offsetX, float offsetY) {
        if (inline) {
            super.draw(canvas, offsetX, offsetY);
        } else {
            float baseline = offsetY + getBaseline();
            Paint elementPaint = getPaint();
            canvas.drawText(base, offsetX, baseline, elementPaint);
            float offset = elementPaint.measureText(base);
            // The script starts where the base's measured width ends.
            canvas.drawText(script, offsetX + offset, baseline + getScriptOffset(), makeScriptPaint(elementPaint));
        }
    }
}
