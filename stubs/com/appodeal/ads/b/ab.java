// Stand-in for the Appodeal ad service: hears a Mobvista interstitial's events.
package com.appodeal.ads.b;

import com.appodeal.ads.s;
import com.mobvista.msdk.out.InterstitialListener;

public class ab implements InterstitialListener {
    private final String unitId;
    private final s network;
    private final int adObjectId;
    private final int requestId;

    public ab(String unitId, s network, int adObjectId, int requestId) {
        this.unitId = unitId;
        this.network = network;
        this.adObjectId = adObjectId;
        this.requestId = requestId;
    }

    /** Notes which unit is about to be shown. */
    public static void a(String unitId, int adObjectId) {
    }

    @Override
    public void onInterstitialLoadSuccess() {
    }

    @Override
    public void onInterstitialLoadFail(String message) {
        com.appodeal.ads.q.a().b(adObjectId, requestId, network);
    }
}
