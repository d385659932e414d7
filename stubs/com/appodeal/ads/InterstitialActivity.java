// Stand-in for the Appodeal ad service: the screen an interstitial would be shown on.
package com.appodeal.ads;

import android.app.Activity;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class InterstitialActivity extends Activity {
    private MRAIDInterstitial interstitial;

    public void a(MRAIDInterstitial interstitial) {
        this.interstitial = interstitial;
    }
}
