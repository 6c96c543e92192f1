/*
 * Drives the running game. saveBoard writes a board into the model preferences, startGame builds
 * GameActivity, which resumes that board, and showSurface calls surfaceCreated and surfaceChanged
 * so the game thread starts. Taps and drags go in as MotionEvents at cell centres taken from the
 * board view. waitFor then runs the main looper until the thread's effect shows in the model that
 * saveState writes. stopGame ends the thread after each test unless the test has already set view
 * to null.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.cellsFilled;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.fill;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.hasSavedGame;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.model;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.next;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.saveBoard;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.showSurface;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.startGame;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.tapCell;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.touch;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.waitFor;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evderia.numbersAddict.free.gp.model.NaModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import game.scores.Difficulty;
import game.scores.SettingsStore;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The view whose game thread stopGame ends. It is null when the test stopped the thread itself
	 * or never started it.
	 */
	private GameSurfaceView view;

	@After
	public void stopGame() {
		if (view != null) {
			view.stopGameThread();
		}
	}

	@Test
	public void placedNumberFallsAndCompletesAGroupThatPopsScoresAndUnlocksABubble() {
		int[][] grid = new int[5][9];
		// Two 3s lie at the bottom of columns 0 and 1. A tap at height 5 of column 2 drops the
		// first next number, 3, which falls to the bottom beside them and completes a group of
		// three.
		grid[0][0] = 3;
		grid[1][0] = 3;
		// Level 9 with four groups popped: the one pop this test makes takes the level to 10, as
		// asserted below.
		saveBoard(Difficulty.kEasy, 9, 4, grid, 3, 1, 1);
		GameActivity game = startGame(Difficulty.kEasy, 0).get();
		view = showSurface(game);
		// The banner keeps its 50 dp, and the game view gets the rest of the screen above it.
		assertEquals(100, game.findViewById(R.id.adView).getHeight());
		assertEquals(1180, view.getHeight());
		int events = FirebaseAnalytics.getInstance(app()).getEvents().size();
		// Done before the tap, so the select and place sounds that the tap triggers can be
		// recorded as played.
		SoundPool sounds = loadedSounds(view);

		tapCell(view, 2, 5);
		// The game thread keeps its floating labels in a private map. A label whose top is above
		// its y shows that the score has started to rise on screen.
		Map<?, ?> labels = (Map<?, ?>) GameTestSupport.field(view.getGameThread(), GameSurfaceView.GameThread.class, "labels");
		waitFor("the score label", () -> !labels.isEmpty());
		synchronized (view.getHolder()) {
			Object label = labels.values().iterator().next();
			Class<?> type = label.getClass();
			assertTrue("the score label rises", (int) GameTestSupport.field(label, type, "top")
					< (int) GameTestSupport.field(label, type, "y"));
		}
		waitFor("the group to pop", () -> model(view).getScore() > 0);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.select));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.place));
		NaModel model = model(view);
		// All 45 cells are empty after the pop, and the bubble dialog and its analytics event
		// follow from reaching the new level.
		assertEquals(NaModel.computeScore(3, 3), model.getScore());
		assertEquals(10, model.getLevel());
		assertEquals(0, cellsFilled(model));
		waitFor("the bubble dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(FirebaseAnalytics.getInstance(app()).getEvents().subList(events,
				FirebaseAnalytics.getInstance(app()).getEvents().size()).contains("A_EASY_BUBBLE_6"));
	}

	@Test
	public void dragMergesNeighbours() {
		int[][] grid = new int[5][9];
		grid[0][0] = 2;
		grid[1][0] = 1;
		saveBoard(Difficulty.kEasy, 1, 0, grid, 1, 1, 1);
		view = showSurface(startGame(Difficulty.kEasy, 0).get());
		// Down on the 2 at the bottom of column 0, then move and up on the 1 beside it. Afterwards
		// the 2's cell is empty and column 1 holds 3, which is 2 + 1.
		touch(view, MotionEvent.ACTION_DOWN, GameTestSupport.cellX(view, 0), GameTestSupport.cellY(view, 0));
		touch(view, MotionEvent.ACTION_MOVE, GameTestSupport.cellX(view, 1), GameTestSupport.cellY(view, 0));
		touch(view, MotionEvent.ACTION_UP, GameTestSupport.cellX(view, 1), GameTestSupport.cellY(view, 0));
		NaModel model = model(view);
		assertEquals(0, model.getValue(0, 0));
		assertEquals(3, model.getValue(0, 1));
	}

	@Test
	public void fullBoardEndsTheGame() {
		// Every cell holds 1 on Expert, so the placed 2 finds no room and the game ends. The
		// game-over intent carries Expert and level 3.
		saveBoard(Difficulty.kExpert, 3, 0, fill(1), 2, 2, 2);
		ActivityController<GameActivity> controller = startGame(Difficulty.kExpert, 0);
		GameActivity game = controller.get();
		view = showSurface(game);
		tapCell(view, 0, 8);
		Intent over = waitForNext("the game over screen", game);
		assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
		assertEquals(Difficulty.kExpert, over.getSerializableExtra("game_type"));
		assertEquals(3, over.getIntExtra("level", 0));
		view = null;
		// Pausing GameActivity still saves the finished game. The saved game stays until
		// GameOverActivity is set up, and that drops it.
		controller.pause();
		assertTrue(hasSavedGame());
		Robolectric.buildActivity(GameOverActivity.class, over).setup();
		assertFalse(hasSavedGame());
	}

	@Test
	public void autoPlayPlacesANumberAfterFiveIdleSecondsOnMedium() {
		view = showSurface(startGame(Difficulty.kMedium, 1).get());
		tapCell(view, 0, 8);
		waitFor("the number to land", () -> model(view).getValue(0, 0) != 0);
		assertEquals(1, cellsFilled(model(view)));
		// After one number lands on Medium, the main looper's clock moves five idle seconds, and
		// the game then places a number by itself, so two or more cells fill.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("the automatic number", () -> cellsFilled(model(view)) >= 2);
	}

	@Test
	public void handleOpensPauseAndTheGameIsKeptWhenLeftAndResumedOnNextStart() {
		ActivityController<GameActivity> controller = startGame(Difficulty.kEasy, 1);
		view = showSurface(controller.get());
		tapCell(view, 3, 8);
		waitFor("the number to land", () -> model(view).getValue(0, 3) != 0);
		int placed = model(view).getValue(0, 3);

		// The handle rectangle is a private field of the board view. A down and an up inside it
		// start GamePauseActivity.
		Rect handle = GameTestSupport.handle(view);
		touch(view, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
		touch(view, MotionEvent.ACTION_UP, handle.centerX(), handle.centerY());
		Intent pause = waitForNext("the pause screen", controller.get());
		assertEquals(GamePauseActivity.class.getName(), pause.getComponent().getClassName());
		// Pausing and stopping GameActivity saves the game, so the saved-model flag is set.
		controller.pause().stop();
		assertTrue(hasSavedGame());

		GamePauseActivity paused = Robolectric.buildActivity(GamePauseActivity.class, pause).setup().get();
		// Continue finishes the pause screen. Restarting the same controller then shows the number
		// placed earlier at height 0 of column 3.
		clickText(paused, "Continue");
		assertTrue(paused.isFinishing());
		controller.restart().resume();
		view = showSurface(controller.get());
		assertEquals(placed, model(view).getValue(0, 3));
		controller.pause();
		view.stopGameThread();
		view = null;

		// With the instructions marked read and a game saved, the menu starts the level choice
		// without a click. The choice starts GameActivity at once, which takes up the saved game
		// and clears its flag.
		app().getSharedPreferences("intro", 0).edit().putBoolean("readInstructions", true).commit();
		NumbersAddictActivity menu = Robolectric.setupActivity(NumbersAddictActivity.class);
		StartLevelChoiceActivity choice = Robolectric.buildActivity(StartLevelChoiceActivity.class, next(menu)).setup().get();
		Intent resume = next(choice);
		assertEquals(GameActivity.class.getName(), resume.getComponent().getClassName());
		GameActivity again = Robolectric.buildActivity(GameActivity.class, resume).setup().get();
		assertFalse(hasSavedGame());
		// gameView reads the model without starting the game thread, so view can be nulled with no
		// thread to stop.
		view = GameTestSupport.gameView(again);
		assertEquals(placed, model(view).getValue(0, 3));
		view = null;
	}

	/** The game's sounds, told loaded as the platform would once it has read them. */
	private static SoundPool loadedSounds(GameSurfaceView view) {
		// soundPool is private to the game thread. Each of the four sounds is marked loaded.
		SoundPool sounds = (SoundPool) GameTestSupport.field(view.getGameThread(), GameSurfaceView.GameThread.class, "soundPool");
		for (int sound : new int[] {R.raw.place, R.raw.select, R.raw.error, R.raw.bonus}) {
			shadowOf(sounds).notifyResourceLoaded(sound, true);
		}
		return sounds;
	}

	@Test
	public void pauseScreenStoresTheVolumeAndMainMenuOrNewGameDropTheGame() {
		Intent intent = new Intent(app(), GamePauseActivity.class).putExtra("game_type", Difficulty.kMedium);
		ActivityController<GamePauseActivity> controller = Robolectric.buildActivity(GamePauseActivity.class, intent).setup();
		((SeekBar) controller.get().findViewById(R.id.volume_seek_bar)).setProgress(30);
		// The seek bar's progress of 30 is stored as volume 0.3 when the screen pauses.
		controller.pause();
		assertEquals(0.3f, new SettingsStore(app()).getSoundFxVolume(), 0.0001f);

		// A game is saved before each button, so the checks show that both New game and Main menu
		// drop it. New game keeps the difficulty for the level choice.
		saveBoard(Difficulty.kMedium, 1, 0, new int[5][9]);
		clickText(controller.get(), "New game");
		Intent newGame = next(controller.get());
		assertEquals(StartLevelChoiceActivity.class.getName(), newGame.getComponent().getClassName());
		assertEquals(Difficulty.kMedium, newGame.getSerializableExtra("game_type"));
		assertFalse(hasSavedGame());
		saveBoard(Difficulty.kMedium, 1, 0, new int[5][9]);
		clickText(controller.get(), "Main menu");
		assertEquals(NumbersAddictActivity.class.getName(), next(controller.get()).getComponent().getClassName());
		assertFalse(hasSavedGame());
	}

	/**
	 * Finds views by their shown text in the window and requires exactly one match. A label that
	 * appears twice fails the test instead of clicking an arbitrary control.
	 */
	static void clickText(android.app.Activity activity, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}
}
