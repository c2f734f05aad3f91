// Stand-in for the ad service's listener (no ads are served here); only what the app calls.
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
