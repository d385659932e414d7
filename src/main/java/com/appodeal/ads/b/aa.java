/*
 * Adapter for the Mobvista interstitial SDK. A load reads "unit_id", "app_id" and "api_key" from
 * the placement config, passes the app id and key to networks.q.a, builds an MVInterstitialHandler
 * for the unit, attaches an ab listener and preloads. A show hands the stored unit id to ab.a and
 * then shows the handler, or calls q.a().a(true) when no load has created one. getInstance builds
 * the shared s once, passing the activity names from q().
 */
package com.appodeal.ads.b;

import android.app.Activity;

import com.appodeal.ads.az;
import com.mobvista.msdk.out.MVInterstitialHandler;

import java.util.HashMap;

public class aa extends com.appodeal.ads.v {

	private static com.appodeal.ads.s instance;
	MVInterstitialHandler d;
	private String unitId;

	public static com.appodeal.ads.s getInstance(String jsonData, String[] clzzArray) {
		if (instance == null) {
			com.appodeal.ads.v network = null;
			if (az.b(clzzArray)) {
				network = new aa();
				network.c(jsonData);
			}
			instance = new com.appodeal.ads.s(jsonData, q(), network);
		}
		return instance;
	}

	private static String[] q() {
		return new String[] {
			"com.mobvista.msdk.shell.MVActivity",
			"com.mobvista.msdk.out.LoadingActivity",
			"com.mobvista.msdk.interstitial.view.MVInterstitialActivity",
			"com.mobvista.msdk.offerwall.view.MVOfferWallActivity",
			"com.mobvista.msdk.offerwall.view.MVOfferWallRewardVideoActivity",
			"com.mobvista.msdk.reward.player.MVRewardVideoActivity",
			"com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsActivity"
		};
	}

	@Override
	public void a(Activity activity, int adObjectId) {
		if (d != null) {
			// Uses the unitId from the most recent load, so show must follow a load.
			ab.a(unitId, adObjectId);
			d.show();
		} else {
			// Reached only when no load has yet assigned a handler.
			com.appodeal.ads.q.a().a(true);
		}
	}

	@Override
	public void a(Activity activity, int adObjectId, int requestId) {
		try {
			// The unit id is kept for show and for the listener.
			unitId = com.appodeal.ads.q.k_2.get(adObjectId).l.getString("unit_id");
			// Each of these getString calls throws JSONException when its key is missing. The
			// catch below rethrows it without wrapping.
			com.appodeal.ads.networks.q.a(activity, com.appodeal.ads.q.k_2.get(adObjectId).l.getString("app_id"), com.appodeal.ads.q.k_2.get(adObjectId).l.getString("api_key"));

			HashMap<String, Object> loadParams = new HashMap<String, Object>();
			loadParams.put("unit_id", unitId);

			// Each load replaces the handler, and the earlier one is no longer referenced here.
			d = new MVInterstitialHandler(activity, loadParams);
			d.setInterstitialListener(new ab(unitId, instance, adObjectId, requestId));
			d.preload();
		} catch (Throwable e) {
			// sneakyThrow always throws and never returns. The throw keyword only satisfies the
			// compiler's flow check.
			throw aa.<RuntimeException>sneakyThrow(e);
		}
	}

	@Override
	public String d() {
		return com.appodeal.ads.networks.q.a();
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed. The
		// cast is erased and does not check the type at run time.
		throw (T) thrown;
	}
}
