// Stand-in for the Appodeal ad service, which is not rebuilt here: no ad is ever served.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    /** The application context the SDK's adapters create their views with. */
    public static Context c_3;

    private static BannerCallbacks bannerCallbacks;

    public static void onResume(Activity activity, int adTypes) {
        c_3 = activity.getApplicationContext();
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    /** Asks for an ad; none is available, which the banner callbacks are told. */
    public static boolean show(Activity activity, int adTypes) {
        // Always reports a banner load failure and returns false, whereas the Appodeal SDK shows a
        // loaded ad of those types.
        c_3 = activity.getApplicationContext();
        if (bannerCallbacks != null) {
            bannerCallbacks.onBannerFailedToLoad();
        }
        return false;
    }

    /** Logs an error raised inside an adapter. */
    public static void a(Throwable error) {
        Log.w("Appodeal", error);
    }
}
