package com.evderia.numbersAddict.free.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.evderia.numbersAddict.free.gp.model.NaModel;

import game.scores.Difficulty;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.board.BoardView;

/** Helpers shared by the tests: the application, the main looper, saved boards and the game view. */
public final class GameTestSupport {
	private GameTestSupport() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the game thread works meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			SystemClock.sleep(10);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/**
	 * Stores a 5 x 9 game in the format the game saves when it is left, so that the next start
	 * resumes it. grid[x][y]: x is the column on screen (0 to 4), y the height (0, the bottom, to 8).
	 */
	public static void saveBoard(Difficulty type, int level, int groupsPopped, int[][] grid, int... next) {
		SharedPreferences.Editor editor = app().getSharedPreferences("model", 0).edit();
		editor.putString("type_", type.name()).putInt("nbCols_", 5).putInt("nbRows_", 9)
				.putInt("level_", level).putInt("nbPackExploded_", groupsPopped);
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 9; col++) {
				editor.putInt("data_" + row + "_" + col, grid[row][col]);
			}
		}
		for (int i = 0; i < next.length; i++) {
			editor.putInt("nextNumbers_" + i, next[i]);
		}
		editor.putBoolean("hasSavedModel", true).commit();
	}

	public static int[][] fill(int value) {
		int[][] grid = new int[5][9];
		for (int[] row : grid) {
			java.util.Arrays.fill(row, value);
		}
		return grid;
	}

	static boolean hasSavedGame() {
		return app().getSharedPreferences("model", 0).getBoolean("hasSavedModel", false);
	}

	static ActivityController<GameActivity> startGame(Difficulty type, int level) {
		Intent intent = new Intent(app(), GameActivity.class).putExtra("game_type", type)
				.putExtra("level_start", level).putExtra("after_reward", false);
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	/** The model the game holds now, as the game saves it. */
	static NaModel model(GameSurfaceView view) {
		Bundle bundle = new Bundle();
		view.saveState(bundle);
		return bundle.getParcelable("model");
	}

	static int cellsFilled(NaModel model) {
		int count = 0;
		for (int x = 0; x < model.getRowCount(); x++) {
			for (int y = 0; y < model.getColumnCount(); y++) {
				count += model.getValue(y, x) != 0 ? 1 : 0;
			}
		}
		return count;
	}

	static GameSurfaceView gameView(GameActivity game) {
		RelativeLayout layout = game.findViewById(R.id.gameLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof GameSurfaceView) {
				return (GameSurfaceView) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no game view");
	}

	/**
	 * What the system does when the game's surface appears: the game thread starts, and the
	 * surface takes the size that the layout gave the game view.
	 */
	static GameSurfaceView showSurface(GameActivity game) {
		idle();
		GameSurfaceView view = gameView(game);
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		return view;
	}

	/** A private field of the game's code, for what the game draws but does not tell. */
	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static BoardView board(GameSurfaceView view) {
		return (BoardView) field(view.getGameThread(), GameSurfaceView.GameThread.class, "renderer");
	}

	/** The pause handle that the board drew above its sidebar. */
	static Rect handle(GameSurfaceView view) {
		return (Rect) field(board(view), BoardView.class, "handleRect");
	}

	/** A tap in the cell at screen column x (0 to 4) and height y (0 at the bottom, to 8). */
	static void tapCell(GameSurfaceView view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, cellX(view, x), cellY(view, y));
		touch(view, MotionEvent.ACTION_UP, cellX(view, x), cellY(view, y));
	}

	static int cellX(GameSurfaceView view, int x) {
		BoardView board = board(view);
		return board.getOriginX() + board.getCellSize() * x + board.getCellSize() / 2;
	}

	static int cellY(GameSurfaceView view, int y) {
		BoardView board = board(view);
		return board.getOriginY() + board.getCellSize() * (8 - y) + board.getCellSize() / 2;
	}

	static void touch(GameSurfaceView view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	static game.scores.ScoreTable localScores(Difficulty type) {
		return new game.scores.ScoreRepository(app()).getScores(type);
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next screen the activity starts, once the game thread has asked for it. */
	static Intent waitForNext(String what, Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(what, () -> (started[0] = next(activity)) != null);
		return started[0];
	}
}
