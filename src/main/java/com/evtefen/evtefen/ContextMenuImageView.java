/*
 * Returns a ViewContextMenuInfo holding this view as its context menu info, so a menu handler can
 * tell which of several such images was long-pressed.
 */
package com.evtefen.evtefen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ImageView;

import com.evtefen.evtefen.util.ViewContextMenuInfo;

/**
 * An image button whose context menu tells which view opened it.
 */
public class ContextMenuImageView extends ImageView {

    public ContextMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return new ViewContextMenuInfo(this);
    }
}
