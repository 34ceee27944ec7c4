/*
 * Reports each ad lifecycle callback as a short toast in the given context, so ad loading and
 * clicks can be watched on the device.
 */
package com.oblania.sw.lib;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
	/**
	 * Used for every toast and held for the listener's whole lifetime.
	 */
	private Context mContext;

	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

		// Stays empty for any code not matched below, which gives the toast text
		// onAdFailedToLoad().
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}

		// For example, ERROR_CODE_NO_FILL gives the text onAdFailedToLoad(No fill).
		Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onAdOpened() {
		Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdClosed() {
		Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdLeftApplication() {
		Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
	}
}
