// Stand-in for the Appodeal ad service: the interstitial manager, which hears of every load.
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class q {
    private static final q instance = new q();
    /** The interstitial ad objects, by id. */
    public static final List<s> k_2 = new ArrayList<>();

    public static q a() {
        return instance;
    }

    /** Showing failed. */
    public void a(boolean failed) {
    }

    /** A network failed to load. */
    public void b(int adObjectId, int networkId, s network) {
    }

    /** A network's ad was shown. */
    public void a(int adObjectId, s network) {
    }
}
