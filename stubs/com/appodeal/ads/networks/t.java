// Stand-in for the Appodeal ad service: the answer of an ad request.
package com.appodeal.ads.networks;

public class t {
    /** Tracking addresses: impression, click, finish. */
    public String a, b, c;
    /** The ad's markup. */
    public String d;
    /** The ad's width and height. */
    public int e, f;
}
