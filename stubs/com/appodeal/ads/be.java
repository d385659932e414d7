// Stand-in for the Appodeal ad service: prepares the interstitial screen.
package com.appodeal.ads;

import android.app.Activity;

public class be {
    public static void a(Activity activity) {
    }
}
