/*
 * Main menu. It chooses the intro or the plain layout, sends difficulty buttons through a one-time
 * instructions step before level choice, and reopens level choice when a saved model exists. It
 * also requests user-messaging consent and initialises ads once consent allows it.
 * adsInitRequested keeps that initialisation to at most one run, although two consent callbacks
 * try it.
 */
package com.evderia.numbersAddict.free.gp;

import app.bitmap.BitmapRenderer;

import game.scores.Difficulty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evderia.numbersAddict.free.gp.instructions.FastInstructionPage1;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage1;
import com.evderia.numbersAddict.free.gp.ui.IntroView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.vungle.ads.VunglePrivacySettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class NumbersAddictActivity extends Activity implements OnClickListener {
	private SharedPreferences prefs;
	private ConsentInformation consentInformation;
	/**
	 * compareAndSet lets only the first caller that sees canRequestAds start initialisation.
	 */
	private final AtomicBoolean adsInitRequested = new AtomicBoolean(false);
	/**
	 * True while the intro layout is in use. It decides which scores screen opens.
	 */
	boolean introEnabled;

	public NumbersAddictActivity() {
		this.introEnabled = true;
	}

	private void initAdsIfAllowed(Context context) {
		if (consentInformation.canRequestAds()
				&& adsInitRequested.compareAndSet(false, true)) {
			NumbersAddictApplication.initializeAds(context);
		}
	}

	protected void markInstructionsRead() {
		if (!hasReadInstructions()) {
			Editor editor = this.prefs.edit();
			editor.putBoolean("readInstructions", true);
			editor.apply();
		}
	}

	/**
	 * The first call marks instructions as read and opens the fast instructions with
	 * instruction_then_play set. Later calls go straight to level choice.
	 */
	protected void startGame(Difficulty difficulty) {
		if (hasReadInstructions()) {
			Intent intent = new Intent(this, StartLevelChoiceActivity.class);
			intent.putExtra("game_type", difficulty);
			startActivityForResult(intent, 0);
			return;
		}
		markInstructionsRead();
		Intent intent2 = new Intent(this, FastInstructionPage1.class);
		intent2.putExtra("instruction_then_play", true);
		intent2.putExtra("game_type", difficulty);
		startActivityForResult(intent2, 0);
	}

	protected boolean shouldShowSignIn() {
		// Defaults to showing the sign-in button when nothing is stored.
		return this.prefs.getBoolean("previousDisplaySignIn", true);
	}

	protected boolean hasReadInstructions() {
		return this.prefs.getBoolean("readInstructions", false);
	}

	/**
	 * The icon is 1.6 times the text size, and the left padding is 0.8 times that. Text of 30 px
	 * gives a 48 px icon and 38 px padding.
	 */
	protected void applyIconToButton(Button button, String assetName) {
		double textSize = button.getTextSize() * 1.6;
		int textSizeInt = (int) textSize;
		Bitmap bitmap = BitmapRenderer.loadAssetBitmapScaled(this, assetName,
				textSizeInt, textSizeInt);

		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		button.setPadding((int) (textSize * 0.8), 0, 0, 0);
	}

	/**
	 * Ads may start right after the consent info update if consent already allows them. Otherwise
	 * they start after the form step, which also applies the GDPR status.
	 */
	protected void requestConsent() {
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this,
				new ConsentRequestParameters.Builder().build(), () -> {
					initAdsIfAllowed(this);
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
						if (formError != null) {
							String.format("UserMessagingPlatform error %s: %s",
									Integer.valueOf(formError.getErrorCode()), formError.getMessage());
						}
						applyGdprStatus();
						initAdsIfAllowed(this);
					});
				}, requestConsentError -> {
					String.format("UserMessagingPlatform error %s: %s", Integer.valueOf(requestConsentError.getErrorCode()), requestConsentError.getMessage());
				});
	}

	protected void applyGdprStatus() {
		// Null when requestConsent has not run yet.
		if (consentInformation == null) {
			return;
		}
		if (consentInformation.getConsentStatus() != 2) {
			VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
		}
	}

	public void onSignInClicked() {
	}

	public void onClick(View v) {
		if (v.getId() == R.id.sign_in_button) {
			onSignInClicked();
		}
	}

	public void onClickedEasy(View v) {
		startGame(Difficulty.kEasy);
	}

	public void onClickedExpert(View v) {
		startGame(Difficulty.kExpert);
	}

	public void onClickedInstructions(View v) {
		markInstructionsRead();
		Intent intent = new Intent(v.getContext(), InstructionPage1.class);
		intent.putExtra("instruction_then_play", false);
		startActivityForResult(intent, 0);
	}

	public void onClickedMedium(View v) {
		startGame(Difficulty.kMedium);
	}

	/**
	 * Opens the intro-style scores screen when the intro layout is active, otherwise the plain
	 * one.
	 */
	public void onClickedScore(View v) {
		if (this.introEnabled) {
			Intent intent = new Intent(v.getContext(),
					ScoresIntroActivity.class);
			startActivityForResult(intent, 0);
			return;
		}
		Intent intent2 = new Intent(v.getContext(), ScoresActivity.class);
		startActivityForResult(intent2, 0);
	}

	public void onClickedSettings(View v) {
		Intent intent = new Intent(v.getContext(), SettingsActivity.class);
		startActivityForResult(intent, 0);
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		NumbersAddictApplication.enableImmersiveMode(this);
		boolean premiumBuild = NumbersAddictApplication.isPremiumBuild();
		this.introEnabled = premiumBuild;
		// Premium builds try the intro layout, and an inflate failure falls back to the main
		// layout.
		if (premiumBuild) {
			try {
				setContentView(R.layout.activity_intro);
			} catch (InflateException ex) {
				this.introEnabled = false;
			}
		}
		if (!this.introEnabled) {
			setContentView(R.layout.activity_main);
		}
		// The "intro" preferences hold readInstructions and previousDisplaySignIn.
		this.prefs = getSharedPreferences("intro", MODE_PRIVATE);
		SharedPreferences savedModelPrefs = getSharedPreferences("model", MODE_PRIVATE);
		// A saved game sends the user on with its stored difficulty, defaulting to easy.
		// Difficulty.valueOf throws on a name that is not a constant.
		if (savedModelPrefs.getBoolean("hasSavedModel", false)) {
			startGame(Difficulty.valueOf(savedModelPrefs.getString("type_",
					Difficulty.kEasy.name())));
		}
		// The sign-in button is only looked up with the intro layout.
		if (this.introEnabled) {
			findViewById(R.id.sign_in_button).setVisibility(
					shouldShowSignIn() ? View.VISIBLE : View.GONE);
			findViewById(R.id.sign_in_button).setOnClickListener(this);
		}
		// In the image theme, icons are optional, left margins are zeroed, and the easy button is
		// pushed down by five times its text size.
		if (NumbersAddictApplication.isImageTheme()) {
			Button btEasy = findViewById(R.id.button_easy);
			Button btNormal = findViewById(R.id.button_medium);
			Button btHard = findViewById(R.id.button_expert);
			if (NumbersAddictApplication.hasImagePlayButtons()) {
				applyIconToButton(btEasy, "icon_difficulty_easy.png");
				applyIconToButton(btNormal, "icon_difficulty_normal.png");
				applyIconToButton(btHard, "icon_difficulty_hard.png");
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btEasy
					.getLayoutParams();
			params.leftMargin = 0;
			params.topMargin = (int) (params.topMargin + btEasy.getTextSize() * 5.0f);
			btEasy.setLayoutParams(params);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) findViewById(
					R.id.button_medium).getLayoutParams();
			params2.leftMargin = 0;
			btNormal.setLayoutParams(params2);
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) findViewById(
					R.id.button_expert).getLayoutParams();
			params3.leftMargin = 0;
			btHard.setLayoutParams(params3);
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) findViewById(
					R.id.score_button).getLayoutParams();
			params4.leftMargin = 0;
			findViewById(R.id.score_button).setLayoutParams(params4);
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) findViewById(
					R.id.button_instructions).getLayoutParams();
			params5.leftMargin = 0;
			findViewById(R.id.button_instructions).setLayoutParams(params5);
			LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) findViewById(
					R.id.settings_button).getLayoutParams();
			params6.leftMargin = 0;
			findViewById(R.id.settings_button).setLayoutParams(params6);
		}
		requestConsent();
	}

	protected void onDestroy() {
		((IntroView) findViewById(R.id.intro_view)).recycleBitmaps();
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		NumbersAddictApplication.onActivityResumed(this);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}
}
