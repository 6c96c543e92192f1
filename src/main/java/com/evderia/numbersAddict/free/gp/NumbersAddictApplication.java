/*
 * Application subclass that, when created, reads theme colours and flags from string resources
 * into static fields, initialises shared game resources, schedules a recurring welcome-back alarm,
 * and compares the stored version code with the installed one to run first-run or upgrade setup.
 * Static helpers let activities read those theme values, log analytics events, apply immersive
 * full-screen flags, and load and show a single cached interstitial ad. The immersive flags are
 * applied again whenever the system bars reappear or the decor view's focus changes. Several
 * helpers go through resolveContext or initializeAds, which prefer the application context stored
 * in onCreate over the context they are given.
 */
package com.evderia.numbersAddict.free.gp;

import app.bitmap.GameLifecycle;

import game.scores.Difficulty;
import game.scores.SettingsStore;
import game.scores.StatsStore;

import base.BaseApplication;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.evderia.numbersAddict.free.gp.notif.PushReceiver;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NumbersAddictApplication extends BaseApplication {

	private static boolean imageTheme;
	private static boolean analyticsAllowed = true;
	private static Context appContext;
	private static int backgroundColor;
	/**
	 * Holds at most one loaded ad: non-null means one is ready to show, and every full-screen
	 * callback sets it back to null, so each loaded ad is shown at most once.
	 */
	private static InterstitialAd interstitialAd = null;
	private static int accentColor;
	private static boolean imagePlayButtons = true;
	private static int panelColor;
	private static int boardEndColor;
	private static boolean gridImage;
	private static boolean hasAccentColor;
	/**
	 * Parsed from the gameboard_ratio resource; becomes 0 when that text is not a number.
	 */
	private static double gridMarginRatio;
	private static int boardStartColor;
	/**
	 * Nine bubble colours, filled only when the grid_colors resource lists exactly nine values. They
	 * are read 1-based through getBubbleColor.
	 */
	private static int[] bubbleColors = new int[9];
	private static boolean customBubbleColors;
	/**
	 * Every welcome-back scheduling uses this same request code with the same intent, so each call
	 * resolves to the same PendingIntent and replaces the earlier alarm instead of adding another.
	 */
	private static int alarmRequestCode = 121077;

	/**
	 * True only when the package name, lower-cased with English rules, contains "amazon"; false
	 * until onCreate has stored the application context.
	 */
	public static boolean isAmazon() {
		if (appContext == null) {
			return false;
		} else {
			return appContext.getPackageName().toLowerCase(Locale.ENGLISH).contains("amazon");
		}
	}

	public static boolean isLiteBuild() {
		return false;
	}

	public static boolean isPremiumBuild() {
		return false;
	}

	/**
	 * Same package-name test as isAmazon, looking for "huawei" instead.
	 */
	public static boolean isHuawei() {
		if (appContext == null) {
			return false;
		} else {
			return appContext.getPackageName().toLowerCase(Locale.ENGLISH).contains("huawei");
		}
	}

	public static boolean isTestBuild() {
		return false;
	}

	/**
	 * Returns at once when an ad is already cached; otherwise it starts an asynchronous load. Any
	 * IllegalStateException from muting is ignored so the load still goes ahead. The unit id comes
	 * from a string resource, with a fallback used when reading it throws NullPointerException.
	 * The field is filled only in onAdLoaded, so a call made before that callback arrives starts
	 * another load.
	 */
	public static void loadInterstitialAd(final Context context) {
		if (interstitialAd != null) {
			return;
		}
		Context ctx = resolveContext(context);
		try {
			MobileAds.setAppMuted(true);
			MobileAds.setAppVolume(0F);
		} catch (IllegalStateException e) {
		}
		String unitId;
		try {
			unitId = ctx.getResources().getText(R.string.admob_interstitial_id).toString();
		} catch (NullPointerException n) {
			unitId = "ca-app-pub-0000000000000000/0000000000";
		}

		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(ctx, unitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				// Setting the field to null on show, dismiss or show failure means the next
				// showInterstitialIfReady finds nothing cached and starts a fresh load.
				interstitialAd = ad;
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						interstitialAd = null;
					}
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						interstitialAd = null;
						adError.getMessage();
					}
					@Override
					public void onAdShowedFullScreenContent() {
						interstitialAd = null;
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Nothing is cached after a failed load, so the next showInterstitialIfReady call
				// tries again.
				interstitialAd = null;
				loadAdError.getMessage();
			}
		});
	}

	/**
	 * Sends the difficulty name, minus its first character, as the CHARACTER parameter; for
	 * example, if difficulty.toString() returns "kEasy", the parameter is "Easy".
	 */
	public static void logPostScore(Context context, Difficulty difficulty, int level, int finalScore) {
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(resolveContext(context));
		String difficultyString = difficulty.toString();

		String characterString = difficultyString.substring(1);
		Bundle params = new Bundle();
		params.putLong(FirebaseAnalytics.Param.SCORE, finalScore);
		params.putLong(FirebaseAnalytics.Param.LEVEL, level);
		params.putString(FirebaseAnalytics.Param.CHARACTER, characterString);
		fa.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
	}

	public static void logTutorialBegin(Context context) {
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(resolveContext(context));
		fa.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
	}

	public static void logTutorialComplete(Context context) {
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(resolveContext(context));
		fa.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
	}

	/**
	 * Logs the standard unlock event with the id as a parameter, then logs a second event named
	 * after the id itself, so each achievement also shows up as a separate event.
	 */
	public static void logUnlockAchievement(Context context, String achievementId) {
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(resolveContext(context));
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
		fa.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
		fa.logEvent(achievementId, null);
	}

	/**
	 * Fresh-install defaults: soft UI effects are off and the bubble unlock dialog is set to be
	 * shown.
	 */
	private void onFirstRun() {
		SettingsStore settings = new SettingsStore(appContext);
		settings.setSoftUiEffects(false);
		settings.setShowBubbleUnlockDlg(true);
	}

	private void onVersionUpgraded(int oldVersion, int newVersion) {
		if (oldVersion <= 68) {
			// Installs upgraded from version code 68 or older get soft UI effects
			(new SettingsStore(appContext)).setSoftUiEffects(true);
		}
	}

	/**
	 * Applies the immersive sticky flags only while the full-screen setting is on; when it is off,
	 * the current system UI state is left as it is.
	 */
	private static void hideSystemUi(View decorView) {
		SettingsStore settings = new SettingsStore(decorView.getContext());
		if (settings.isFullScreen()) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
				View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Ads are considered only once more than three games have been played in total, so from the
	 * fourth game on. With an ad cached, it is shown; without one, this call only starts a load,
	 * and any ad appears on a later call.
	 */
	public static void showInterstitialIfReady(Activity activity, StatsStore statsStore) {
		if (statsStore.getTotalGames() > 3) {
			initializeAds(activity);
			if (interstitialAd != null) {
				interstitialAd.getResponseInfo().getMediationAdapterClassName();
				interstitialAd.show(activity);
			} else {
				loadInterstitialAd(activity);
			}
		}
	}

	public static void enableImmersiveMode(Activity activity) {
		applyImmersiveMode(activity, true);
	}

	/**
	 * Hides the system UI now, then installs two listeners on the decor view. One hides the UI
	 * again when the status bar becomes visible; the other does so on every focus change.
	 */
	public static void applyImmersiveMode(Activity activity, boolean enable) {
		View decorView = activity.getWindow().getDecorView();
		hideSystemUi(decorView);
		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
		decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				hideSystemUi(view);
			}
		});
	}

	/**
	 * Only in full-screen mode: the dialog window is marked not focusable, and ALT_FOCUSABLE_IM
	 * and keep-screen-on are added to it.
	 */
	public static void applyDialogFlags(AlertDialog dialog) {
		SettingsStore settings = new SettingsStore(dialog.getContext());
		if (settings.isFullScreen()) {
			dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE,
				LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().addFlags(
				LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				LayoutParams.FLAG_KEEP_SCREEN_ON
			);
		}
	}

	public static void onActivityResumed(Activity activity) {
	}

	public static Context getAppContext() { return appContext; }

	public static int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * One-based lookup. getBubbleColor(1) reads bubbleColors[0], while 0 or 10 returns 0; every
	 * slot also stays 0 when grid_colors did not list nine colours.
	 */
	public static int getBubbleColor(int i) {
		if (i < 1 || i > 9) {
			return 0;
		}
		return bubbleColors[i-1];
	}

	public static double getGridMarginRatio() {
		return gridMarginRatio;
	}

	public static int getBoardEndColor() {
		return boardEndColor;
	}

	public static int getBoardStartColor() {
		return boardStartColor;
	}

	public static boolean hasCustomBubbleColors() {
		return customBubbleColors;
	}

	public static boolean hasGridImage() {
		return gridImage;
	}

	public static boolean hasAccentColor() {
		return hasAccentColor;
	}

	public static int getPanelColor() {
		return panelColor;
	}

	public static int getAccentColor() {
		return accentColor;
	}

	public static boolean isImageTheme() {
		return imageTheme;
	}

	public static boolean hasImagePlayButtons() { return imagePlayButtons; }

	/**
	 * Returns the context stored in onCreate once it exists, and falls back to the caller's
	 * context before that.
	 */
	protected static Context resolveContext(Context context) {
		if (appContext != null) {
			return appContext;
		} else {
			return context;
		}
	}

	public static boolean isAnalyticsAllowed() {
		return analyticsAllowed;
	}

	/**
	 * getAndSet lets initialisation run once even with concurrent callers: the first caller sees
	 * false and initialises, and every later caller sees true and returns.
	 */
	private static final AtomicBoolean adsInitialized = new AtomicBoolean(false);

	public static void initializeAds(Context ctx) {
		if (adsInitialized.getAndSet(true)) {
			return;
		}
		if (appContext != null) {
			ctx = appContext;
		}
		MobileAds.initialize(ctx);
	}

	/**
	 * Sets an inexact repeating RTC_WAKEUP alarm that first fires seven days from now and then
	 * about every eight days, sending a broadcast to PushReceiver. Because onCreate calls this on
	 * each app start, the first firing keeps moving to seven days after the latest launch. On
	 * Android O and later it also creates the notification channel; creating a channel that
	 * already exists does not duplicate it.
	 */
	public static void scheduleWelcomeBackNotification(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		Intent intent = new Intent(context, PushReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequestCode,
			intent, PendingIntent.FLAG_MUTABLE);
		AlarmManager alarmManager = (AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				8 * DateUtils.DAY_IN_MILLIS, pendingIntent);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("NumbersAddict-GoBack", "Welcome back", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("Welcome back Numbers Addict players");
			NotificationManager notificationManager = context.getSystemService(
				NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * True only when a cached ad's mediation adapter class name contains "Vungle"; false when no
	 * ad is cached or that name is null.
	 */
	public static boolean hasVungleAd() {
		if (interstitialAd != null &&
				interstitialAd.getResponseInfo().getMediationAdapterClassName() != null &&
				interstitialAd.getResponseInfo().getMediationAdapterClassName().contains("Vungle")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Boolean flags become true only for the text "true", in any letter case. A colour string is
	 * parsed only when it is non-empty, so an empty resource leaves the earlier value (0 in a new
	 * process); non-empty strings must be in a form Color.parseColor accepts. A missing resource
	 * throws NotFoundException, which silently ends the whole load and leaves the later fields at
	 * their previous values.
	 */
	protected void loadConfigFromResources() {
		try {
			imageTheme = getResources().getText(R.string.ads_enabled).toString()
				.equalsIgnoreCase("true");
			gridImage = (getResources().getText(R.string.sound_enabled).toString()
				.equalsIgnoreCase("true"));
			imagePlayButtons = getResources().getText(R.string.ads_allowed).toString()
					.equalsIgnoreCase("true");
			analyticsAllowed = getResources().getText(R.string.analytics_allowed).toString()
				.equalsIgnoreCase("true");
			try {
				gridMarginRatio = Double.parseDouble(getResources().getText(R.string.gameboard_ratio).toString());
			} catch (NumberFormatException e) {
				gridMarginRatio = 0;
			}
			String colorStr = getResources().getText(R.string.primary_color).toString();
			if (colorStr.length() != 0) {
				boardEndColor = Color.parseColor(colorStr);
			}
			colorStr = getResources().getText(R.string.secondary_color).toString();
			if (colorStr.length() != 0) {
				boardStartColor = Color.parseColor(colorStr);
			}
			colorStr = getResources().getText(R.string.tertiary_color).toString();
			if (colorStr.length() != 0) {
				panelColor = Color.parseColor(colorStr);
			}
			colorStr = getResources().getText(R.string.background_color).toString();
			if (colorStr.length() != 0) {
				backgroundColor = Color.parseColor(colorStr);
			}
			colorStr = getResources().getText(R.string.accent_color).toString();
			if (colorStr.length() != 0) {
				accentColor = Color.parseColor(colorStr);
				hasAccentColor = true;
			} else {
				hasAccentColor = false;
			}
			// Reset before parsing, so a grid_colors list without exactly nine entries leaves the
			// flag false.
			customBubbleColors = false;
			String gridColors = getResources().getText(R.string.grid_colors).toString();
			// Expects nine Color.parseColor strings joined by commas, e.g. "#FF0000,#00FF00,…".
			// Any other count keeps the default colours.
			String[] values = gridColors.split(",");
			if (values.length == 9) {
				customBubbleColors = true;
				for (int j = 0; j < values.length; j++) {
					bubbleColors[j] = Color.parseColor(values[j]);
				}
			}
		} catch (Resources.NotFoundException e) {

		}
	}

	/**
	 * Loads the AsyncTask class on the main thread before any task is run.
	 */
	protected void preloadAsyncTask() {
		try {
			// Any Throwable, including a class that cannot be found, is swallowed so app start
			// continues.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set first, because onFirstRun and onVersionUpgraded build a SettingsStore from
		// appContext and the static helpers resolve to it.
		appContext = getApplicationContext();
		loadConfigFromResources();
		GameLifecycle.initResources(this);

		preloadAsyncTask();

		scheduleWelcomeBackNotification(this);

		// A stored code of 0 means there is no record yet, so this is a first run; a different
		// non-zero code means an upgrade. For example, stored 68 and installed 70 stores 70 and
		// calls onVersionUpgraded(68, 70), which turns soft UI effects on. If the package lookup
		// fails, currentVersion stays 0.
		SharedPreferences prefs = getSharedPreferences("version", Context.MODE_PRIVATE);
		int lastVersion = prefs.getInt("version", 0);
		int currentVersion = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The new code is queued with apply() before the hook runs. Equal codes match neither
		// branch, so nothing is written.
		if (lastVersion != currentVersion && lastVersion != 0) {
			//upgraded
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("version", currentVersion);
			editor.apply();
			onVersionUpgraded(lastVersion, currentVersion);
		} else if (lastVersion == 0) {
			//first run
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("version", currentVersion);
			editor.apply();
			onFirstRun();
		}
	}

	/**
	 * Re-hides the system UI whenever a visibility change reports the FULLSCREEN flag as cleared,
	 * meaning the status bar has come back; hideSystemUi still checks the full-screen setting.
	 */
	static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

		private View decorView;

		public SystemUiVisibilityListener(View v) {
			decorView = v;
		}

		@Override
		public void onSystemUiVisibilityChange(int value) {
			if ((value & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				hideSystemUi(decorView);
			}
		}
	}
}
