/*
 * Static helpers used across the app: a one-button alert, a network check, the API level and
 * screen density, a Firebase select_content event, and storing doubles in SharedPreferences, which
 * has no double type.
 */
package com.evtefen.evtefen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evtefen.evtefen.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Utils {
    /**
     * The OK button has no listener, so tapping it only closes the dialog.
     */
    public static void showAlert(Context ctx, int stringResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(stringResId);
        builder.setNeutralButton(ctx.getResources().getString(R.string.button_ok), null);
        Log.d("ize", "Showing alert dialog: " +
                     ctx.getResources().getString(stringResId));
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                                = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false. A connection that is still being set up
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

    public static float getDensity(Context context) {
        // Pixels per dp. For example, density 2.0 turns 60 dp into 120 px.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sends the select_content event with content_type and item_id as its parameters.
     */
    public static void logContentSelected(FirebaseAnalytics firebaseAnalytics, String contentType,
                                           String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    /** Reads a double stored as its raw long bits. */
    public static double getDouble(SharedPreferences prefs, String key, double defValue) {
        // The default goes through the same bit conversion, so a missing key returns defValue
        // exactly. Every non-NaN value, including -0.0, round-trips unchanged.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defValue)));
    }

    /** Stores a double as its raw long bits. */
    public static void putDouble(SharedPreferences.Editor editor, String key, double value) {
        // Must be read back with getDouble, because reading the key with getLong gives the raw
        // bits, not the number.
        editor.putLong(key, Double.doubleToLongBits(value));
    }
}
