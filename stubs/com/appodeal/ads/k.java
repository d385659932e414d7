// Stand-in for the Appodeal ad service: one banner network with its settings.
package com.appodeal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
    /** The network's settings. */
    public JSONObject l;
    public final n network;

    public k(String jsonData, n network) {
        this.network = network;
        try {
            l = new JSONObject(jsonData == null ? "{}" : jsonData);
        } catch (JSONException e) {
            l = new JSONObject();
        }
    }
}
