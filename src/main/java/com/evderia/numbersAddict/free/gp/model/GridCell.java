/*
 * Holds a mutable column and row position on the board, with side-by-side adjacency checks and
 * equality that compares positions through hashCode.
 */
package com.evderia.numbersAddict.free.gp.model;

public class GridCell
{
    private int column;
    private int row;

    public GridCell(int columns, int rows)
    {
        column = columns;
        row = rows;
    }

    /**
     * The model's pool creates cells at (-1, -1), so a coordinate of -1 marks a cell with no
     * position yet.
     */
    private boolean isValid()
    {
        return column != -1 && row != -1;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    /**
     * Only the four side neighbours count: for column 2, row 3, the cells at column 1, row 3 and
     * column 2, row 4 are adjacent, but column 3, row 4 is not.
     */
    boolean isAdjacent(GridCell other)
    {
        if (isValid() && other.isValid())
        {
            if (row == other.getRow())
                return other.getColumn() == column - 1 || other.getColumn() == column + 1;
            else if (column == other.getColumn())
                return other.getRow() == row - 1 || other.getRow() == row + 1;
        }

        return false;
    }

    /**
     * Moving a cell that already sits in a HashSet changes its hash, so that set can no longer
     * find it.
     */
    public void setPosition(int col, int rw)
    {
        column = col;
        row = rw;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
            return false;

        // If the object is compared with itself then return true
        if (other == this)
            return true;

        if (getClass() != other.getClass())
            return false;

        final GridCell member = (GridCell) other;

        // Equality rests on the encoded hashCode rather than on comparing each field.
        return this.hashCode() == member.hashCode();
    }

    @Override
    public int hashCode()
    {
        // For column 3, row 2 this gives 3 + 200 = 203.
        return column + row * 100;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }
}
