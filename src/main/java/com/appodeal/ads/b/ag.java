/*
 * Loads an MRAID interstitial for a placement and shows it inside an InterstitialActivity. A load
 * sends the placement's "url" through a networks.u request with this object as callback. The
 * result keeps three strings and, when result.d is present, builds an MRAIDInterstitial with the
 * result's two size values passed through unchecked. Showing goes through az.a, and the activity
 * variant wires the interstitial into the activity, shows it and reports via q.a().a. o() copies
 * the kept strings into g, h and i, which c and d send.
 */
package com.appodeal.ads.b;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.az;
import com.appodeal.ads.be;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class ag extends com.appodeal.ads.v implements com.appodeal.ads.networks.u.a {

	private static com.appodeal.ads.s instance;

	/*package*/ String d, e, f;
	/*package*/ String g, h, i;

	private MRAIDInterstitial interstitial;
	private InterstitialActivity interstitialActivity;

	public static com.appodeal.ads.s getInstance(String jsonData, String[] clzzArray) {
		if (instance == null) {
			ag network = null;
			if (az.b(clzzArray)) {
				network = new ag();
			}
			// Built once, so only the first call's arguments count.
			instance = new com.appodeal.ads.s(jsonData, q(), network);
		}
		return instance;
	}

	private static String[] q() {
		// Passes an empty activity list to s.
		return new String[]{};
	}

	com.appodeal.ads.networks.u a(com.appodeal.ads.networks.u.a callback, int adObjectId, int networkId, String url, String data, boolean useCache) {
		return new com.appodeal.ads.networks.u(callback, adObjectId, networkId, url, data, useCache);
	}

	@Override
	public void a(int adObjectId, int networkId) {
		com.appodeal.ads.q.a().b(adObjectId, networkId, instance);
	}

	@Override
	public void a(Activity activity, int adObjectId) {
		az.a(activity, instance, adObjectId);
	}

	@Override
	public void a(final Activity activity, final int adObjectId, final int networkId) throws JSONException {
		a_4 = null;
		interstitial = null;
		// The placement config must contain "url", or the declared JSONException is thrown.
		a(this, adObjectId, networkId, com.appodeal.ads.q.k_2.get(adObjectId).l.getString("url"), null, true).a();
	}

	@Override
	public void a(InterstitialActivity activity, int adObjectId) {
		// interstitial is set only by a result that carried d. Calling this before that, or after a
		// new request cleared interstitial, throws a NullPointerException.
		this.interstitialActivity = activity;
		this.interstitialActivity.a(interstitial);
		// Runs before show, on the same activity.
		be.a(activity);
		interstitial.show(activity);
		// Reports only after show has been called.
		com.appodeal.ads.q.a().a(adObjectId, instance);
	}

	@Override
	public void a(final com.appodeal.ads.networks.t result, final int adObjectId, final int networkId) {
		try {
			d = result.a;
			e = result.b;
			f = result.c;
			if (result.d != null) {
				a_4 = result.d;
				// The interstitial is only created here, with no load call. Showing happens later
				// in a(InterstitialActivity, int).
				interstitial = a(Appodeal.c_3,
						instance,
						adObjectId,
						networkId,
						null,
						0,
						result.e,
						result.f, true);
			} else
				com.appodeal.ads.q.a().b(adObjectId, networkId, instance);
		} catch (Exception e) {
			// Any exception is passed to Appodeal.a and then reported as a failed result.
			Appodeal.a(e);
			com.appodeal.ads.q.a().b(adObjectId, networkId, instance);
		}
	}

	@Override
	public void c(int adObjectId) {
		// Sends h with g as data, with no callback, networkId 0 and no cache. d sends i instead.
		// Both stay null until o() has run.
		a(null, adObjectId, 0, h, g, false).a();
	}

	@Override
	public void d(int adObjectId) {
		a(null, adObjectId, 0, i, g, false).a();
	}

	@Override
	public void i() {
		// Drops only the activity reference. interstitial is kept.
		if (interstitialActivity != null) {
			interstitialActivity = null;
		}
	}

	@Override
	public InterstitialActivity n() {
		return interstitialActivity;
	}

	@Override
	public void o() {
		// Snapshots the strings from the latest result, so a later result does not change what c
		// and d send until o() runs again.
		g = d;
		h = e;
		i = f;
	}
}
