// Stand-in for Google Analytics: e.a is the event builder under the name LicenseChecker uses.
package com.google.android.gms.analytics;

public class e {
    public static class a extends HitBuilders.a {
    }
}
