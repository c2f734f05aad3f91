/*
 * Builds a smart-size banner for the calling activity, adds it to that activity's LinearLayout
 * with id adlayout, and makes that container visible once an ad loads. The two methods are
 * identical except for the ad unit they request.
 */
package com.jalbevia.photosketchpro;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import tools.media.sketch.photosketchpro.R;

public class AdUtil {
	/**
	 * The activity must already have its content view set, and adlayout must be a LinearLayout;
	 * otherwise the lookup or the cast fails.
	 */
	public static void showMainAD(Activity act) {
		AdView adView = new AdView(act);      
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");  

		adView.setAdSize(AdSize.SMART_BANNER);  
		AdRequest adRequest = new AdRequest.Builder().build();  
		final LinearLayout adContainer = (LinearLayout) act.findViewById(R.id.adlayout);  
		adContainer.addView(adView);  
		// The listener is attached before loadAd, so the loaded callback is in place before the
		// request starts.
		adView.setAdListener(new AdListener(){  
			public void onAdLoaded(){  
				adContainer.setVisibility(View.VISIBLE);  
			}  
		});
		adView. loadAd(adRequest); 
	}

	public static void showPlayPicAD(Activity act) {
		AdView adView = new AdView(act);      
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");  
		
		adView.setAdSize(AdSize.SMART_BANNER);  
		AdRequest adRequest = new AdRequest.Builder().build();  
		final LinearLayout adContainer = (LinearLayout) act.findViewById(R.id.adlayout);  
		adContainer.addView(adView);  
		adView.setAdListener(new AdListener(){  
			public void onAdLoaded(){  
				adContainer.setVisibility(View.VISIBLE);  
			}  
		});
		adView. loadAd(adRequest); 
	}
}
