/*
 * Overrides getSizeDimension() as public and returns the superclass value unchanged, so code in
 * other packages can read the button's size in pixels.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FloatingActionButton whose size in pixels can be read, so that InputBase can place it over
 * the keyboard. It sits in the design library's package to reach getSizeDimension().
 */
public class SizableFab extends FloatingActionButton {

    public SizableFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSizeDimension() {
        return super.getSizeDimension();
    }
}
