// Stand-in for Google mobile ads' AdListener: the answers an AdView gives to its load requests.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
