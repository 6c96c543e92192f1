// Stand-in for the Google Mobile Ads response details: every stand-in ad is served by no mediation
// adapter of its own.
package com.google.android.gms.ads;

public class ResponseInfo {
	public String getMediationAdapterClassName() {
		return ResponseInfo.class.getName();
	}
}
