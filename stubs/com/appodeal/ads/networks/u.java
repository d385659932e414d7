// Stand-in for the Appodeal ad service: an ad request. No ad server can be reached from here,
// so every request fails at once.
package com.appodeal.ads.networks;

public class u {
    public interface a {
        void a(t result, int adObjectId, int networkId);

        void a(int adObjectId, int networkId);
    }

    private final a callback;
    private final int adObjectId;
    private final int networkId;

    public u(a callback, int adObjectId, int networkId, String url, String data, boolean useCache) {
        this.callback = callback;
        this.adObjectId = adObjectId;
        this.networkId = networkId;
    }

    public void a() {
        if (callback != null) {
            callback.a(adObjectId, networkId);
        }
    }
}
