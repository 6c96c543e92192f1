/*
 * Holds the state of a number-merging grid game: a grid indexed [column][row] where 0 means empty,
 * a queue of three upcoming numbers, score, level and counters. Players add numbers to columns and
 * merge adjacent cells, and dropCells moves values toward row 0. Groups are found through
 * findGroupAt, and when it runs with checkOnly false (from hasRemovableGroup) the group is cleared
 * and scored, the level rises every five removals, and the optional GameListener hears about
 * thresholds. After five additions, isPackReady turns true and pushNewRow inserts a random row 0.
 * State round-trips through a Parcel and through SharedPreferences, using mirrored orders and
 * keys.
 */
package com.evderia.numbersAddict.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class NaModel implements Parcelable {

	/**
	 * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<NaModel> CREATOR = new NaModelCreator();

	private GameType type;
	private int nbCols;
	private int nbRows;
	private int score;
	private int level;
	private int maxOneShot;
	private int nbPackExploded;
	private int nbBubbleAdded;
	/**
	 * Upcoming values; index 0 is consumed next and the last slot is refilled at random.
	 */
	private int[] nextNumbers = new int[3];
	/**
	 * Indexed [column][row]. Positive values are numbers, 0 is empty, and negative values are
	 * expert-mode countdown cells.
	 */
	private int[][] grid;
	private Boolean boardFull = false;
	/**
	 * The next score at which addScore checks an achievement; 0 means the first threshold has not
	 * been reached yet.
	 */
	private int nextScoreForGcAchievement;
	private GameListener listener;

	public NaModel(int nbRows_, int nbCols_) {
		nbRows = nbRows_;
		nbCols = nbCols_;
		// type is still null here, so reset draws the first numbers from the normal range, never
		// the expert branch.
		grid = new int[nbCols][nbRows];

		reset();
	}

	public NaModel(SharedPreferences prefs) {
		// Missing keys fall back to easy mode and zero values; a zero row or column count gives an
		// empty grid.
		type = GameType.valueOf(prefs.getString("type_", GameType.kEasy.name()));
		nbCols = prefs.getInt("nbCols_", 0);
		nbRows = prefs.getInt("nbRows_", 0);
		score = prefs.getInt("score_", 0);
		level = prefs.getInt("level_", 0);
		maxOneShot = prefs.getInt("maxOneShot_", 0);
		nbPackExploded = prefs.getInt("nbPackExploded_", 0);
		nbBubbleAdded = prefs.getInt("nbBubbleAdded_", 0);
		for (int i = 0; i < nextNumbers.length; i++) {
			// The level was restored above, so a missing next number is drawn from the range
			// allowed at that level.
			nextNumbers[i] = prefs.getInt("nextNumbers_" + i, newRandomValue());
		}
		grid = new int[nbCols][nbRows];
		for (int x = 0; x < nbCols; x++) {
			for (int y = 0; y < nbRows; y++) {
				grid[x][y] = prefs.getInt("data_" + x + "_" + y, 0);
			}
		}
        // boardFull is not stored and starts false after a restore.
        nextScoreForGcAchievement = prefs.getInt("nextScoreForGcAchievement_", 0);
	}

    private NaModel(Parcel in) {
    	// reset runs while nbCols is 0 and grid is null, so its loops do nothing; every value it
    	// sets is then overwritten. The reads must follow writeToParcel's order exactly.
    	reset();
    	type = (GameType) in.readSerializable();
    	nbCols = in.readInt();
    	nbRows = in.readInt();
    	grid = new int[nbCols][nbRows];
    	score = in.readInt();
    	level = in.readInt();
    	maxOneShot = in.readInt();
    	nbPackExploded = in.readInt();
    	nbBubbleAdded = in.readInt();
    	// readIntArray needs the target arrays to match the written lengths: 3 for nextNumbers and
    	// nbRows for each column.
    	in.readIntArray(nextNumbers);
    	for (int x = 0; x < nbCols; x++) {
        	in.readIntArray(grid[x]);
    	}
    	nextScoreForGcAchievement = in.readInt();
    }

	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	public void reset() {
		score = 0;
		level = 1;
		maxOneShot = 0;
		nbPackExploded = 0;
		nbBubbleAdded = 0;
		boardFull = false;
		nextScoreForGcAchievement = 0;
		for(int x = 0; x < nbCols; ++x) {
			for(int y = 0; y < nbRows; ++y) {
				grid[x][y] = 0;
			}
		}
		for (int i = 0; i < nextNumbers.length; i++) {
			nextNumbers[i] = newRandomValue();
		}
	}

	/**
	 * Clears the highest row indices of every column, which is the end where full columns are
	 * detected. Clearing any rows also resets boardFull.
	 */
	public void clearBottomRows(int nbRowsToClear) {
		boardFull = false;

		for(int x = 0; x < nbCols; ++x) {
			for(int y = 0; y < nbRowsToClear; ++y) {
				grid[x][nbRows-y-1] = 0;
			}
		}
	}

	public int getNbRows() {
		return nbRows;
	}

	public int getNbCols() {
		return nbCols;
	}

	public int getScore() {
		return score;
	}

	public int getMaxOneShot() {
		return maxOneShot;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public GameType getType() {
		return type;
	}

	public void setType(GameType type) {
		this.type = type;
	}

	public boolean isBoardFull() {
		return boardFull;
	}

	/**
	 * Level 1–9 gives 5, 10–19 gives 6, 20–49 gives 7, 50–99 gives 8, and 100 or more gives 9.
	 * This is also the top of the range for new random numbers.
	 */
	public int getMaxMergeValue() {
		int maxMergeValue = 5;
		if (level >= 100) {
			maxMergeValue = 9;
		} else if (level >= 50) {
			maxMergeValue = 8;
		} else if (level >= 20) {
			maxMergeValue = 7;
		} else if (level >= 10) {
			maxMergeValue = 6;
		}
		return maxMergeValue;
	}

	public int getNextNumber(int i) {
		return nextNumbers[i];
	}

	/**
	 * Both cells must be adjacent and hold positive values, and their sum must not exceed the
	 * merge cap. At level 1, 2 + 3 = 5 is merged into endCell, but 3 + 3 is refused.
	 */
	public boolean mergeCells(Cell startCell, Cell endCell) {
		boolean moveDone = false;

		if (startCell.isAdjacentTo(endCell)) {
			final int value1 = getValueAt(startCell);
			final int value2 = getValueAt(endCell);
			if (value1 > 0 && value2 > 0) {
				int sum = value1 + value2;
				if (sum <= getMaxMergeValue()) {
					grid[startCell.getCol()][startCell.getRow()] = 0;
					grid[endCell.getCol()][endCell.getRow()] = sum;
					moveDone = true;
				}
			}
		}

		return moveDone;
	}

	public int addNumbersToColumn(int col) {

		// A column takes a number only if its last row is empty. The queue then advances, and the
		// value goes into the lowest empty row.
		if (grid[col][nbRows - 1] == 0) {
			++nbBubbleAdded;
			int value = nextNumbers[0];
			for(int i = 0; i < nextNumbers.length - 1; i++) {
				nextNumbers[i] = nextNumbers[i+1];
			}
			nextNumbers[nextNumbers.length - 1] = newRandomValue();

			for(int i = 0; i < nbRows; ++i) {
				if (grid[col][i] == 0) {
					grid[col][i] = value;
					return col;
				}
			}

			return col;
		}
		else {
			// If the requested column is full, the first column with room is returned instead and
			// nothing is placed. When every column is full, boardFull is set and the original
			// column is returned.
			boolean colsAreFull = true;
			for(int i = 0; i < nbCols; ++i) {
				if (grid[i][nbRows - 1] == 0) {
					col = i;
					colsAreFull = false;
					break;
				}
			}
			if (!boardFull && colsAreFull) {
				boardFull = true;
			}
			return col;
		}
	}

	/**
	 * This only moves boardFull from false to true; clearing it is left to reset and
	 * clearBottomRows.
	 */
	public void updateBoardFull() {
		if (!boardFull) {
			boardFull = true;
			for(int x = 0; x < nbCols; ++x) {
				if (grid[x][nbRows -1] == 0) {
					boardFull = false;
					break;
				}
			}
		}
	}

	/**
	 * For each column, this collects the first non-empty cell that sits above an empty one, plus
	 * every non-empty cell after it. Column [2,0,3,0,4] yields rows 2 and 4.
	 */
	public Set<Cell> findFloatingCells() {
		Set<Cell> floatingCells = new HashSet<Cell>();
		for (int x = 0; x < nbCols; ++x) {
			for (int y = 1; y < nbRows; ++y) {
				if (grid[x][y] != 0 && grid[x][y - 1] == 0) {
					floatingCells.add(new Cell(y, x));
					++y;
					while (y < nbRows) {
						if (grid[x][y] != 0) {
							floatingCells.add(new Cell(y, x));
						}
						++y;
					}
					break;
				}
			}
		}
		return floatingCells;
	}

	/**
	 * Each cell moves at most one step per call, because the loop moves on past the cell it just
	 * moved. Column [0,0,5] becomes [0,5,0], so calls are repeated until this returns false.
	 */
	public boolean dropCells() {
		boolean cellDropped = false;

		for (int x = 0; x < nbCols; ++x) {
			for (int y = 1; y < nbRows; ++y) {
				if (grid[x][y] != 0 && grid[x][y - 1] == 0) {
					grid[x][y - 1] = grid[x][y];
					grid[x][y] = 0;
					cellDropped = true;
				}
			}
		}

		return cellDropped;
	}

	/**
	 * Passes checkOnly true, so the grid, score and level are left unchanged. It returns the first
	 * qualifying group in column order, or an empty set.
	 */
	public Set<Cell> findRemovableGroup() {
		Set<Cell> group = null;

		outerFor:
			for (int x = 0; x < nbCols; ++x) {
				for (int y = 0; y < nbRows; ++y) {
					final int value = grid[x][y];
					// Cells of value 1 or less, including empty and negative cells, never start a
					// group.
					if (value > 1) {
						group = findGroupAt(y, x, true);
						if (group.size() == 0) {
							continue;
						}
					}
					if ((group != null) && (group.size() != 0)) {
						break outerFor;
					}
				}
			}

		return ((group == null) ? new HashSet<Cell>() : group);
	}

	/**
	 * Passes checkOnly false, so finding a group also clears it from the grid and scores it before
	 * returning true.
	 */
	public boolean hasRemovableGroup() {
		boolean hasGroup = false;

		outerFor:
			for (int x = 0; x < nbCols; ++x) {
				for (int y = 0; y < nbRows; ++y) {
					final int value = grid[x][y];
					if (value > 1) {
						hasGroup = (findGroupAt(y, x, false).size() != 0);
					}
					if (hasGroup) {
						break outerFor;
					}
				}
			}

		return hasGroup;
	}

	public boolean isPackReady() {
		return nbBubbleAdded >= 5;
	}

	public int getNbBubbleAdded() {
		return nbBubbleAdded;
	}

	/**
	 * Consumes five added numbers. Each column shifts one step toward higher rows, dropping its
	 * last cell, and boardFull is set if that last cell was occupied. Row 0 then gets a new random
	 * value.
	 */
	public void pushNewRow() {
		nbBubbleAdded-=5;
		for(int x = 0; x < nbCols; ++x) {
			for(int y = nbRows -1; y > 0; --y) {
				if (y == nbRows - 1 && grid[x][y] != 0) {
					boardFull = true;
				}
				grid[x][y] = grid[x][y-1];
			}
			grid[x][0] = newRandomValue();
		}
	}

	public int getValueAt(int x, int y) {
		// The first argument is the row and the second the column, as grid[y][x] shows. Positions
		// off the board read as 0, which lets neighbour checks treat edges as empty.
		if (x < 0 || y < 0 || x >= nbRows || y >= nbCols) {
			return 0;
		}
		else {
			return grid[y][x];
		}
	}

	public int getValueAt(final Cell cell) {
		return getValueAt(cell.getRow(), cell.getCol());
	}

	private int newRandomValue() {
		int newValue;

		// In expert mode there is a 1 in 23 chance of a countdown cell: −100 to −900 in steps of
		// 100, or −999 when the draw is 10.
		if ((type == GameType.kExpert) && (randomInt(1, 23) == 1)) {
			newValue = -randomInt(1, 10) * 100;
			if (newValue <= -1000) {
				newValue = -999;
			}
		}
		else {
			newValue = randomInt(1, getMaxMergeValue());
		}

		return newValue;
	}

	private int randomInt(int min, int max) {
		// The bounds are inclusive: (1, 5) scales Math.random by 5, floors to 0–4 and adds 1.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	// Unless checkOnly is set, a large enough group is removed from the grid and scored.
	protected Set<Cell> findGroupAt(int x, int y, boolean checkOnly) {
		// As with getValueAt, x is the row and y the column.
		final int groupValue = grid[y][x];
		final Cell reference = new Cell(x, y);
		final Set<Cell> group = new HashSet<Cell>();
		final Set<Cell> border = new HashSet<Cell>();
		group.add(reference);
		floodFill(groupValue, group, border, reference);
		// A group counts only when it has at least as many cells as its value, so three connected
		// 3s qualify but two do not.
		if (group.size() >= groupValue) {
			if (!checkOnly) {
				for (Cell cell : group) {
					grid[cell.getCol()][cell.getRow()] = 0;
				}
				final int addedScore = computeScore(groupValue, group.size());
				++nbPackExploded;

				// The level rises on every fifth removal; levels 10, 20, 50 and 100 also unlock
				// achievements 6 to 9.
				if ((nbPackExploded % 5) == 0) {
					++level;
					if (listener != null) {
						if (level == 10) {
							listener.unlockAchievement(6, type);
						}
						else if (level == 20) {
							listener.unlockAchievement(7, type);
						}
						else if (level == 50) {
							listener.unlockAchievement(8, type);
						}
						else if (level == 100) {
							listener.unlockAchievement(9, type);
						}
					}
				}

				addScore(addedScore);
			}
		}
		else {
			group.clear();
		}

		return group;
	}

	public static int computeScore(int groupValue, int groupSize) {
		// The score is value² × 1.27^size, truncated: three 3s give 9 × 2.048383 ≈ 18.
		return (int)(groupValue * groupValue * Math.pow(1.27, groupSize));
	}

	private void addScore(int val) {
		// A single gain is capped at 100000 before it counts toward the record or the score.
		if (val > 100000) {
			val = 100000;
		}
		if (val > maxOneShot) {
			maxOneShot = val;

			if (listener != null) {
				// Each new record fires every threshold it passes; a record of 1200 fires the
				// 1000, 500 and 100 callbacks.
				if (maxOneShot >= 10000) {
					listener.onOneShotOver10000();
				}
				if (maxOneShot >= 1000) {
					listener.onOneShotOver1000();
				}
				if (maxOneShot >= 500) {
					listener.onOneShotOver500();
				}
				if (maxOneShot >= 100) {
					listener.onOneShotOver100();
				}
			}
		}
		score+= val;

		if ((listener != null) && (score >= nextScoreForGcAchievement)) {
			// These checks run in sequence, so one large gain can pass through several thresholds
			// in a single call. After the third, the target becomes one past that threshold, so
			// its equality test no longer matches.
			if ((nextScoreForGcAchievement == 0) && (score >= AchievementThresholds.firstScore(type))) {
	        	listener.onFirstScoreReached(type);
	        	nextScoreForGcAchievement = AchievementThresholds.secondScore(type);
			}
			if ((nextScoreForGcAchievement == AchievementThresholds.secondScore(type)) && (score >= AchievementThresholds.secondScore(type))) {
	        	listener.onSecondScoreReached(type);
	        	nextScoreForGcAchievement = AchievementThresholds.thirdScore(type);
			}
			if ((nextScoreForGcAchievement == AchievementThresholds.thirdScore(type)) && (score >= AchievementThresholds.thirdScore(type))) {
        		listener.onThirdScoreReached(type);
	        	nextScoreForGcAchievement = AchievementThresholds.thirdScore(type) + 1;
			}
		}

		// Every countdown cell shrinks by the points just gained, floored at 0. At 0 it has the
		// same value as an empty cell.
		for (int x = 0; x < nbCols; ++x) {
			for (int y = 0; y < nbRows; ++y) {
				if (grid[x][y] < 0) {
					int newValue = (-grid[x][y]) - val;
					if (newValue < 0) {
						newValue = 0;
					}
					grid[x][y] = -newValue;
				}
			}
		}
	}

	/**
	 * Recursively adds same-valued orthogonal neighbours that are not yet in the group; cells with
	 * other values are noted in border.
	 */
	private void floodFill(int value, Set<Cell> group, Set<Cell> border, Cell current) {
		for (Cell neighbor : getNeighbors(current)) {
			if (getValueAt(neighbor) == value) {
				if (!group.contains(neighbor) && !border.contains(neighbor)) {
					group.add(neighbor);
					floodFill(value, group, border, neighbor);
				}
			}
			else {
				border.add(neighbor);
			}
		}
	}

	private Set<Cell> getNeighbors(Cell center) {
		final Set<Cell> neighbors = new HashSet<Cell>(); 
		// Neighbours outside the board are skipped, so edge cells have only two or three
		// neighbours.
		if (center.getCol() != 0) {
			neighbors.add(new Cell(center.getRow(), center.getCol() - 1));
		}
		if (center.getCol() != nbCols - 1) {
			neighbors.add(new Cell(center.getRow(), center.getCol() + 1));
		}
		if (center.getRow() != 0) {
			neighbors.add(new Cell(center.getRow() - 1, center.getCol()));
		}
		if (center.getRow() != nbRows - 1) {
			neighbors.add(new Cell(center.getRow() + 1, center.getCol()));
		}

		return neighbors;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match the Parcel constructor exactly. Neither boardFull nor the
		// listener is written.
		out.writeSerializable(type);
		out.writeInt(nbCols);
		out.writeInt(nbRows);
		out.writeInt(score);
		out.writeInt(level);
		out.writeInt(maxOneShot);
		out.writeInt(nbPackExploded);
		out.writeInt(nbBubbleAdded);
		out.writeIntArray(nextNumbers);
    	for (int x = 0; x < nbCols; x++) {
        	out.writeIntArray(grid[x]);
    	}
    	out.writeInt(nextScoreForGcAchievement);
	}

	/**
	 * The keys mirror the SharedPreferences constructor. commit writes synchronously, and its
	 * result is not checked.
	 */
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString("type_", type.name());
		e.putInt("nbCols_", nbCols);
		e.putInt("nbRows_", nbRows);
		e.putInt("score_", score);
		e.putInt("level_", level);
		e.putInt("maxOneShot_", maxOneShot);
		e.putInt("nbPackExploded_", nbPackExploded);
		e.putInt("nbBubbleAdded_", nbBubbleAdded);
		for (int i = 0; i < nextNumbers.length; i++) {
			e.putInt("nextNumbers_" + i, nextNumbers[i]);
		}
		for (int x = 0; x < nbCols; x++) {
			for (int y = 0; y < nbRows; y++) {
				e.putInt("data_" + x + "_" + y, grid[x][y]);
			}
		}
		e.putInt("nextScoreForGcAchievement_", nextScoreForGcAchievement);
		e.commit();
	}
}
