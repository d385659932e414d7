/*
 * Shows a one-time dialog asking the user to rate the app on Google Play, once at least six days
 * have passed since the first recorded call. maybeRequestRating keeps the first-call time and a
 * requested flag in the activity's private preferences, then logs analytics events. Accepting
 * opens the store through the market URI, then falls back to the https page, and then to a toast
 * if neither can be handled.
 */
package com.evtefen.evtefen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Asks the user once for a rating on Google Play, no earlier than six days after the first use.
 */
public class RateHelper {
    /**
     * The activity supplies the preferences, the analytics, the dialog context and startActivity.
     */
    private final ThemedActivity activity;

    private RateHelper(ThemedActivity activity) {
        this.activity = activity;
    }

    public static RateHelper create(ThemedActivity activity) {
        return new RateHelper(activity);
    }

    /**
     * The first call records the current time as the install time, so the dialog can appear at the
     * earliest on a later call six days on. For example, a first call at time T stores T; a call
     * at T plus 5 days does nothing; a call at T plus 6 days shows the dialog.
     */
    public void maybeRequestRating() {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        final long SIX_DAYS_MILLIS = TimeUnit.DAYS.toMillis(6);
        Date installDate;
        if (prefs.contains("ratehelper.install_time")) {
            long ms = prefs.getLong("ratehelper.install_time", 1);
            installDate = new Date(ms);
        } else {
            installDate = new Date();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("ratehelper.install_time", installDate.getTime());
            editor.apply();
        }
        Log.d("ize", "App was installed on " + installDate);

        Date now = new Date();
        if (!prefs.getBoolean("ratehelper.already_requested", false)
         && (now.getTime() - installDate.getTime() >= SIX_DAYS_MILLIS)) {
            // The flag is saved before the dialog is shown, so the request is never repeated,
            // whether the user rates, declines or dismisses it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ratehelper.already_requested", true);
            editor.apply();

            activity.getAnalytics().logEvent("rate_request_shown", null);
            showRatingDialog();
        }
    }

    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.request_rating)
               .setPositiveButton(R.string.request_rating_rate,
                                  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.getAnalytics().logEvent("rate_request_accepted", null);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.evtefen.evtefen"));
                    // The market scheme needs an app that handles it. Without one, startActivity
                    // throws, and the https store page is tried next.
                    if (!tryStartActivity(intent)) {
                        intent.setData(Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.evtefen.evtefen"));
                        if (!tryStartActivity(intent)) {
                            Toast.makeText(activity, "Could not open Google Play",
                                           Toast.LENGTH_SHORT)
                                 .show();
                        }
                    }
                }
               })
               .setNegativeButton(R.string.request_rating_no, null);
        builder.show();
    }

    /**
     * Returns false instead of throwing when no activity can handle the intent, so the caller can
     * try the next option.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("ize", e);
        }
        return false;
    }
}
