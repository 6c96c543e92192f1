// Stand-in for Vungle's privacy settings: it keeps the GDPR status it is told.
package com.vungle.ads;

public class VunglePrivacySettings {
	private static Boolean gdprConsent;

	public static void setGDPRStatus(boolean optIn, String messageVersion) {
		gdprConsent = optIn;
	}

	public static Boolean getGDPRStatus() {
		return gdprConsent;
	}
}
