// Stand-in for Google Mobile Ads' InterstitialAd (no registry serves it): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "no ad network: nothing loaded");
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Always false in this stub, unlike Google Mobile Ads, where it turns true once loadAd has
	 * fetched an ad.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
