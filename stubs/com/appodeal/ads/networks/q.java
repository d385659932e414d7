// Stand-in for the Appodeal ad service: the Mobvista network's set-up.
package com.appodeal.ads.networks;

import android.app.Activity;

public class q {
    public static void a(Activity activity, String appId, String apiKey) {
    }

    /** The network SDK's version. */
    public static String a() {
        return "";
    }
}
