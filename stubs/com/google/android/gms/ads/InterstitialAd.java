// Stand-in for the ad service's full-screen ad (no ads are served here); only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad that fetches nothing: loadAd reports a load on the main thread, and show only
 * logs.
 */
public class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private AdListener adListener;
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		Log.i(TAG, "show " + adUnitId);
	}
}
