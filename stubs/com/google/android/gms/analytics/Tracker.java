// Stand-in for the Google Analytics tracker: it sends nothing and keeps the hits it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** The hits sent so far, each with the screen name in force when it was sent. */
    public final List<Map<String, String>> sent = new ArrayList<>();
    private String screenName;

    /** Sets the screen name of the following hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends one hit, as built by HitBuilders. */
    public void a(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        sent.add(copy);
    }
}
