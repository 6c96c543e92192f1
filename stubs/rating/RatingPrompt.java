// Stand-in for the rating prompt library. Its rules are real: every showIfConditionsMet call counts a
// launch in its preferences; the star dialog shows once minLaunches launches and minDays days since
// the first one are reached, and again only after launchesToShowAgain launches and daysToShowAgain
// days since it last showed. A star choice at or above the threshold goes to the in-app review,
// below it to the feedback mail; either one ends the prompting.
package rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import ratingconfig.FeedbackMail;
import ratingconfig.StarThreshold;

public class RatingPrompt {
	private static final long DAY_MS = 24L * 3600 * 1000;

	private final Activity activity;
	private final SharedPreferences prefs;
	private int minLaunches;
	private int minDays;
	private int launchesToShowAgain;
	private int daysToShowAgain;
	private StarThreshold starThreshold = StarThreshold.FOUR;
	private FeedbackMail feedbackMail;

	public RatingPrompt(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences("rating_prompt", 0);
	}

	public RatingPrompt setMinLaunches(int launches) {
		minLaunches = launches;
		return this;
	}

	public RatingPrompt setMinDays(int days) {
		minDays = days;
		return this;
	}

	public RatingPrompt setLaunchesToShowAgain(int launches) {
		launchesToShowAgain = launches;
		return this;
	}

	public RatingPrompt setDaysToShowAgain(int days) {
		daysToShowAgain = days;
		return this;
	}

	public RatingPrompt setStarThreshold(StarThreshold threshold) {
		starThreshold = threshold;
		return this;
	}

	public RatingPrompt setFeedbackMail(FeedbackMail mail) {
		feedbackMail = mail;
		return this;
	}

	/** The store review happens in the app; this stand-in has no other way. */
	public RatingPrompt useInAppReview() {
		return this;
	}

	/** Counts this launch, then shows the star dialog if the rules are met; tells whether it did. */
	public boolean showIfConditionsMet() {
		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong("first_launch", now);
		int launches = prefs.getInt("launches", 0) + 1;
		prefs.edit().putLong("first_launch", firstLaunch).putInt("launches", launches).commit();
		if (prefs.getBoolean("done", false)) {
			return false;
		}
		long shownAt = prefs.getLong("shown_at", 0);
		boolean show;
		if (shownAt == 0) {
			show = launches >= minLaunches && now - firstLaunch >= minDays * DAY_MS;
		} else {
			show = launches - prefs.getInt("shown_launches", 0) >= launchesToShowAgain
					&& now - shownAt >= daysToShowAgain * DAY_MS;
		}
		if (show) {
			prefs.edit().putLong("shown_at", now).putInt("shown_launches", launches).commit();
			showStarDialog();
		}
		return show;
	}

	private void showStarDialog() {
		RatingBar bar = new RatingBar(activity);
		bar.setNumStars(5);
		bar.setStepSize(1);
		new AlertDialog.Builder(activity).setTitle("How many stars would you give?").setView(bar)
				.setPositiveButton("OK", (dialog, which) -> onStarsChosen((int) bar.getRating()))
				.setNegativeButton("Later", null).show();
	}

	void onStarsChosen(int stars) {
		if (stars == 0) {
			return;
		}
		prefs.edit().putBoolean("done", true).commit();
		if (stars >= starThreshold.getStars()) {
			ReviewManager manager = ReviewManagerFactory.create(activity);
			manager.requestReviewFlow().addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					manager.launchReviewFlow(activity, task.getResult());
				}
			});
		} else if (feedbackMail != null) {
			try {
				activity.startActivity(feedbackMail.toIntent());
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}
