/*
 * Stand-in for Google's full-screen ad (play-services-ads), which no registry here serves.
 * Ads are not rebuilt: it never loads an ad, so there is never one to show.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
	public void setAdListener(AdListener listener) {
		// No ad ever loads, so the listener is never called.
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
