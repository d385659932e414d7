/*
 * Creates the application's single Tracker lazily on the first getTracker() call; synchronized so
 * simultaneous first calls cannot create two.
 */
package com.evtefen.evtefen;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: it holds the one analytics tracker that every screen reports to.
 */
public class Evtefen extends Application {

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
