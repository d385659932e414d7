// Stand-in for the Appodeal ad service: one interstitial network with its settings and the
// activities it needs.
package com.appodeal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class s {
    /** The network's settings. */
    public JSONObject l;
    public final String[] activities;
    public final v network;

    public s(String jsonData, String[] activities, v network) {
        this.activities = activities;
        this.network = network;
        try {
            l = new JSONObject(jsonData == null ? "{}" : jsonData);
        } catch (JSONException e) {
            l = new JSONObject();
        }
    }
}
