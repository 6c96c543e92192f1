// Stand-in for Firebase Analytics: nothing is sent; the events it is given are kept in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each logged name and bundle in memory, in order, with no checks, unlike Firebase, which
 * validates event names and sends events off the device.
 */
public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();
	private final List<String> events = new ArrayList<>();
	private final List<Bundle> params = new ArrayList<>();

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public synchronized void logEvent(String name, Bundle parameters) {
		events.add(name);
		params.add(parameters);
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<>(events);
	}

	public synchronized Bundle getParams(int index) {
		return params.get(index);
	}

	public static class Param {
		public static final String SCORE = "score";
		public static final String LEVEL = "level";
		public static final String CHARACTER = "character";
		public static final String ACHIEVEMENT_ID = "achievement_id";
	}

	public static class Event {
		public static final String POST_SCORE = "post_score";
		public static final String TUTORIAL_BEGIN = "tutorial_begin";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
		public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
	}
}
