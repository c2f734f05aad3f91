// Stand-in for the ad service's banner sizes (no ads are served here); only what the app calls.
package com.google.android.gms.ads;

/**
 * A banner size: the full width, at this height in dp.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
