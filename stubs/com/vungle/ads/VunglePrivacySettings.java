// Stand-in for Vungle's privacy settings: it keeps the GDPR status it is told.
package com.vungle.ads;

public class VunglePrivacySettings {
	private static Boolean gdprConsent;
	private static String gdprMessageVersion;

	public static void setGDPRStatus(boolean optIn, String messageVersion) {
		gdprConsent = optIn;
		gdprMessageVersion = messageVersion;
	}

	public static Boolean getGDPRStatus() {
		return gdprConsent;
	}
}
