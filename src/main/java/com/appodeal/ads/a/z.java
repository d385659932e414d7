/*
 * Loads an MRAID ad view for a placement and reports failures back through i.a().b. A load builds
 * a networks.u request with the placement's "url" and this object as callback, then calls its a().
 * The result callback stores three strings from the result, checks the result's two size values
 * against i.e() and i.d(), and creates and loads an MRAIDView when result.d is present. q() copies
 * the stored strings into h, i_2 and j, which c and d later send, so q must run after a result for
 * those sends to carry values.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.az;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class z extends com.appodeal.ads.n implements com.appodeal.ads.networks.u.a {

	/**
	 * Shared by all callers. It is built once, so only the first call's jsonData and clzzArray are
	 * used and later arguments are ignored.
	 */
	private static com.appodeal.ads.k instance;
	
	/*package*/ String e, f, g;
	/*package*/ String h, i_2, j;

	private MRAIDView mraidView;

	public static com.appodeal.ads.k getInstance(String jsonData, String[] clzzArray) {
		if (instance == null) {
			z network = null;
			// When az.b(clzzArray) is false, the k is still created but wraps a null network.
			if (az.b(clzzArray)) {
				network = new z();
			}
			instance = new com.appodeal.ads.k(jsonData, network);
		}
		return instance;
	}
	
	/**
	 * Each call builds a new request. The callback may be null, as c and d pass.
	 */
	com.appodeal.ads.networks.u a(com.appodeal.ads.networks.u.a callback, int adObjectId, int networkId, String url, String data, boolean useCache) {
		return new com.appodeal.ads.networks.u(callback, adObjectId, networkId, url, data, useCache);
	}
	
	@Override
	public void a(int adObjectId, int networkId) {
		com.appodeal.ads.i.a().b(adObjectId, networkId, instance);
	}	
	
	@Override
	public void a(Activity activity, int adObjectId, int networkId) throws JSONException {
		// Clears the previous ad content and view first, so a failed reload leaves no earlier view
		// for n() to return.
		a_4 = null;
		mraidView = null;
		// The placement config must hold "url", or getString throws the declared JSONException.
		// The request sends no data and uses the cache.
		a(this, adObjectId, networkId, com.appodeal.ads.i.t.get(adObjectId).l.getString("url"), null, true).a();
	}	

	@Override
	public void a(final com.appodeal.ads.networks.t result, final int adObjectId, final int networkId) {
		try {
			e = result.a;
			f = result.b;
			g = result.c;
			// Both limits are inclusive. For example, results of 320 and 50 against limits of 320
			// and 50 pass, while 321 fails.
			if (result.e <= com.appodeal.ads.i.e() && result.f <= com.appodeal.ads.i.d()) {
				if (result.d != null) {
					a_4 = result.d;
					d_4 = result.f;
					mraidView = a(Appodeal.c_3, instance, adObjectId, networkId, null, 0, result.e, result.f, true);
					mraidView.load();
				} else
					com.appodeal.ads.i.a().b(adObjectId, networkId, instance);
			} else {
				com.appodeal.ads.i.a().b(adObjectId, networkId, instance);
			}
		} catch (Exception e) {
			// Any exception, including one from load(), is passed to Appodeal.a and then reported
			// the same way as a rejected result.
			Appodeal.a(e);
			com.appodeal.ads.i.a().b(adObjectId, networkId, instance);
		}
	}

	@Override
	public void c(int adObjectId) {
		// Sends i_2 with h as data, with no callback, networkId 0 and no cache. Both stay null
		// until q() has run.
		a(null, adObjectId, 0, i_2, h, false).a();
	}

	@Override
	public void d(int adObjectId) {
		a(null, adObjectId, 0, j, h, false).a();
	}

	@Override
	public void i() {
		// After this, n() returns null, and a second call does nothing.
		if (mraidView != null) {
			mraidView.destroy();
			mraidView = null;
		}
	}

	@Override
	public ViewGroup n() {
		return mraidView;
	}

	@Override
	public void q() {
		h = e;
		i_2 = f;
		j = g;
	}
}
