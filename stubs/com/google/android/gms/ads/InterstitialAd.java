// Stand-in for the interstitial ad service, which no registry here serves and which is not
// rebuilt. It shows no content and makes no network call: a load is reported as loaded, and a
// show of a loaded ad as closed, each on the main thread's next turn, as the service would report.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd() {
		// Every load succeeds here, unlike the real service, which can fail and report
		// onAdFailedToLoad.
		handler.post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(listener::onAdClosed);
	}
}
