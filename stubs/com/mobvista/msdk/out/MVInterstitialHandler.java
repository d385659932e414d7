// Stand-in for the Mobvista ad SDK, which is not rebuilt: no interstitial ever loads.
package com.mobvista.msdk.out;

import android.content.Context;

import java.util.Map;

public class MVInterstitialHandler {
    private InterstitialListener listener;

    public MVInterstitialHandler(Context context, Map<String, Object> params) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        if (listener != null) {
            listener.onInterstitialLoadFail("no ad");
        }
    }

    public void show() {
    }
}
