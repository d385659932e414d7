/*
 * Draws count equal slots across its width and fills the selected page's slot in the selected
 * colour; a pager drives it through the listener from getPageChangeListener().
 */
package com.evtefen.evtefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The keyboard's page indicator: one mark per page, the shown page's mark in the accent colour.
 */
public class StripView extends View {

    /**
     * Defaults to one page, so a single mark is drawn before setCount is called.
     */
    private int count = 1;
    private int selected = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markColor;
    private final int selectedColor;

    public StripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markColor = getResources().getColor(R.color.strip_mark);
        selectedColor = getResources().getColor(R.color.strip_selected);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelected(int page) {
        selected = page;
        invalidate();
    }

    public int getSelectedPage() {
        return selected;
    }

    /** A listener that moves the mark along with the pager. */
    public ViewPager.OnPageChangeListener getPageChangeListener() {
        // Each call builds a new listener; it only takes effect once added to the pager.
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelected(position);
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) count;
        // The inset on each side of a mark equals the view's height: at width 300, height 4 and 3
        // pages, the marks span 4–96, 104–196 and 204–296.
        float gap = getHeight();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : markColor);
            canvas.drawRect(i * width + gap, 0, (i + 1) * width - gap, getHeight(), paint);
        }
    }
}
