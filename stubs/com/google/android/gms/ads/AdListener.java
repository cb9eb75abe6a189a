// Stand-in for the ad service's listener (see InterstitialAd): what the service reports.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
