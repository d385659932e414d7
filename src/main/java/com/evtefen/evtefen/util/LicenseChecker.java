/*
 * Reports whether an unlock flag is set in a named shared preferences file, and caches the answer
 * in a static field for the life of the process. On the first check, a true result is also sent to
 * the application's tracker and set as a Firebase Analytics user property.
 */
package com.evtefen.evtefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtefen.evtefen.Evtefen;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LicenseChecker {
    /**
     * Null until the first check; after that, the cached value is returned without reading
     * preferences again.
     */
    private static volatile Boolean hasLicense;

    /**
     * When the flag is true on the first check, the context must be an Activity whose application
     * is Evtefen, or the casts throw.
     */
    public static boolean checkLicense(Context context) {
        if (hasLicense == null) {
            hasLicense = readLicensePref(context);
            if (hasLicense) {
                ((Evtefen)((Activity)context).getApplication()).getTracker().a(
                    new com.google.android.gms.analytics.e.a().a("General").b("HasAppGratis").a());
                FirebaseAnalytics.getInstance(context).setUserProperty("has_appgratis", "true");
            }
        }
        Log.d("ize", "has_license=" + hasLicense);
        return hasLicense;
    }

    private static boolean readLicensePref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.evtefen.evtefen.Calculator", 0);
        boolean hasLicense = false;
        // A missing key and a stored false both give false; only the missing case is logged.
        if (prefs.contains("com.appgratis.unlocked")) {
            hasLicense = prefs.getBoolean("com.appgratis.unlocked", false);
        } else {
            Log.d("ize", "appgratis preference unavailable");
        }
        return hasLicense;
    }
}
