// Stand-in for the Appodeal ad service: adapter helpers.
package com.appodeal.ads;

import android.app.Activity;

public class az {
    /** True when every named class can be loaded, so the network's SDK is there. */
    public static boolean b(String[] classNames) {
        try {
            for (String name : classNames) {
                Class.forName(name);
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Opens the interstitial screen; the stand-in shows none. */
    public static void a(Activity activity, s network, int adObjectId) {
    }
}
