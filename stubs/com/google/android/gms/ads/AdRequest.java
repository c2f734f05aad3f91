// Stand-in for the ad service's request (no ads are served here); only what the app calls.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
