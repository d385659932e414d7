/*
 * Launch-time helpers: one reads an integer query parameter from a launch URI, and one detects an
 * activity's first start through a flag in its private preferences.
 */
package com.evtefen.evtefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class LaunchHelper {
    /**
     * Returns -1 when the parameter is absent or not a valid int. For example, ?page=3 gives 3,
     * while ?page=abc or no page gives -1.
     */
    public static int getIntParam(Uri uri, String key) {
        int value = -1;
        try {
            String valueStr = uri.getQueryParameter(key);
            if (valueStr != null) {
                value = Integer.parseInt(valueStr);
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }

    /**
     * Returns true only on the first call, and writes the flag as false at once, so every later
     * call returns false.
     */
    public static boolean isFirstStart(Activity activity) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        final String key = "firststart-v1.0";
        boolean isFirstStart = settings.getBoolean(key, true);
        if (isFirstStart) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, false);
            editor.apply();
        }
        return isFirstStart;
    }
}
