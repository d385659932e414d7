// Stand-in for the Mobvista ad SDK: what an interstitial reports.
package com.mobvista.msdk.out;

public interface InterstitialListener {
    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String message);
}
