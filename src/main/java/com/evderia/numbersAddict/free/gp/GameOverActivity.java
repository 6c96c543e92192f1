/*
 * Shows the end-of-game screen. It reads level, score and one-shot count from the launching
 * intent, records the game in StatsStore, and offers name entry when the score qualifies for the
 * difficulty's list. onCreate loads the saved game model and clears it from storage at once; only
 * resumeAfterReward writes a model back, after a rewarded video, and then restarts GameActivity. A
 * rewarded-ad offer is only attempted when maybeShowRate showed nothing and the package name marks
 * a Google Play build. Leaving by the menu button, the new-game button or back goes through
 * savePlayerScore, which writes the score at most once.
 */
package com.evderia.numbersAddict.free.gp;

import app.bitmap.BitmapRenderer;

import game.scores.Difficulty;
import game.scores.ModelStorage;
import game.scores.ScoreEntry;
import game.scores.ScoreRepository;
import game.scores.ScoreSubmitter;
import game.scores.StatsStore;

import input.EditTextListener;

import rating.RatingPrompt;

import ratingconfig.FeedbackMail;
import ratingconfig.StarThreshold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evderia.numbersAddict.free.gp.model.NaModel;
import com.evderia.numbersAddict.free.gp.ui.EditTextBackEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import it.sephiroth.android.library.widget.HListView;

import java.util.Calendar;
import java.util.Locale;

public class GameOverActivity extends AppCompatActivity implements
		EditTextListener {

	/**
	 * Set by the load callback and cleared when the ad closes or fails to load. The reward
	 * dialog's accept button reads it.
	 */
	private RewardedAd rewardedAd;
	private boolean adsRequested = false;
	private boolean ratePromptShown = false;
	/**
	 * Filled in onCreate from the stored stats for the current difficulty.
	 */
	private int bestOneShot = 0;
	private boolean rewardPending = false;
	/**
	 * The "gameover" preferences, holding the last typed player name under "pseudo".
	 */
	SharedPreferences prefs;
	private Difficulty difficulty;
	private int level;
	/**
	 * Game state loaded from ModelStorage in onCreate. It may be null, and then resumeAfterReward
	 * builds a fresh model from difficulty, level and score.
	 */
	private NaModel model;
	private int oneShot;
	private int score;
	/**
	 * True only while name entry is shown and the score is not yet saved. It lets savePlayerScore
	 * insert one entry even when several exit paths call it.
	 */
	private boolean scoreToSave = false;
	private ScoreRepository scoreRepository;

	/**
	 * Asks whether to watch the rewarded video. Accepting shows the loaded ad. Refusing records
	 * the refusal, which shouldOfferRewardedAd later counts, and restores immersive mode.
	 */
	private void showRewardDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setView(getLayoutInflater().inflate(
						R.layout.reward_dialog,
						null))
				.setPositiveButton(
						R.string.free_try_game_over_yes_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									public void onAdDismissedFullScreenContent() {
										// The ad object is single use, so the reference is dropped
										// once it closes.
										rewardedAd = null;
									}

									public void onAdFailedToShowFullScreenContent(
											AdError adError) {
									}

									public void onAdShowedFullScreenContent() {
									}
								});
								if (rewardedAd != null) {
									rewardedAd
											.show(GameOverActivity.this,
													new OnUserEarnedRewardListener() {
														public void onUserEarnedReward(
																@NonNull RewardItem rewardItem) {
															// The game resumes from the reward callback rather
															// than on dismissal, so closing the video before the
															// reward is earned does not restart play.
															GameOverActivity.this
																	.resumeAfterReward();
														}
													});
								}
							}
						})
				.setNegativeButton(R.string.review_dialog_no_button_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Feeds the refused count that shouldOfferRewardedAd checks when
								// deciding later offers.
								new StatsStore(GameOverActivity.this)
										.recordRewardedVideoRefused();
								NumbersAddictApplication
										.enableImmersiveMode(GameOverActivity.this);
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.background_dark);
		alertDialog.show();
	}

	/**
	 * Loads a rewarded ad with the unit id from resources. The offer dialog appears only once
	 * loading succeeds.
	 */
	private void loadRewardedAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(this, getResources()
				.getText(R.string.main_rewarded_ad_unit_id).toString(),
				adRequest, new RewardedAdLoadCallback() {
					public void onAdLoaded(@NonNull RewardedAd ad) {
						rewardedAd = ad;
						// The callback can arrive after the user has already left this screen, so
						// a dialog is only shown on a live activity.
						if (!GameOverActivity.this.isFinishing()
								&& !GameOverActivity.this.isDestroyed()) {
							showRewardDialog();
						}
					}

					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						error.getMessage();
						// On failure nothing is offered and the screen stays as it is.
						rewardedAd = null;
					}
				});
	}

	/**
	 * Saves a score that was offered the name entry, once. The typed name may be empty. It is kept
	 * under "pseudo" so that onCreate can prefill the field next time.
	 */
	public void savePlayerScore() {
		if (!this.scoreToSave) {
			return;
		}
		// Cleared before saving, so a second call from another exit path returns at once.
		this.scoreToSave = false;
		EditText edit = findViewById(R.id.player_name_edit);
		String name = edit.getText().toString();
		// The entry goes into this difficulty's list, and saveAll persists every list before the
		// score is submitted through ScoreSubmitter.
		scoreRepository.getScores(difficulty)
				.insert(new ScoreEntry(score, name));
		scoreRepository.saveAll();
		ScoreSubmitter.getInstance().submitScore(score, difficulty, name);
		Editor editor = prefs.edit();
		editor.putString("pseudo", name);
		editor.apply();
	}

	/**
	 * Continues the lost game. With a stored model, its last three columns are cleared. Otherwise
	 * a new model carries over the same difficulty, level and score. The model is written back to
	 * ModelStorage, which onCreate had cleared, before GameActivity starts with after_reward set.
	 */
	void resumeAfterReward() {
		new StatsStore(this).recordRewardedVideoAccepted();
		if (this.model != null) {
			this.model.clearLastColumns(3);
		} else {
			this.model = new NaModel(9, 5);
			this.model.setType(this.difficulty);
			this.model.setLevel(this.level);
			this.model.setScore(this.score);
		}
		ModelStorage.saveModel(this, this.model);
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("game_type", this.difficulty);
		intent.putExtra("level_start", this.level);
		intent.putExtra("after_reward", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Builds a rating dialog in code, used by the Amazon branch of maybeShowRate. Rate and No both
	 * store "dontshowagain" through the given editor, which stops later prompts. Later only closes
	 * the dialog, so the prompt can come back at the next multiple of 20 games. With a null editor
	 * no choice is stored.
	 */
	protected void showRateDialog(Context context, final Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate Numbers Addict");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(context);
		title.setText(context.getResources().getText(
				R.string.review_dialog_review_title));
		title.setWidth(240);
		title.setPadding(4, 0, 4, 10);
		layout.addView(title);

		Button rateButton = new Button(context);
		rateButton.setText(context.getResources().getText(
				R.string.review_dialog_rate_button_text));
		rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					// commit writes synchronously, so the flag is on disk before the store page
					// opens.
					editor.commit();
				}
				dialog.dismiss();
				GameOverActivity.this.openStorePage();
			}
		});
		layout.addView(rateButton);

		Button laterButton = new Button(context);
		laterButton.setText(context.getResources().getText(
				R.string.review_dialog_later_button_text));
		laterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(laterButton);

		Button noButton = new Button(context);
		noButton.setText(context.getResources().getText(
				R.string.review_dialog_no_button_text));
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		layout.addView(noButton);

		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.background_dark);
		dialog.show();
	}

	/**
	 * Reapplies immersive mode when the name field's keyboard is closed with back.
	 */
	@Override
	public void onEditTextImeBack(EditTextBackEvent ctrl, String text) {
		NumbersAddictApplication.applyImmersiveMode(this, false);
	}

	public void onClickedMenu(View v) {
		returnToMenu();
	}

	/**
	 * Saves any pending score first, then returns to level choice for the same difficulty.
	 */
	public void onClickedNewGame(View v) {
		savePlayerScore();
		Intent intent = new Intent(v.getContext(),
				StartLevelChoiceActivity.class);
		// Activities above an existing level-choice screen are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("game_type", this.difficulty);
		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		// It must be requested before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.activity_game_over);
		// The model is removed from storage right after loading. Only resumeAfterReward puts it
		// back.
		this.model = ModelStorage.loadModel(this);
		ModelStorage.clearModel(this);
		this.prefs = getSharedPreferences("gameover", MODE_PRIVATE);
		// Any failure reading the extra, such as a ClassCastException from a value of another
		// type, falls back to easy.
		try {
			this.difficulty = (Difficulty) getIntent().getExtras()
					.getSerializable("game_type");
			if (this.difficulty == null) {
				this.difficulty = Difficulty.kEasy;
			}
		} catch (Exception ex) {
			this.difficulty = Difficulty.kEasy;
		}
		// Missing int extras read as 0, and a score of 0 hides the name entry below.
		this.level = getIntent().getExtras().getInt("level");
		this.score = getIntent().getExtras().getInt("score");
		this.oneShot = getIntent().getExtras().getInt("one_shot");
		this.scoreRepository = new ScoreRepository(this);
		// Asks this difficulty's list whether the score would earn a place in it.
		boolean showSaveScoreFeature = this.scoreRepository
				.getScores(this.difficulty).qualifies(this.score);
		TextView levelText = findViewById(R.id.score_level_text);
		TextView scoreText = findViewById(R.id.score_score_text);
		TextView oneShotText = findViewById(R.id.score_oneshot_text);
		levelText.setText(String.valueOf(this.level));
		scoreText.setText(String.valueOf(this.score));
		// The one-shot view may be absent from the layout, hence the null check.
		if (oneShotText != null) {
			oneShotText.setText(String.valueOf(this.oneShot));
		}
		// The keyboard does not pop up for the name field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Name entry is offered only for a nonzero score that qualifies for the list. INVISIBLE
		// keeps the layout space.
		if (!showSaveScoreFeature || this.score == 0) {
			TextView nameLabel = findViewById(R.id.player_name_text);
			EditText nameEdit = findViewById(R.id.player_name_edit);
			TextView newLevelText = findViewById(R.id.player_new_level);
			TextView skipText = findViewById(R.id.player_save_skip);
			nameLabel.setVisibility(View.INVISIBLE);
			nameEdit.setVisibility(View.INVISIBLE);
			if (newLevelText != null) {
				newLevelText.setVisibility(View.INVISIBLE);
			}
			skipText.setVisibility(View.INVISIBLE);
		} else {
			// Marks the score for saving on exit and prefills the last name used.
			this.scoreToSave = true;
			String pseudo = this.prefs.getString("pseudo", "");
			EditTextBackEvent nameEdit = findViewById(R.id.player_name_edit);
			nameEdit.setText(pseudo);
			nameEdit.setOnEditTextImeBackListener(this);
			nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Leaving the field restores immersive mode.
					if (!hasFocus) {
						NumbersAddictApplication.applyImmersiveMode(
								GameOverActivity.this, false);
					}
				}
			});
			nameEdit.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int actionId,
						KeyEvent keyEvent) {
					// Returning false lets the default action still close the keyboard.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						NumbersAddictApplication.applyImmersiveMode(
								GameOverActivity.this, false);
					}
					return false;
				}
			});
		}
		// Grey default background. The image theme replaces it with the theme color and decodes
		// the logo sampled to the display width.
		int backgroundColor = Color.rgb(61, 61, 61);
		ImageView iv = findViewById(R.id.score_main_logo_image);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
			iv.setImageBitmap(BitmapRenderer.decodeSampledAsset(this,
					"game_over_logo.png", getWindowManager()
							.getDefaultDisplay().getWidth(), 0));
		}
		iv.getRootView().setBackgroundColor(backgroundColor);
		// The game is recorded before the rating and ad checks, which read the same stats store.
		StatsStore store = new StatsStore(this);
		store.recordGame(this.difficulty, this.score, this.level, this.oneShot);
		this.bestOneShot = store.getStats(this.difficulty).getBestOneShot();
		this.ratePromptShown = maybeShowRate();
		// && binds tighter than ||. The button is hidden on non-test builds, or in the image
		// theme when analytics are not allowed.
		if (!NumbersAddictApplication.isTestBuild()
				|| NumbersAddictApplication.isImageTheme()
				&& !NumbersAddictApplication.isAnalyticsAllowed()) {
			((Button) findViewById(R.id.test_analytics_button))
					.setVisibility(View.INVISIBLE);
		}
		// The ad offer is skipped whenever a rating prompt was shown in this visit.
		if (!this.ratePromptShown && isGooglePlayPackage()) {
			checkRewardedAd();
		}
		// When isLiteBuild is false, the highscore button, instructions, introduced-at text and
		// list are hidden, keeping their layout space.
		if (!NumbersAddictApplication.isLiteBuild()) {
			Button highscoreButton = findViewById(R.id.highscore_button);
			TextView instructionsText = findViewById(R.id.main_instructions_text);
			TextView introducedAtText = findViewById(R.id.main_introduced_at_text);
			HListView listView = findViewById(R.id.main_listview);
			highscoreButton.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			introducedAtText.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
		NumbersAddictApplication.logPostScore(this, this.difficulty,
				this.level, this.score);
		NumbersAddictApplication.loadInterstitialAd(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held key are ignored, so the score is saved and the menu opened only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// Immersive mode is reapplied each time the screen returns to the foreground, for example
		// after the video or another activity.
		NumbersAddictApplication.applyImmersiveMode(this, false);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns whether a rating prompt was shown, and onCreate uses that to suppress the ad offer.
	 * The Amazon branch counts the current game: 39 stored games give 40, and 40 % 20 == 0 shows
	 * the dialog, while 41 does not. Other builds hand the decision to RatingPrompt: at least 20
	 * launches and 1 day, then every 20 launches or 10 days, with a four-star threshold and in-app
	 * review. Its result is returned unchanged.
	 */
	protected boolean maybeShowRate() {
		if (NumbersAddictApplication.isHuawei()) {
			return false;
		}
		SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return false;
		}
		// Amazon builds use the built-in dialog, shown every 20 games
		if (isAmazonPackage()) {
			int totalGames = new StatsStore(this).getTotalGames() + 1;
			if (totalGames % 20 != 0) {
				return false;
			}
			showRateDialog(this, prefs.edit());
			return true;
		}
		return new RatingPrompt(this).setMinLaunches(20).setMinDays(1)
				.setLaunchesToShowAgain(20).setDaysToShowAgain(10)
				.setStarThreshold(StarThreshold.FOUR)
				.setFeedbackMail(new FeedbackMail("contact@studio.example",
						"Number Addict (android)", null, null))
				.useInAppReview().showIfConditionsMet();
	}

	/**
	 * Saves any pending score, then returns to the existing main menu and removes the screens
	 * above it.
	 */
	protected void returnToMenu() {
		savePlayerScore();
		Intent intent = new Intent(this, NumbersAddictActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Decides whether to offer a rewarded video. It needs level 11 or more, a score above 2000 and
	 * more than ten games played in total. The level must be within 5 of the best: with a best of
	 * 20, level 14 fails and level 15 passes. Three or more accepts always allow an offer. Three
	 * or more refusals with no accept never do. Otherwise one hour must have passed since the
	 * stored timestamp.
	 */
	protected boolean shouldOfferRewardedAd() {
		if (this.level < 11 || this.score <= 2000) {
			return false;
		}
		StatsStore stats = new StatsStore(this);
		if (stats.getTotalGames() > 10) {
			if (this.level < stats.getStats(this.difficulty).getMaxLevel() - 5) {
				return false;
			}
			int refusedCount = stats.getRewardedVideoRefusedCount();
			int acceptedCount = stats.getRewardedVideoAcceptedCount();
			if (acceptedCount >= 3) {
				return true;
			}
			if (refusedCount >= 3 && acceptedCount == 0) {
				return false;
			}
			long lastRefusedAt = stats.getRewardedVideoTimestamp();
			// at least one hour since the last offer
			if (Calendar.getInstance().getTimeInMillis() > DateUtils.HOUR_IN_MILLIS
					+ lastRefusedAt) {
				return true;
			}
		}
		return false;
	}

	protected boolean isAmazonPackage() {
		// Locale.ENGLISH keeps the lowercase result independent of the device locale.
		return getPackageName().toLowerCase(Locale.ENGLISH).contains("amazon");
	}

	protected boolean isGooglePlayPackage() {
		return getPackageName().toLowerCase(Locale.ENGLISH).contains(".gp");
	}

	/**
	 * rewardPending records that an offer is wanted. The dialog itself waits for the ad to load.
	 */
	protected void checkRewardedAd() {
		this.rewardPending = false;
		if (!shouldOfferRewardedAd()) {
			return;
		}
		this.rewardPending = true;
		loadRewardedAd();
	}

	/**
	 * Opens the Amazon store page for Amazon packages and the Play store's market: page for the
	 * others. Both are keyed by this package name.
	 */
	protected void openStorePage() {
		if (isAmazonPackage()) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ getPackageName()));
			startActivity(intent);
			return;
		}
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName())));
	}
}
