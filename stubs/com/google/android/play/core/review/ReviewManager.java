// Stand-in for Play in-app review: no store is reached. Request and launch complete successfully;
// the launches are counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
	private static int launchCount;

	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<>(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		launchCount++;
		return new Task<>(null);
	}

	public static int getLaunchCount() {
		return launchCount;
	}
}
