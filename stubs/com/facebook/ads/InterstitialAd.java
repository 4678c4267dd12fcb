// Stand-in for the ad network's SDK, which is not rebuilt here: no ad network exists, so
// loadAd() loads nothing and calls no listener, show() has nothing to show
// and destroy() has nothing to free.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	public InterstitialAd(Context context, String placementId) {
	}

	/**
	 * The listener is kept nowhere, unlike the SDK, which calls it back on load, error and
	 * display.
	 */
	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public void show() {
	}

	public void destroy() {
	}
}
