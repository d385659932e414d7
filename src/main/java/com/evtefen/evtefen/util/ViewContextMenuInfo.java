package com.evtefen.evtefen.util;

import android.view.ContextMenu;
import android.view.View;

/**
 * Like {@link android.widget.AdapterView.AdapterContextMenuInfo}, but one can get the View
 * directly and not filtered by an AdapterView.
 */
public class ViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
    /**
     * The view the context menu was created for.
     */
    public final View view;

    public ViewContextMenuInfo(View view) {
        this.view = view;
    }
}
