package com.mw.commonutils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Makes the app's banner ads and requests them.
 */
public class AdManager {

	/** A new banner for the app's ad unit, reporting to listener. */
	public AdView getAd(Activity activity, AdListener listener) {
		AdView adView = new AdView(activity);
		// DEFAULT_ADMOB_ID starts as null, so the app sets it before the first banner is made.
		adView.setAdUnitId(MWDeviceGlobals.DEFAULT_ADMOB_ID);
		adView.setAdListener(listener);
		return adView;
	}

	public void loadAd(AdView adView) {
		// Each call sends a new, plain request.
		adView.loadAd(new AdRequest.Builder().build());
	}
}
