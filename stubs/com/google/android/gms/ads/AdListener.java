// Stand-in for the ads SDK's AdListener. No ad ever loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the SDK's AdListener also has onAdClosed, onAdFailedToLoad and
 * onAdOpened.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
