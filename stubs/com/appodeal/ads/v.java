// Stand-in for the Appodeal ad service: the base of an interstitial network adapter.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public abstract class v {
    /** The loaded ad's markup. */
    protected String a_4;
    protected String settings;

    /** Shows the loaded ad. */
    public abstract void a(Activity activity, int adObjectId);

    /** Requests an ad. */
    public abstract void a(Activity activity, int adObjectId, int requestId) throws JSONException;

    public void a(InterstitialActivity activity, int adObjectId) {
    }

    public void c(String jsonData) {
        settings = jsonData;
    }

    public void c(int adObjectId) {
    }

    public void d(int adObjectId) {
    }

    /** The network SDK's version. */
    public String d() {
        return "";
    }

    public void i() {
    }

    public InterstitialActivity n() {
        return null;
    }

    public void o() {
    }

    protected MRAIDInterstitial a(Context context, s network, int adObjectId, int networkId, String baseUrl,
                                  int unused, int width, int height, boolean preload) {
        return new MRAIDInterstitial(context, a_4);
    }
}
