/*
 * Models a number-grid game as a grid of ints, where 0 is empty, positive values are numbers and
 * negative values count down as points are scored. Tiles enter through placeNumber or
 * addNewBubbles, and mergeCells joins adjacent ones. popFirstGroup removes a connected group of
 * equal numbers that holds at least as many cells as its number, then scores it through addScore,
 * which drives GameListener callbacks; every fifth pop raises the level. collapseGaps then shifts
 * tiles left into empty cells. Cells and sets come from fixed ring pools, so results handed out
 * are reused by later calls.
 */
package com.evderia.numbersAddict.free.gp.model;

import game.scores.Difficulty;
import game.scores.DifficultySettings;
import game.scores.GameListener;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NaModel implements Parcelable
{
    private int rowCount;
    private int columnCount;
    /**
     * Indexed [row][column]; addScore moves negative values toward 0, and 0 is an empty cell.
     */
    private int[][] grid;
    private int score;
    private int level;
    private int maxOneShot;
    private int packsExploded;
    private int bubblesAdded;
    /**
     * Queue of upcoming tiles: placeNumber takes index 0 and shifts the others forward.
     */
    private int nextNumbers[] = new int[3];
    private Difficulty type;
    /**
     * Neither saved nor parceled, so a restored model starts with false until placeNumber,
     * updateBoardFull or addNewBubbles sets it.
     */
    private Boolean boardFull = false;
    private GameListener listener;
    /**
     * Next score at which addScore checks for a difficulty callback; 0 means none has fired yet.
     */
    private int nextAchievementScore;

    /**
     * Both ends are inclusive. Math.random() is in [0, 1), so for 1..5 the product lies in [0, 5),
     * floors to 0..4 and gives 1..5.
     */
    private int randomInRange(int min, int max)
    {
        return min + (int)(Math.random() * ((max - min) + 1));
    }

    /**
     * Grows with the square of the number and by a factor of 1.27 per cell; a group of three 3s
     * gives (int)(9 * 2.048) = 18.
     */
    public static int computeScore(int number, int countSelected)
    {
        return (int)(number * number * Math.pow(1.27, countSelected));
    }

    /**
     * On expert, one draw in 23 yields a negative multiple of 100 from -100 to -900, or -999 when
     * the inner draw is 10; all other draws fall in 1..getMaxValue().
     */
    private int generateNumber()
    {
        if (type == Difficulty.kExpert && randomInRange(1, 23) == 1)
        {
            int result = randomInRange(1, 10) * 100;
            result = -result;
            if (result <= -1000)
                result = -999;
            
            return result;
        }
        else
            return randomInRange(1, getMaxValue());
    }

    /**
     * Depth-first flood fill over the four side neighbours. The contains check, which works
     * because cells compare by position, keeps each matching cell from being added or visited
     * twice. Each step takes a fresh pooled cell.
     */
    private void collectConnected(int number, Set<GridCell> result, GridCell cell)
    {
        result.add(cell);

        int col = cell.getColumn();
        int row = cell.getRow();
        
        if (row != 0 && grid[row - 1][col] == number)
        {
            GridCell possibleNewCell = obtainCell(col, row - 1);

            if (!result.contains(possibleNewCell))
                collectConnected(number, result, possibleNewCell);
        }
        
        if (row != rowCount - 1 && grid[row + 1][col] == number) 
        {
            GridCell possibleNewCell = obtainCell(col, row + 1);

            if (!result.contains(possibleNewCell))
                collectConnected(number, result, possibleNewCell);
        }
        
        if (col != 0 && grid[row][col - 1] == number) 
        {
            GridCell possibleNewCell = obtainCell(col - 1, row);

            if (!result.contains(possibleNewCell))
                collectConnected(number, result, possibleNewCell);
        }
        
        if (col != columnCount - 1 && grid[row][col + 1] == number) 
        {
            GridCell possibleNewCell = obtainCell(col + 1, row);

            if (!result.contains(possibleNewCell))
                collectConnected(number, result, possibleNewCell);
        }
    }

    /**
     * Ring of reusable cells: obtainCell hands them out in turn and wraps after 1000, so a cell
     * keeps its position only until 1000 more are obtained.
     */
    private GridCell cellPool[] = new GridCell[1000];
    private int poolIndex = 0;
    /**
     * Ring of 100 reusable sets: obtainSet clears the next one, so any set handed to a caller is
     * emptied after 100 later obtainSet calls.
     */
    private ArrayList<HashSet<GridCell>> setPool = new ArrayList<HashSet<GridCell>>();
    private int setPoolIndex = 0;

    private void initPools()
    {
        for (int i = 0; i < cellPool.length; i++)
            cellPool[i] = new GridCell(-1, -1);

        for (int i = 0; i < 100; i++)
            setPool.add(new HashSet<GridCell>(50));
    }

    /**
     * A group pops when its size is at least its number, so a 3 touching two other 3s qualifies
     * while a pair of 3s does not. With checkOnly, the grid and score stay unchanged and the group
     * is only reported. A group that does not qualify comes back empty.
     */
    private Set<GridCell> popGroup(int col, int row, boolean checkOnly)
    {
        int number = grid[row][col];
        GridCell cell = obtainCell(col, row);
        Set<GridCell> groupToRemove = obtainSet();
        collectConnected(number, groupToRemove, cell);
        if (groupToRemove.size() >= number)
        {
            if (!checkOnly)
            {
                for (GridCell cellToRemove : groupToRemove)
                    grid[cellToRemove.getRow()][cellToRemove.getColumn()] = 0;

                int toAdd = computeScore(number, groupToRemove.size());
                // Every fifth pop raises the level, which widens the range of new numbers through
                // getMaxValue.
                packsExploded++;
                if (packsExploded % 5 == 0)
                {
                    level++;
                    if (listener != null)
                    {
                        if (level == 10)
                            listener.unlockAchievement(6, type);
                        else if (level == 20)
                            listener.unlockAchievement(7, type);
                        else if (level == 50)
                            listener.unlockAchievement(8, type);
                        else if (level == 100)
                            listener.unlockAchievement(9, type);
                    }
                }

                addScore(toAdd);
            }
        }
        else
            groupToRemove.clear();

        return groupToRemove;
    }

    private void addScore(int toAdd)
    {
        // A single gain is capped at 100000 before it reaches maxOneShot, score or the countdown
        // tiles.
        if (toAdd > 100000)
            toAdd = 100000;

        if (toAdd > maxOneShot)
        {
            maxOneShot = toAdd;

            // The checks cascade with no else. A new best of 1200 calls onOneShotOver1000,
            // onOneShotOver500 and onOneShotOver100.
            if (listener != null)
            {
                if (maxOneShot >= 10000)
                    listener.onOneShotOver10000();

                if (maxOneShot >= 1000)
                    listener.onOneShotOver1000();
                    
                if (maxOneShot >= 500)
                    listener.onOneShotOver500();
                    
                if (maxOneShot >= 100)
                    listener.onOneShotOver100();
            }
        }

        score += toAdd;

        // Notify the listener as the score passes each difficulty threshold in turn
        if (listener != null && score >= nextAchievementScore)
        {
            // The thresholds are chained through nextAchievementScore: 0, then the second score,
            // then the third, then the third + 1. Each callback fires once, and a large jump can
            // fire several in one call.
            if (nextAchievementScore == 0 && score >= DifficultySettings.getFirstScore(type))
            {
                listener.onFirstScoreReached(type);
                nextAchievementScore = DifficultySettings.getSecondScore(type);
            }
            
            if (nextAchievementScore == DifficultySettings.getSecondScore(type) && score >= DifficultySettings.getSecondScore(type)) 
            {
                listener.onSecondScoreReached(type);
                nextAchievementScore = DifficultySettings.getThirdScore(type);
            }

            if (nextAchievementScore == DifficultySettings.getThirdScore(type) && score >= DifficultySettings.getThirdScore(type))
            {
                listener.onThirdScoreReached(type);
                nextAchievementScore = DifficultySettings.getThirdScore(type) + 1;
            }
        }

        // Negative tiles count down by the points scored
        for (int row = 0; row < rowCount; ++row)
        {
            for (int col = 0; col < columnCount; ++col)
            {
                if (grid[row][col] < 0)
                {
                    // A -300 tile after a gain of 120 becomes -180, and after a gain of 400 it
                    // becomes 0, an empty cell.
                    int reduced = (-grid[row][col]) - toAdd;
                    if (reduced < 0)
                        reduced = 0;
                        
                    grid[row][col] = -reduced;
                }
            }
        }
    }

    /**
     * Clears counters and grid, then draws three fresh upcoming numbers with whatever type and
     * level are current.
     */
    private void reset()
    {
        score = 0;
        level = 1;
        maxOneShot = 0;
        packsExploded = 0;
        bubblesAdded = 0;
        boardFull = false;
        nextAchievementScore = 0;
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < columnCount; col++)
                grid[row][col] = 0;
        }

        for (int i = 0; i < 3; i++)
            nextNumbers[i] = generateNumber();
    }

    /**
     * Reuses the next pooled cell and overwrites whatever position an earlier result held in that
     * slot.
     */
    private GridCell obtainCell(int col, int row)
    {
        GridCell result = cellPool[poolIndex];

        result.setPosition(col, row);
        if (++poolIndex == cellPool.length) poolIndex = 0;

        return result;
    }

    private HashSet<GridCell> obtainSet()
    {
        HashSet<GridCell> result = setPool.get(setPoolIndex);
        result.clear();

        if (++setPoolIndex == setPool.size()) setPoolIndex = 0;
        return result;
    }

    public int getNextNumber(int index)
    {
        return nextNumbers[index];
    }

    public int getValueAt(GridCell cell)
    {
        return getValue(cell.getColumn(), cell.getRow());
    }

    public int getScore()
    {
        return this.score;
    }

    public boolean isBoardFull()
    {
        return boardFull;
    }

    /**
     * The board counts as full when the last column of every row holds a value. Once true, the
     * flag stays until clearLastColumns or reset clears it.
     */
    public void updateBoardFull()
    {
        if (!boardFull)
        {
            boolean filled = true;
            for (int i = 0; i < rowCount; ++i)
            {
                if (grid[i][columnCount - 1] == 0)
                {
                    filled = false;
                    break;
                }
            }

            boardFull = filled;
        }
    }

    /**
     * placeNumber adds one per placed tile and addNewBubbles subtracts five, so counts above five
     * carry over.
     */
    public boolean hasReachedBubbleLimit()
    {
        return bubblesAdded >= 5;
    }

    public void setType(Difficulty type)
    {
        this.type = type;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setListener(GameListener listener)
    {
        this.listener = listener;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    /**
     * Only side neighbours with positive values merge, and only while the sum stays within
     * getMaxValue(). At a maximum of 5, a 2 moved onto a 3 gives 5 and empties the source cell. An
     * empty or negative cell never merges.
     */
    public boolean mergeCells(GridCell from, GridCell to)
    {
        if (from.isAdjacent(to))
        {
            int valueFrom = getValueAt(from);
            int valueTo = getValueAt(to);

            if (valueFrom > 0 && valueTo > 0 && valueFrom + valueTo <= getMaxValue())
            {
                grid[from.getRow()][from.getColumn()] = 0;
                grid[to.getRow()][to.getColumn()] = valueFrom + valueTo;

                return true;
            }
        }

        return false;
    }

    /**
     * Shifts every row one cell right, drops the last column and draws a new number for column 0,
     * so [2, 4, 0] becomes [n, 2, 4]. A non-zero value pushed out of the last column marks the
     * board full.
     */
    public void addNewBubbles()
    {
        bubblesAdded -= 5;
        for (int i = 0; i < rowCount; ++i)
        {
            for (int j = columnCount - 1; j > 0; --j)
            {
                if (j == columnCount - 1)
                {
                    if (grid[i][j] != 0)
                        boardFull = true;
                }

                grid[i][j] = grid[i][j - 1];
            }

            grid[i][0] = generateNumber();
        }
    }

    public int placeNumber(int row, boolean backFill)
    {
        // A row accepts a tile only while its last cell is empty.
        if (grid[row][columnCount - 1] == 0)
        {
            bubblesAdded++;
            int val = nextNumbers[0];
            for (int i = 0; i < 2; ++i)
                nextNumbers[i] = nextNumbers[i + 1];

            nextNumbers[2] = generateNumber();

            // backFill puts the tile in the leftmost empty cell of the row instead of the last
            // column.
            if (backFill)
            {
                for (int col = 0; col < columnCount; ++col)
                {
                    if (grid[row][col] == 0)
                    {
                        grid[row][col] = val;
                        break;
                    }
                }
            }
            else
                grid[row][columnCount - 1] = val;

            return row;
        }

        // The requested row is full: fall back to the first row with room at its end
        boolean filled = true;
        for (int i = 0; i < rowCount; ++i)
        {
            if (grid[i][columnCount - 1] == 0)
            {
                filled = false;
                row = i;
                break;
            }
        }

        if (boardFull == false && filled == true)
            boardFull = true;

        // Nothing is placed on this path: the returned row is the first one with an empty last
        // cell, or the requested row when every row is full.
        return row;

    }

    /**
     * Scans row by row from the top left, starts only at values above 1 and pops at most one group
     * per call.
     */
    public boolean popFirstGroup()
    {
        boolean popped = false;
        for (int i = 0; i < rowCount; ++i)
        {
            for (int j = 0; j < columnCount; ++j)
            {
                if (grid[i][j] > 1)
                {
                    popped = popGroup(j, i, false).size() != 0;
                    if (popped)
                        break;
                }
            }

            if (popped)
                break;
        }

        return popped;
    }

    /**
     * Runs the same scan as popFirstGroup but with checkOnly, so nothing changes; when no group
     * qualifies, an empty pooled set is returned.
     */
    public Set<GridCell> findFirstGroup()
    {
        Set<GridCell> result = null;
        for (int i = 0; i < rowCount; ++i)
        {
            boolean found = false;
            for (int j = 0; j < columnCount; ++j)
            {
                if (grid[i][j] > 1)
                {
                    result = popGroup(j, i, true);
                    if (result.size() == 0)
                        continue;

                    found = true;
                    break;
                }
            }

            if (found)
                break;

        }

        if (result == null)
            result = obtainSet();

        return result;
    }

    /**
     * Moves each tile at most one cell left per call, so [0, a, b] becomes [a, b, 0] in one pass
     * while [0, 0, a] only becomes [0, a, 0]. The result is true whenever anything moved, so
     * repeating until false fully compacts the rows.
     */
    public boolean collapseGaps()
    {
        boolean hasCollapsed = false;
        for (int row = 0; row < rowCount; ++row)
        {
            for (int col = 1; col < columnCount; col++)
            {
                int val = this.grid[row][col];
                if (val != 0 && grid[row][col - 1] == 0)
                {
                    grid[row][col - 1] = grid[row][col];
                    grid[row][col] = 0;
                    hasCollapsed = true;
                }
            }
        }

        return hasCollapsed;
    }

    /**
     * For each row, collects the first tile with an empty cell to its left and every tile after
     * it, which are the tiles collapseGaps will move. The set and cells come from the pools.
     */
    public Set<GridCell> findGapCells()
    {
        Set<GridCell> result = obtainSet();
        for (int row = 0; row < rowCount; ++row)
        {
            for (int col = 1; col < columnCount; col++)
            {
                if (grid[row][col] != 0 && grid[row][col - 1] == 0)
                {
                    result.add(obtainCell(col, row));
                    for (int col2 = col + 1; col2 < columnCount; col2++)
                    {
                        if (grid[row][col2] != 0)
                            result.add(obtainCell(col2, row));
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Empties the last nb columns of every row and clears boardFull.
     */
    public void clearLastColumns(int nb)
    {
        boardFull = false;
        for (int i = 0; i < rowCount; ++i)
        {
            for (int j = 0; j < nb; ++j)
                this.grid[i][columnCount - j - 1] = 0;
        }

    }

    /**
     * These keys must match the ones the SharedPreferences constructor reads; apply() commits the
     * edits asynchronously.
     */
    public void save(SharedPreferences settings)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("type_", type.name());
        editor.putInt("nbCols_", rowCount);
        editor.putInt("nbRows_", columnCount);
        editor.putInt("score_", score);
        editor.putInt("level_", level);
        editor.putInt("maxOneShot_", maxOneShot);
        editor.putInt("nbPackExploded_", packsExploded);
        editor.putInt("nbBubbleAdded_", bubblesAdded);

        for (int i = 0; i < nextNumbers.length; i++)
            editor.putInt("nextNumbers_" + i, nextNumbers[i]);

        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < columnCount; col++)
                editor.putInt("data_" + row + "_" + col, grid[row][col]);
        }

        editor.putInt("nextScoreForGcAchievement_", nextAchievementScore);

        editor.apply();
    }

    public NaModel(int numberOfColumns, int numberOfRows)
    {
        columnCount = numberOfColumns;
        rowCount = numberOfRows;
        grid = new int[rowCount][columnCount];

        initPools();
        this.reset();
    }
    
    /**
     * type and level are read before nextNumbers because generateNumber, the default for a missing
     * number, depends on both.
     */
    public NaModel(SharedPreferences sharedPreferences)
    {
        initPools();

        type = Difficulty.valueOf(sharedPreferences.getString("type_", Difficulty.kEasy.name()));
        rowCount = sharedPreferences.getInt("nbCols_", 0);
        columnCount = sharedPreferences.getInt("nbRows_", 0);
        score = sharedPreferences.getInt("score_", 0);
        level = sharedPreferences.getInt("level_", 0);
        maxOneShot = sharedPreferences.getInt("maxOneShot_", 0);
        packsExploded = sharedPreferences.getInt("nbPackExploded_", 0);
        bubblesAdded = sharedPreferences.getInt("nbBubbleAdded_", 0);

        for (int i = 0; i < nextNumbers.length; i++)
            nextNumbers[i] = sharedPreferences.getInt("nextNumbers_" + i, generateNumber());

        grid = new int[rowCount][columnCount];
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < columnCount; col++)
                grid[row][col] = sharedPreferences.getInt("data_" + row + "_" + col, 0);
        }

        nextAchievementScore = sharedPreferences.getInt("nextScoreForGcAchievement_", 0);
    }
    
    /**
     * Reads fields in the exact order writeToParcel writes them. reset runs first to set defaults,
     * such as boardFull false, and the next numbers it draws are then overwritten.
     */
    private NaModel(Parcel in)
    {
        initPools();
        this.reset();

        type = (Difficulty) in.readSerializable();
        rowCount = in.readInt();
        columnCount = in.readInt();
        score = in.readInt();
        level = in.readInt();
        maxOneShot = in.readInt();
        packsExploded = in.readInt();
        bubblesAdded = in.readInt();

        // readIntArray fills the existing three-element array, so the parcel must carry an array
        // of the same length.
        in.readIntArray(nextNumbers);

        grid = new int[rowCount][columnCount];
        for (int row = 0; row < rowCount; row++)
            in.readIntArray(grid[row]);

        nextAchievementScore = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeSerializable(type);
        out.writeInt(rowCount);
        out.writeInt(columnCount);
        out.writeInt(score);
        out.writeInt(level);
        out.writeInt(maxOneShot);
        out.writeInt(packsExploded);
        out.writeInt(bubblesAdded);

        out.writeIntArray(nextNumbers);

        for (int row = 0; row < rowCount; row++)
            out.writeIntArray(grid[row]);

        out.writeInt(nextAchievementScore);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A position outside the grid reads as 0, the same as an empty cell.
     */
    public int getValue(int col, int row)
    {
        if (col < 0 || row < 0 || col >= columnCount || row >= rowCount)
            return 0;

        return grid[row][col];
    }

    public Difficulty getType()
    {
        return type;
    }

    public int getLevel()
    {
        return level;
    }

    public int getMaxOneShot()
    {
        return maxOneShot;
    }

    public int getRowCount()
    {
        return this.rowCount;
    }

    public int getMaxValue()
    {
        // l 1-9 = 1-5, 10-19 = 1-6, 20-49 = 1-7, 50-99 = 1-8, 100+ = 1-9
        if (level >= 100)
            return 9;
        if (level >= 50)
            return 8;
        if (level >= 20)
            return 7;
        if (level >= 10)
            return 6;

        return 5;
    }

    public int getColumnCount()
    {
        return this.columnCount;
    }

    public int getBubblesAdded()
    {
        return this.bubblesAdded;
    }

    /**
     * Required by Parcelable; rebuilds a model through the private Parcel constructor.
     */
    public static final Parcelable.Creator<NaModel> CREATOR = new Parcelable.Creator<NaModel>()
    {
        public NaModel createFromParcel(Parcel in)
        {
            return new NaModel(in);
        }

        public NaModel[] newArray(int size)
        {
            return new NaModel[size];
        }
    };
}
