/*
 * Checks the game-over screen. Each test builds GameOverActivity from an intent that carries the
 * difficulty, level, score and one-shot value, and lets the main looper run. It then inspects the
 * shown texts, the stats and score tables in shared preferences, the analytics events, the next
 * activity started and any dialog offered. recordGames raises the games-played count and the best
 * level, which the interstitial, rewarded-offer and rating rules read. Robolectric gives each test
 * a fresh application, so stored preferences do not leak from one test into the next.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.fill;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.hasSavedGame;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.idle;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.localScores;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.next;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.saveBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.model.NaModel;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import game.scores.Difficulty;
import game.scores.ModelStorage;
import game.scores.ScoreEntry;
import game.scores.ScoreRepository;
import game.scores.StatsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	/**
	 * The extras use the keys the activity reads. After setup(), idle() runs whatever create and
	 * resume posted to the main looper, such as an offer or rating dialog, so callers can look for
	 * it at once.
	 */
	static GameOverActivity gameOver(Difficulty type, int level, int score, int oneShot) {
		Intent intent = new Intent(app(), GameOverActivity.class).putExtra("game_type", type)
				.putExtra("level", level).putExtra("score", score).putExtra("one_shot", oneShot);
		GameOverActivity activity = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(GameOverActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each pass records one finished game with score 100, one-shot 10 and the given level. Three
	 * calls at level 3, for example, add three games played and make the best level at least 3.
	 */
	private static void recordGames(Difficulty type, int count, int level) {
		for (int i = 0; i < count; i++) {
			new StatsStore(app()).recordGame(type, 100, level, 10);
		}
	}

	@Test
	public void gameOverShowsResultRecordsStatsAndSavesTheNamedScore() {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app());
		// The events already logged are counted first, so index events points at the first event
		// this screen logs.
		int events = analytics.getEvents().size();
		GameOverActivity over = gameOver(Difficulty.kMedium, 12, 5000, 300);
		assertEquals("12", text(over, R.id.score_level_text));
		assertEquals("5000", text(over, R.id.score_score_text));
		assertEquals("300", text(over, R.id.score_oneshot_text));
		StatsStore.DifficultyStats stats = new StatsStore(app()).getStats(Difficulty.kMedium);
		assertEquals(1, stats.getGamesPlayed());
		assertEquals(12, stats.getMaxLevel());
		assertEquals(300, stats.getBestOneShot());
		assertEquals(FirebaseAnalytics.Event.POST_SCORE, analytics.getEvents().get(events));
		assertEquals(5000, analytics.getParams(events).getLong(FirebaseAnalytics.Param.SCORE));
		assertEquals("Medium", analytics.getParams(events).getString(FirebaseAnalytics.Param.CHARACTER));

		EditText name = over.findViewById(R.id.player_name_edit);
		assertEquals(View.VISIBLE, name.getVisibility());
		name.setText("Ann");
		// The menu handler stores the typed name with the score in the Medium table, then starts
		// the main menu.
		over.onClickedMenu(name);
		ScoreEntry best = (ScoreEntry) localScores(Difficulty.kMedium).getEntries().get(0);
		assertEquals("Ann", best.getPseudo());
		assertEquals(5000, best.getScore());
		Intent menu = next(over);
		assertEquals(NumbersAddictActivity.class.getName(), menu.getComponent().getClassName());
		// Leaving the screen again saves the score no second time.
		over.onClickedMenu(name);
		// After two leaves, the second entry of the table is still 0, so the score went in only
		// once.
		assertEquals(0, ((ScoreEntry) localScores(Difficulty.kMedium).getEntries().get(1)).getScore());
		// A later game-over fills the name field with the last name entered.
		assertEquals("Ann", gameOver(Difficulty.kMedium, 1, 10, 1).<EditText>findViewById(R.id.player_name_edit).getText().toString());
	}

	@Test
	public void scoreThatDoesNotEnterTheTableAsksNoName() {
		ScoreRepository repository = new ScoreRepository(app());
		// Ten scores of 9000 already in the Easy table leave no room for an equal 9000, so no name
		// is asked. On Expert, a score of 0 is not asked for a name either.
		for (int i = 0; i < 10; i++) {
			repository.getScores(Difficulty.kEasy).insert(new ScoreEntry(9000, "Top" + i));
		}
		repository.saveAll();
		GameOverActivity over = gameOver(Difficulty.kEasy, 5, 9000, 100);
		assertEquals(View.INVISIBLE, over.findViewById(R.id.player_name_edit).getVisibility());
		assertEquals(View.INVISIBLE, gameOver(Difficulty.kExpert, 1, 0, 0).findViewById(R.id.player_name_edit).getVisibility());
	}

	@Test
	public void interstitialShowsAtGameStartFromTheFourthFinishedGame() {
		// Two recorded games plus this game-over make three, and the next start shows no
		// interstitial. The fourth game-over makes the following start show exactly one.
		recordGames(Difficulty.kEasy, 2, 3);
		gameOver(Difficulty.kEasy, 3, 100, 10);
		int shown = InterstitialAd.getShownCount();
		GameTestSupport.startGame(Difficulty.kEasy, 1);
		assertEquals(shown, InterstitialAd.getShownCount());
		gameOver(Difficulty.kEasy, 3, 100, 10);
		GameTestSupport.startGame(Difficulty.kEasy, 1);
		assertEquals(shown + 1, InterstitialAd.getShownCount());
	}

	@Test
	public void rewardedVideoContinuesTheGameWithItsLastThreeColumnsCleared() {
		// Ten games with best level 14 and a game over at level 12 bring the rewarded offer. The
		// saved board has every cell at 2, and opening the game-over screen drops the saved game
		// at once.
		recordGames(Difficulty.kEasy, 10, 14);
		saveBoard(Difficulty.kEasy, 12, 0, fill(2), 1, 1, 1);
		GameOverActivity over = gameOver(Difficulty.kEasy, 12, 3000, 200);
		assertFalse(hasSavedGame());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		// idle() lets the reward callback run. It counts the acceptance, stores the board again
		// and starts GameActivity with after_reward set.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, new StatsStore(app()).getRewardedVideoAcceptedCount());
		Intent game = next(over);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("after_reward", false));
		NaModel saved = ModelStorage.loadModel(app());
		// getValue takes the height first, then the screen column. For each of the five columns,
		// height 5 still holds 2, while heights 6 and 8 hold 0.
		for (int x = 0; x < 5; x++) {
			assertEquals(2, saved.getValue(5, x));
			assertEquals(0, saved.getValue(6, x));
			assertEquals(0, saved.getValue(8, x));
		}
		assertEquals(12, saved.getLevel());
	}

	@Test
	public void rewardedOfferRules() {
		// Ten Expert games with best level 20. Level 10 with 5000 is refused, level 20 with only
		// 2000 is refused, and level 14 is refused while level 15 with 5000 is offered. So both
		// the level and the score decide.
		recordGames(Difficulty.kExpert, 10, 20);
		assertFalse(gameOver(Difficulty.kExpert, 10, 5000, 10).shouldOfferRewardedAd());
		assertFalse(gameOver(Difficulty.kExpert, 20, 2000, 10).shouldOfferRewardedAd());
		assertFalse(gameOver(Difficulty.kExpert, 14, 5000, 10).shouldOfferRewardedAd());
		GameOverActivity offered = gameOver(Difficulty.kExpert, 15, 5000, 10);
		assertTrue(offered.shouldOfferRewardedAd());
		// One refusal stops the offer. Moving its timestamp back 3,700,000 ms, about 61.7 minutes,
		// lets the offer come back.
		new StatsStore(app()).recordRewardedVideoRefused();
		assertFalse(offered.shouldOfferRewardedAd());
		app().getSharedPreferences("NaStats", 0).edit().putLong("NaStatsNbGameOverRewardedVideoTimestamp",
				System.currentTimeMillis() - 3700000).commit();
		assertTrue(offered.shouldOfferRewardedAd());
		// With three refusals, the offer stays off even with the timestamp at 0. Three acceptances
		// then bring it back, so acceptances weigh against refusals.
		new StatsStore(app()).recordRewardedVideoRefused();
		new StatsStore(app()).recordRewardedVideoRefused();
		app().getSharedPreferences("NaStats", 0).edit().putLong("NaStatsNbGameOverRewardedVideoTimestamp", 0).commit();
		assertFalse(offered.shouldOfferRewardedAd());
		for (int i = 0; i < 3; i++) {
			new StatsStore(app()).recordRewardedVideoAccepted();
		}
		assertTrue(offered.shouldOfferRewardedAd());
	}

	@Test
	public void ratingPromptAfterTwentyGamesLeadsHighStarsToTheReview() {
		// Nineteen launches and a first launch two days back, together with this game-over, bring
		// up the star dialog.
		app().getSharedPreferences("rating_prompt", 0).edit().putInt("launches", 19)
				.putLong("first_launch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		recordGames(Difficulty.kEasy, 10, 14);
		gameOver(Difficulty.kEasy, 12, 3000, 200);
		// The star dialog is the one shown: the prompt leaves out the rewarded offer.
		AlertDialog stars = ShadowAlertDialog.getLatestAlertDialog();
		RatingBar rating = findRatingBar(stars.getWindow().getDecorView());
		int reviews = ReviewManager.getLaunchCount();
		// Five stars confirmed with the positive button launch the in-app review flow exactly
		// once.
		rating.setRating(5);
		stars.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(reviews + 1, ReviewManager.getLaunchCount());
	}

	@Test
	public void ratingPromptIsNotShownAgainAfterNo() {
		app().getSharedPreferences("rating_prompt", 0).edit().putInt("launches", 19)
				.putLong("first_launch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		// With dontshowagain set in the apprater preferences, no dialog appears, and maybeShowRate
		// returns false although the launch count and age are met.
		app().getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit();
		GameOverActivity over = gameOver(Difficulty.kEasy, 2, 300, 20);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(over.maybeShowRate());
	}

	/**
	 * Walks the dialog's view tree depth-first and returns the first RatingBar met, or null if
	 * there is none.
	 */
	static RatingBar findRatingBar(View view) {
		if (view instanceof RatingBar) {
			return (RatingBar) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				RatingBar found = findRatingBar(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
