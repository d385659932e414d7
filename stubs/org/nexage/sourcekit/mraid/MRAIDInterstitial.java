// Stand-in for the MRAID interstitial used by an ad adapter: it shows nothing.
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;

public class MRAIDInterstitial {
    public MRAIDInterstitial(Context context, String markup) {
    }

    /**
     * Empty here, unlike the real interstitial, which displays the ad.
     */
    public void show(Activity activity) {
    }
}
