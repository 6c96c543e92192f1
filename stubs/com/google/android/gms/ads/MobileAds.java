// Stand-in for the Google Mobile Ads SDK entry point: no ad network is reached. It keeps what it is
// told so that the program's ad paths run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private static int initializeCount;
	private static boolean appMuted;
	private static float appVolume = 1F;

	public static void initialize(Context context) {
		initializeCount++;
	}

	public static int getInitializeCount() {
		return initializeCount;
	}

	public static void setAppMuted(boolean muted) {
		appMuted = muted;
	}

	public static void setAppVolume(float volume) {
		appVolume = volume;
	}
}
