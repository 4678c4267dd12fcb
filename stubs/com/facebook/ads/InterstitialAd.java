// Stand-in for the ad network's SDK, which is not rebuilt here: no ad network exists, so
// loadAd() loads nothing and calls no listener, and show() has nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public void show() {
	}
}
