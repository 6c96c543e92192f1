/*
 * Checks the main menu and the paths out of it: first start, the version upgrade, ad consent, the
 * short tutorial on a first play, the six-page how-to-play, and touches on the intro view. Each
 * page is built from the intent the previous page started, through open(). open() also checks that
 * the page's content fits the height the layout gave it. After the first play has been taught, a
 * difficulty button goes straight to the level choice.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.instructions.FastInstructionPage1;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage1;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage2;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage3;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage4;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage5;
import com.evderia.numbersAddict.free.gp.instructions.InstructionPage6;
import com.evderia.numbersAddict.free.gp.ui.IntroView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vungle.ads.VunglePrivacySettings;

import game.scores.Difficulty;
import game.scores.SettingsStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static NumbersAddictActivity menu() {
		return Robolectric.setupActivity(NumbersAddictActivity.class);
	}

	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		// The class is checked before building, so a wrong next page fails as a name mismatch.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T page = Robolectric.buildActivity(type, intent).setup().get();
		GameTestSupport.idle();
		// Every control of the page stands whole on the screen: what the page needs is no taller.
		View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		int height = content.getHeight();
		content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(type.getSimpleName() + " is cut off", content.getMeasuredHeight() <= height);
		return page;
	}

	@Test
	public void startLoadsSettingsSchedulesWelcomeBackAndShowsMenu() {
		NumbersAddictActivity menu = menu();
		// A fresh start stores version 69. With no older version stored, soft UI effects stay off,
		// unlike the upgrade case below.
		assertEquals(69, app().getSharedPreferences("version", 0).getInt("version", 0));
		SettingsStore settings = new SettingsStore(app());
		assertTrue(settings.isShowBubbleUnlockDlg());
		assertFalse(settings.isSoftUiEffects());
		AlarmManager alarms = app().getSystemService(AlarmManager.class);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("NumbersAddict-GoBack"));
		assertNotNull(menu.findViewById(R.id.intro_view));
		assertEquals("Easy", ((Button) menu.findViewById(R.id.button_easy)).getText().toString());
	}

	@Test
	public void upgradeFromVersion68OrOlderTurnsSoftEffectsOn() {
		// Stored version 68 and a rerun of onCreate turn soft effects on and store 69. With 69
		// already stored, a rerun leaves the setting off, so the upgrade acts only on older
		// versions.
		app().getSharedPreferences("version", 0).edit().putInt("version", 68).commit();
		((NumbersAddictApplication) app()).onCreate();
		assertTrue(new SettingsStore(app()).isSoftUiEffects());
		assertEquals(69, app().getSharedPreferences("version", 0).getInt("version", 0));
		new SettingsStore(app()).setSoftUiEffects(false);
		app().getSharedPreferences("version", 0).edit().putInt("version", 69).commit();
		((NumbersAddictApplication) app()).onCreate();
		assertFalse(new SettingsStore(app()).isSoftUiEffects());
	}

	@Test
	public void consentStartsAdsOnceAndTellsVungle() {
		menu();
		// The first menu initializes ads and sets the Vungle GDPR status to true. A second menu
		// leaves the initialize count unchanged.
		int initialized = MobileAds.getInitializeCount();
		assertTrue(initialized >= 1);
		assertEquals(Boolean.TRUE, VunglePrivacySettings.getGDPRStatus());
		menu();
		assertEquals(initialized, MobileAds.getInitializeCount());
	}

	@Test
	public void firstPlayGoesThroughShortTutorialThenStraightToLevelChoice() {
		NumbersAddictActivity menu = menu();
		List<String> events = FirebaseAnalytics.getInstance(app()).getEvents();
		// The first play on Medium goes through three pages: the fast first page, then the full
		// set's pages 4 and 5. It ends on the level choice for Medium, and logs exactly tutorial
		// begin and tutorial complete.
		menu.findViewById(R.id.button_medium).performClick();
		FastInstructionPage1 page1 = open(FastInstructionPage1.class, next(menu));
		assertEquals("How to play 1/3", ((TextView) page1.findViewById(R.id.instructionHeading)).getText().toString());
		page1.findViewById(R.id.nextButton).performClick();
		InstructionPage4 page2 = open(InstructionPage4.class, next(page1));
		assertEquals("How to play 2/3", ((TextView) page2.findViewById(R.id.instructionHeading)).getText().toString());
		page2.findViewById(R.id.nextButton).performClick();
		InstructionPage5 page3 = open(InstructionPage5.class, next(page2));
		page3.findViewById(R.id.buttonNext).performClick();
		Intent choice = next(page3);
		assertEquals(StartLevelChoiceActivity.class.getName(), choice.getComponent().getClassName());
		assertEquals(Difficulty.kMedium, choice.getSerializableExtra("game_type"));
		List<String> logged = FirebaseAnalytics.getInstance(app()).getEvents().subList(events.size(), FirebaseAnalytics.getInstance(app()).getEvents().size());
		assertEquals(List.of(FirebaseAnalytics.Event.TUTORIAL_BEGIN, FirebaseAnalytics.Event.TUTORIAL_COMPLETE), logged);

		menu.findViewById(R.id.button_expert).performClick();
		Intent later = next(menu);
		assertEquals(StartLevelChoiceActivity.class.getName(), later.getComponent().getClassName());
		assertEquals(Difficulty.kExpert, later.getSerializableExtra("game_type"));
	}

	@Test
	public void howToPlayShowsSixPagesAndReturnsToMenu() {
		NumbersAddictActivity menu = menu();
		menu.findViewById(R.id.button_instructions).performClick();
		InstructionPage1 page1 = open(InstructionPage1.class, next(menu));
		assertEquals("How to play 1/6", ((TextView) page1.findViewById(R.id.instructionHeading)).getText().toString());
		page1.findViewById(R.id.nextButton).performClick();
		InstructionPage2 page2 = open(InstructionPage2.class, next(page1));
		page2.findViewById(R.id.nextButton).performClick();
		InstructionPage3 page3 = open(InstructionPage3.class, next(page2));
		page3.findViewById(R.id.nextButton).performClick();
		InstructionPage4 page4 = open(InstructionPage4.class, next(page3));
		assertEquals("How to play 4/6", ((TextView) page4.findViewById(R.id.instructionHeading)).getText().toString());
		page4.findViewById(R.id.nextButton).performClick();
		InstructionPage5 page5 = open(InstructionPage5.class, next(page4));
		assertEquals("How to play 5/6", ((TextView) page5.findViewById(R.id.instruction_page_title)).getText().toString());
		page5.findViewById(R.id.buttonNext).performClick();
		InstructionPage6 page6 = open(InstructionPage6.class, next(page5));
		page6.findViewById(R.id.buttonNext).performClick();
		// The last page returns to the menu with FLAG_ACTIVITY_CLEAR_TOP, so the existing menu
		// comes back and the pages above it are removed.
		Intent back = next(page6);
		assertEquals(NumbersAddictActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The full tutorial does not count as the first play's short one.
		menu.findViewById(R.id.button_easy).performClick();
		assertEquals(StartLevelChoiceActivity.class.getName(), next(menu).getComponent().getClassName());
	}

	@Test
	public void introViewOpensFanPageAndAsksForReviewOnThreeQuickLogoTaps() {
		NumbersAddictActivity menu = menu();
		IntroView intro = menu.findViewById(R.id.intro_view);
		intro.draw(new Canvas(Bitmap.createBitmap(intro.getWidth(), intro.getHeight(), Bitmap.Config.ARGB_8888)));
		// A tap 50 px in from the right and 30 px up from the bottom opens the fan page with
		// ACTION_VIEW.
		tap(intro, intro.getWidth() - 50, intro.getHeight() - 30);
		Intent fan = next(menu);
		assertEquals(Intent.ACTION_VIEW, fan.getAction());
		assertEquals("http://www.app.example/fan.html", fan.getDataString());
		// One tap opens the page once.
		assertNull(next(menu));

		// The logo sits four ball rows down and spans the width; the logo placeholder is 400 x 120.
		int ball = Math.max(Math.min(intro.getWidth(), intro.getHeight()) / 4 / 7, 12);
		float logoY = 4 * ball + intro.getWidth() * 0.15f;
		int reviews = ReviewManager.getLaunchCount();
		tap(intro, intro.getWidth() / 2, logoY);
		tap(intro, intro.getWidth() / 2, logoY);
		// Two quick taps on the logo do not launch the review; the third launches it once.
		assertEquals(reviews, ReviewManager.getLaunchCount());
		tap(intro, intro.getWidth() / 2, logoY);
		assertEquals(reviews + 1, ReviewManager.getLaunchCount());
	}

	private static void tap(IntroView view, float x, float y) {
		// Down and up share the current uptime, so each tap has no duration and the taps follow
		// closely.
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
