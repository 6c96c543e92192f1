/*
 * Tests the board rules of NaModel on small 5 by 9 grids that are saved with saveBoard and loaded
 * through ModelStorage.loadModel, so each model starts as a resumed game. Covered are placing the
 * next number, merges, popping groups and scoring, level-ups, negative tiles, the new row after
 * five placements, falling gaps, and round trips through SharedPreferences and Parcel. The grid
 * array is indexed [x][y], but getValue and GridCell take y first, so grid[x][y] is read as
 * getValue(y, x); getRowCount gives 5 and getColumnCount 9.
 */
package com.evderia.numbersAddict.free.gp.model;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.fill;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.saveBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Parcel;

import game.scores.Difficulty;
import game.scores.ModelStorage;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaModelTest {
	/** A 5 x 9 model as a saved game comes back; grid[x][y], y = 0 at the bottom; next 4, 5, 1. */
	private static NaModel board(Difficulty type, int level, int[][] grid) {
		// The queue of next numbers starts 4, 5, 1.
		saveBoard(type, level, 0, grid, 4, 5, 1);
		return ModelStorage.loadModel(app());
	}

	private static NaModel board(int[][] grid) {
		return board(Difficulty.kEasy, 1, grid);
	}

	@Test
	public void placingPutsTheNextNumberOnTopOrFillsFromTheBottom() {
		NaModel model = board(new int[5][9]);
		// placeNumber returns the x it filled; with false the 4 lands at the top, y 8, and the
		// queue moves on to 5, 1.
		assertEquals(2, model.placeNumber(2, false));
		assertEquals(4, model.getValue(8, 2));
		assertEquals(5, model.getNextNumber(0));
		assertEquals(1, model.getNextNumber(1));
		// With true the number fills from the bottom: the 5 lands at x 3, y 0; two placements give
		// a bubble count of 2.
		model.placeNumber(3, true);
		assertEquals(5, model.getValue(0, 3));
		assertEquals(2, model.getBubblesAdded());
	}

	@Test
	public void placingInAFullColumnFallsBackAndAFullTopEndsTheBoard() {
		int[][] grid = fill(1);
		grid[3][8] = 0;
		NaModel model = board(grid);
		// Column 0 is full, so the number goes to the one free cell and 3 is returned; unlike the
		// plain placements above, no bubble is counted.
		assertEquals(3, model.placeNumber(0, false));
		assertEquals(1, model.getValue(8, 0));
		assertFalse(model.isBoardFull());
		assertEquals(0, model.getBubblesAdded());
		// With no free cell left, these placements mark the board full.
		model.placeNumber(3, false);
		model.placeNumber(1, false);
		assertTrue(model.isBoardFull());
		// Clears y 6 to 8: at x 4, y 6 now reads 0 while y 5 keeps its 1.
		model.clearLastColumns(3);
		assertFalse(model.isBoardFull());
		assertEquals(0, model.getValue(6, 4));
		assertEquals(1, model.getValue(5, 4));
	}

	@Test
	public void neighboursMergeWhileTheSumStaysWithinTheMaximum() {
		int[][] grid = new int[5][9];
		// Bottom row from x 0: 2, 3, 1, -200, 1, with a 3 above each of x 0 and x 1.
		grid[0][0] = 2;
		grid[0][1] = 3;
		grid[1][0] = 3;
		grid[2][0] = 1;
		grid[3][0] = -200;
		grid[4][0] = 1;
		grid[1][1] = 3;
		NaModel model = board(grid);
		// Two apart along x, so not neighbours.
		assertFalse(model.mergeCells(new GridCell(0, 0), new GridCell(0, 2)));
		// Diagonal to each other, and 3 + 3 = 6 is over the maximum as well.
		assertFalse(model.mergeCells(new GridCell(0, 1), new GridCell(1, 0)));
		// A negative tile does not merge with the 1 beside it.
		assertFalse(model.mergeCells(new GridCell(0, 4), new GridCell(0, 3)));
		// 2 + 3 = 5 fits: the 2 empties and the 3 above it becomes 5.
		assertTrue(model.mergeCells(new GridCell(0, 0), new GridCell(1, 0)));
		assertEquals(0, model.getValue(0, 0));
		assertEquals(5, model.getValue(1, 0));
		// 3 + 3 = 6 is over the level 1 maximum.
		assertFalse(model.mergeCells(new GridCell(0, 1), new GridCell(1, 1)));
	}

	@Test
	public void groupsPopWhenTheyHoldAtLeastTheirNumberAndScore() {
		int[][] grid = new int[5][9];
		grid[0][0] = 3;
		grid[1][0] = 3;
		grid[2][0] = 1;
		grid[3][0] = 4;
		grid[3][1] = 4;
		grid[3][2] = 4;
		grid[4][0] = 1;
		NaModel model = board(grid);
		// Two 3s and three 4s are both too few: a group needs at least as many cells as its
		// number.
		assertEquals(0, model.findFirstGroup().size());
		assertFalse(model.popFirstGroup());

		// A third 3 at x 2 makes the bottom row's 3s a group of three.
		grid[2][0] = 3;
		model = board(grid);
		Set<GridCell> group = model.findFirstGroup();
		assertEquals(3, group.size());
		assertTrue(group.contains(new GridCell(0, 2)));
		assertEquals(3, model.getValue(0, 0));
		assertTrue(model.popFirstGroup());
		assertEquals(0, model.getValue(0, 0));
		assertEquals(0, model.getValue(0, 2));
		// Only the popped cells empty; the 4 at x 3 stays and, being one of three 4s, never
		// qualifies.
		assertEquals(4, model.getValue(0, 3));
		assertEquals(NaModel.computeScore(3, 3), model.getScore());
		// The best single pop is recorded as 18.
		assertEquals(18, model.getMaxOneShot());
		assertFalse(model.popFirstGroup());
	}

	@Test
	public void everyFifthGroupRaisesTheLevelAndItsMaximum() {
		int[][] grid = new int[5][9];
		// x 0, 2 and 4 each get two separate pairs of 2s, six groups of two in all.
		for (int x = 0; x < 5; x += 2) {
			grid[x][0] = 2;
			grid[x][1] = 2;
			grid[x][4] = 2;
			grid[x][5] = 2;
		}
		NaModel model = board(Difficulty.kEasy, 9, grid);
		assertEquals(5, model.getMaxValue());
		for (int i = 0; i < 4; i++) {
			assertTrue(model.popFirstGroup());
		}
		// Four pops keep level 9; the fifth raises it to 10 and the maximum from 5 to 6.
		assertEquals(9, model.getLevel());
		assertTrue(model.popFirstGroup());
		assertEquals(10, model.getLevel());
		assertEquals(6, model.getMaxValue());
		// setLevel recomputes the maximum: level 20 gives 7, 50 gives 8, 100 gives 9.
		model.setLevel(20);
		assertEquals(7, model.getMaxValue());
		model.setLevel(50);
		assertEquals(8, model.getMaxValue());
		model.setLevel(100);
		assertEquals(9, model.getMaxValue());
	}

	@Test
	public void negativeTilesCountDownByThePointsScored() {
		int[][] grid = new int[5][9];
		grid[0][0] = 5;
		grid[0][1] = 5;
		grid[0][2] = 5;
		grid[0][3] = 5;
		grid[0][4] = 5;
		grid[1][0] = -50;
		grid[2][0] = -300;
		NaModel model = board(Difficulty.kExpert, 1, grid);
		assertTrue(model.popFirstGroup());
		// Five 5s score 82, which raises each negative tile: -50 stops at 0 rather than reaching
		// 32, and -300 becomes -218.
		assertEquals(82, NaModel.computeScore(5, 5));
		assertEquals(0, model.getValue(0, 1));
		assertEquals(-218, model.getValue(0, 2));
	}

	@Test
	public void afterFivePlacementsANewRowPushesIn() {
		int[][] grid = new int[5][9];
		grid[1][7] = 3;
		grid[2][8] = 2;
		NaModel model = board(grid);
		for (int i = 0; i < 4; i++) {
			model.placeNumber(4, true);
		}
		// The limit is reached on the fifth placement, not before.
		assertFalse(model.hasReachedBubbleLimit());
		model.placeNumber(4, true);
		assertTrue(model.hasReachedBubbleLimit());
		// Pushes everything up one y: the 3 at x 1 moves from y 7 to y 8, the board counts as
		// full, and the new bottom row holds values from 1 to 5.
		model.addNewBubbles();
		assertFalse(model.hasReachedBubbleLimit());
		assertEquals(3, model.getValue(8, 1));
		assertTrue(model.isBoardFull());
		for (int x = 0; x < 5; x++) {
			int value = model.getValue(0, x);
			assertTrue(value >= 1 && value <= 5);
		}
	}

	@Test
	public void gapsCloseOneStepDownPerPass() {
		int[][] grid = new int[5][9];
		grid[0][2] = 4;
		grid[0][3] = 2;
		grid[1][0] = 1;
		NaModel model = board(grid);
		// Only the 4 and the 2 floating at x 0 count; the 1 resting at y 0 does not.
		Set<GridCell> falling = model.findGapCells();
		assertEquals(2, falling.size());
		assertTrue(falling.contains(new GridCell(2, 0)));
		// Each pass moves floating cells down one: first the 4 to y 1 and the 2 to y 2, then to y
		// 0 and 1; the third pass finds nothing and returns false.
		assertTrue(model.collapseGaps());
		assertEquals(4, model.getValue(1, 0));
		assertEquals(2, model.getValue(2, 0));
		assertTrue(model.collapseGaps());
		assertFalse(model.collapseGaps());
		assertEquals(4, model.getValue(0, 0));
		assertEquals(2, model.getValue(1, 0));
		assertEquals(0, model.findGapCells().size());
	}

	@Test
	public void savedAndParcelledModelsComeBackTheSame() {
		int[][] grid = new int[5][9];
		grid[4][2] = 7;
		grid[0][0] = -120;
		NaModel model = board(Difficulty.kMedium, 23, grid);
		model.setScore(4321);
		// Puts the 4 at the top of x 1, advances the queue to 5 and counts one bubble, so these
		// values must survive both copies.
		model.placeNumber(1, false);

		SharedPreferences prefs = app().getSharedPreferences("saved", 0);
		model.save(prefs);
		NaModel loaded = new NaModel(prefs);
		Parcel parcel = Parcel.obtain();
		model.writeToParcel(parcel, 0);
		// Rewound before reading, since writing leaves the position at the end of the data.
		parcel.setDataPosition(0);
		NaModel unparcelled = NaModel.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		for (NaModel copy : new NaModel[] {loaded, unparcelled}) {
			assertEquals(Difficulty.kMedium, copy.getType());
			assertEquals(23, copy.getLevel());
			assertEquals(4321, copy.getScore());
			assertEquals(1, copy.getBubblesAdded());
			assertEquals(7, copy.getValue(2, 4));
			assertEquals(-120, copy.getValue(0, 0));
			assertEquals(4, copy.getValue(8, 1));
			assertEquals(5, copy.getNextNumber(0));
			assertEquals(9, copy.getColumnCount());
			assertEquals(5, copy.getRowCount());
		}
	}
}
