// Stand-in for the ad service's banner view (no ads are served here); only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner that fetches nothing: loadAd reports a load on the main thread, and the banner then
 * shows as a plain solid bar of its size's height.
 */
public class AdView extends View {
	private AdListener adListener;
	private AdSize adSize = AdSize.SMART_BANNER;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(Color.rgb(255, 193, 7));
				requestLayout();
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
