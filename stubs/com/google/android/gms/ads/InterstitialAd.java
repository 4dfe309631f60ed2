// Stand-in for the ads SDK's interstitial: no ad ever loads, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context contexto) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest peticion) {
	}

	public void setAdListener(AdListener oyente) {
	}

	/**
	 * Does nothing, unlike the SDK, which shows the loaded interstitial full screen.
	 */
	public void show() {
	}
}
