// Stand-in for the Appodeal ad service: the banner manager, which hears of every load.
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class i {
    private static final i instance = new i();
    /** The banner ad objects, by id. */
    public static final List<k> t = new ArrayList<>();

    public static i a() {
        return instance;
    }

    /** Largest banner width and height, in dp. */
    public static int e() {
        return 728;
    }

    public static int d() {
        return 90;
    }

    /** A network failed to load. */
    public void b(int adObjectId, int networkId, k network) {
    }
}
