package ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import com.evderia.numbersAddict.free.gp.GameTestSupport;
import com.evderia.numbersAddict.free.gp.model.NaModel;

import game.scores.Difficulty;
import game.scores.ModelStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardViewTest {
	private final List<String> calls = new ArrayList<>();
	private final BoardListener listener = new BoardListener() {
		public void onBoardFull() { calls.add("full"); }
		public void onHandleTap() { calls.add("handleTap"); }
		public void onDragEnd() { calls.add("dragEnd"); }
		public void onCellSelected(int column) { calls.add("selected " + column); }
		public void onMoveMade() { calls.add("move"); }
		public void onBoardSettled() { calls.add("settled"); }
		public void onBoardChanged() { calls.add("changed"); }
		public void onBeginUpdate() { }
		public void requestRedraw() { }
	};

	/** A 5 x 9 board: 1s at the bottom, but 2 under a 1 in screen column 2 and 1 under a 2 in 1. */
	private NaModel model;

	private BoardView board() {
		int[][] grid = new int[5][9];
		for (int x = 0; x < 5; x++) {
			grid[x][0] = x == 2 ? 2 : 1;
			grid[x][1] = x == 2 ? 1 : x == 1 ? 2 : 0;
		}
		GameTestSupport.saveBoard(Difficulty.kEasy, 1, 0, grid, 3, 1, 1);
		model = ModelStorage.loadModel(GameTestSupport.app());
		BoardView view = new BoardView(model, listener, null, false);
		// 100 px cells; the board spans x 147 to 647 and y 90 to 990, the sidebar is on the left.
		view.layoutBoard(660, 1000, true);
		return view;
	}

	private static void touch(BoardView view, int action, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void drag(BoardView view, int fromX, int fromY, int toX, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void touchesMapToCellsAndDragsToTheirMainDirection() {
		BoardView view = board();
		assertEquals(100, view.getCellSize());
		assertEquals(2, view.getCellAt(397, 940).getRow());
		assertEquals(0, view.getCellAt(397, 940).getColumn());
		assertEquals(8, view.getCellAt(397, 95).getColumn());

		// Mostly right: the 2 at the bottom of screen column 2 merges into column 3's 1.
		drag(view, 397, 940, 480, 910);
		assertEquals(0, model.getValue(0, 2));
		assertEquals(3, model.getValue(0, 3));
		assertEquals(List.of("move", "dragEnd"), calls);

		// A merge suspends further merges until the state is refreshed without removal.
		calls.clear();
		drag(view, 197, 940, 297, 940);
		assertEquals(List.of(), calls);
		assertEquals(1, model.getValue(0, 1));
		view.refreshState(false, false);

		// Straight up: the bottom 1 of screen column 1 merges into the 2 above it.
		drag(view, 297, 940, 297, 840);
		assertEquals(0, model.getValue(0, 1));
		assertEquals(3, model.getValue(1, 1));
	}

	@Test
	public void shortTouchPlacesANumberAndTheHandleTapIsReported() {
		BoardView view = board();
		touch(view, MotionEvent.ACTION_DOWN, 597, 140);
		touch(view, MotionEvent.ACTION_UP, 602, 145);
		assertEquals(3, model.getValue(8, 4));
		assertEquals(List.of("changed", "selected 4"), calls);
		calls.clear();
		touch(view, MotionEvent.ACTION_DOWN, 74, 45);
		touch(view, MotionEvent.ACTION_UP, 74, 45);
		assertEquals(List.of("handleTap"), calls);
		assertFalse(model.isBoardFull());
	}
}
