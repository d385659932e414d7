// Stand-in for the MRAID ad view used by an ad adapter: it stays empty.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {
    /**
     * The markup is dropped here, unlike the real view, which renders it.
     */
    public MRAIDView(Context context, String markup) {
        super(context);
    }

    public void load() {
    }

    public void destroy() {
        removeAllViews();
    }
}
