// Stand-in for the Google Mobile Ads interstitial: a load delivers a stand-in ad on the main
// thread, and show runs the full-screen callbacks as a shown and closed ad would.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
	private static int shownCount;
	private final ResponseInfo responseInfo = new ResponseInfo();
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request,
			InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
	}

	public static int getShownCount() {
		return shownCount;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		shownCount++;
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		}
	}
}
