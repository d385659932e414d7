// Stand-in for the Appodeal ad service: the base of a banner network adapter.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public abstract class n {
    /** The loaded ad's markup, and its height. */
    protected String a_4;
    protected int d_4;

    /** Requests an ad. */
    public abstract void a(Activity activity, int adObjectId, int networkId) throws JSONException;

    /** Reports the ad shown, then clicked. */
    public void c(int adObjectId) {
    }

    public void d(int adObjectId) {
    }

    /** Releases the ad view. */
    public void i() {
    }

    public ViewGroup n() {
        return null;
    }

    /** Called when the ad is shown. */
    public void q() {
    }

    protected MRAIDView a(Context context, k network, int adObjectId, int networkId, String baseUrl,
                          int unused, int width, int height, boolean preload) {
        return new MRAIDView(context, a_4);
    }
}
