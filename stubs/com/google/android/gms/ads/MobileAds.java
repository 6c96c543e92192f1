// Stand-in for the Google Mobile Ads SDK entry point: no ad network is reached and no ad plays sound;
// it counts the initializations.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private static int initializeCount;

	public static void initialize(Context context) {
		initializeCount++;
	}

	public static int getInitializeCount() {
		return initializeCount;
	}

	public static void setAppMuted(boolean muted) {
	}

	public static void setAppVolume(float volume) {
	}
}
