// Stand-in for Crashlytics: the keys attached to crash reports are kept here; nothing is sent.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = new HashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
