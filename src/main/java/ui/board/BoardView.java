package ui.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.bitmap.BitmapRenderer;

import com.evderia.numbersAddict.free.gp.model.GridCell;
import com.evderia.numbersAddict.free.gp.model.NaModel;

import game.scores.Difficulty;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Set;

/**
 * Draws the NaModel's board, score and sidebar and turns touch input
 * into taps and drag moves.
 */
public class BoardView {

	// ---- config ------------------------------------------------------

	private NaModel model = null;
	private BoardListener listener = null;

	private int originX = 0; // Left edge of the grid relative to the entire view.
	private int originY = 0; // Top edge of the grid relative to the entire view.
	private int cellSize = 0;
	private GridCell selectedCell = null;
	private boolean dragging = false;
	private boolean suspended = false;
	private Point dragStart = new Point(); // Centre of the ball before dragging.
	private Point touchDown = new Point(); // Initial touch-point while dragging.
	private Point dragPoint = new Point(); // Point to where the drag moved to.

	// Images we use:
	private Bitmap[] digitBitmaps = new Bitmap[9]; // Balls labeled 1 to 9.
	private Bitmap[] highlightBitmaps = new Bitmap[9]; // Highlighted balls labeled 1 to 9.
	private Bitmap blankBitmap = null; // An empty ball.
	private Bitmap blankHighlightBitmap = null; // An empty highlighted ball.
	private Bitmap[] markerBitmaps = new Bitmap[5]; // Small balls labeled 5 to 9.
	private Bitmap boardBitmap = null; // The static part of the board to be reused for every
										// redisplay. We store it in a bitmap for efficiency.

	// Rectangles we use:
	private Rect boardRect = new Rect(); // The rectangle where the "grid" board will be displayed.
	private Rect headerRect = new Rect(); // The rectangle where the score display will be drawn within.
	private Rect sidebarRect = new Rect(); // The rectangle where (next) numbers and other game play
											// info will be displayed within.
	private Rect handleRect = new Rect(); // The handle area drawn into the board bitmap.
	private Rect tapRect = new Rect(); // The handle area slightly enlarged; reacts to taps.

	// Text data:
	private Typeface typeface = null;
	private NumberFormat numberFormat = NumberFormat.getIntegerInstance(); // Number-formatter for score display.
	private boolean autoFill = true;

	// Cached formatted score text so we don't rebuild every frame:
	private int lastScore = -1;
	private String scoreText = "";

	private Rect textBounds = new Rect();

	private int lastLevel = -1;
	private String levelText = "";

	// -- life-cycle -----------------------------------------------------

	public BoardView(NaModel model, BoardListener listener, Typeface typeface, boolean autoFill) {
		this.model = model;
		this.listener = listener;
		this.typeface = typeface;
		this.autoFill = autoFill;
	}

	public void releaseBitmaps() {
		if (boardBitmap != null)
			boardBitmap.recycle();
		if (blankBitmap != null)
			blankBitmap.recycle();
		if (blankHighlightBitmap != null)
			blankHighlightBitmap.recycle();
		for (Bitmap bitmap : digitBitmaps)
			if (bitmap != null)
				bitmap.recycle();
		for (Bitmap bitmap : highlightBitmaps)
			if (bitmap != null)
				bitmap.recycle();
		for (Bitmap bitmap : markerBitmaps)
			if (bitmap != null)
				bitmap.recycle();

		// Only boardBitmap decides hasBoard(), so layoutBoard must run again before drawBoard.
		boardBitmap = null;
		blankBitmap = null;
		blankHighlightBitmap = null;
	}

	// -- drawing --------------------------------------------------------

	public void drawCount(Canvas canvas, Paint paint, int count, int left, int top, boolean highlighted) {
		if (highlighted) // Draw highlighted count:
		{
			if (count <= 0)
				canvas.drawBitmap(blankHighlightBitmap, left, top, paint);
			else
				canvas.drawBitmap(highlightBitmaps[count - 1], left, top, paint);
		} else
		// Draw non-highlighted count:
		{
			if (count <= 0)
				canvas.drawBitmap(blankBitmap, left, top, paint);
			else
				canvas.drawBitmap(digitBitmaps[count - 1], left, top, paint);
		}

		// Counts above 9 have no bitmap. A negative count draws a blank ball labelled with its
		// absolute value, so -3 shows "3".
		if (count < 0) // If it's negative we want to display a number-label on the bubble:
		{
			String txt = "" + (-count);
			paint.setColor(Color.rgb(highlighted ? 102 : 255, highlighted ? 102 : 255, highlighted ? 102 : 255));
			// The text scales with the cell: a 46-pixel cell gives 12-pixel text.
			paint.setTextSize(cellSize * 12f / 46f);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(typeface);
			paint.getTextBounds(txt, 0, txt.length(), textBounds); // Gets your text-bounds into textBound rectangle.
			int xpos = left + cellSize / 2;
			// This places the baseline so the text bounds sit vertically centred in the cell.
			int ypos = (top + cellSize) - ((cellSize - textBounds.height()) / 2);
			canvas.drawText(txt, xpos, ypos, paint);
		}
	}

	public void drawDraggedPiece(Canvas canvas, Paint paint) {
		GridCell activeCell = selectedCell;

		if (activeCell == null)
			return;

		int ballValue = model.getValueAt(activeCell);

		if (ballValue <= 0)
			return;

		// The drag offset comes from onTouchMove, so the drawn ball never strays more than one
		// cell.
		int xoffset = dragPoint.x - touchDown.x;
		int yoffset = dragPoint.y - touchDown.y;
		int xpos = originX + selectedCell.getRow() * cellSize;
		int ypos = originY + (model.getColumnCount() - selectedCell.getColumn() - 1) * cellSize;
		canvas.drawBitmap(digitBitmaps[ballValue - 1], xpos + xoffset, ypos + yoffset, paint);
	}

	public void drawSidebar(Canvas canvas, Paint paint, int autoCount) {
		int level = model.getLevel();

		// The autoCount argument only feeds the diamonds.
		if (lastLevel != level) { // If the level has changed we make a new string of it.
			lastLevel = level;
			levelText = "" + level;
		}

		paint.setColor(0xffffffff);
		paint.setTextSize(cellSize / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(typeface);
		paint.getTextBounds(levelText, 0, levelText.length(), textBounds); // Gets your text-bounds into textBound rectangle.
		int xpos = sidebarRect.left + sidebarRect.width() / 2;
		canvas.drawText(levelText, xpos,
				(float) (originY + cellSize * (model.getColumnCount() - 1) + textBounds.height() * 2.5), paint);

		int bubbles = model.getBubblesAdded();

		// getMaxValue() must be 5 to 9 to index the five marker bitmaps.
		canvas.drawBitmap(markerBitmaps[model.getMaxValue() - 5],
				sidebarRect.left + (sidebarRect.width() - cellSize / 2) / 2,
				(float) (originY + cellSize * (model.getColumnCount() - 2) + textBounds.height() * 1.3), paint);

		xpos = sidebarRect.left + (sidebarRect.width() - cellSize) / 2;
		int ypos = sidebarRect.top + cellSize / 2;
		for (int i = 0; i < 3; i++) {
			// Only the first upcoming number is drawn without highlight.
			drawCount(canvas, paint, model.getNextNumber(i), xpos, ypos, i != 0);
			ypos += cellSize;
		}
		BitmapRenderer.drawDots(canvas, paint, sidebarRect.left,
				(int) (originY + cellSize * (model.getColumnCount() - 3) + textBounds.height() * 1.3), sidebarRect.width(), bubbles);

		if (usesMarkers())
			BitmapRenderer.drawDiamonds(canvas, paint, sidebarRect.left,
					(int) (originY + cellSize * (model.getColumnCount() - 4) + textBounds.height() * 1.3), sidebarRect.width(), autoCount);
	}

	public void drawScore(Canvas canvas, Paint paint) {
		int score = model.getScore();

		// The first call formats the score unless it is -1, since lastScore starts at -1.
		if (lastScore != score) { // If the score has changed we make a new string of it.
			lastScore = score;
			scoreText = numberFormat.format(score);
		}

		paint.setColor(Color.WHITE);
		paint.setTextSize((float) (headerRect.height() * 0.7));
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTypeface(typeface);
		paint.getTextBounds(scoreText, 0, scoreText.length(), textBounds); // Gets your text-bounds into textBound rectangle.

		// The same padding is used from the right edge and the bottom, so the text sits centred
		// vertically.
		float padding = (headerRect.height() - textBounds.height()) / 2;
		canvas.drawText(scoreText, headerRect.right - padding, headerRect.bottom - padding, paint);
	}

	public void drawBoard(Canvas canvas, Paint paint) {
		canvas.drawBitmap(boardBitmap, 0, 0, paint);
	}

	// -- public queries -------------------------------------------------

	/**
	 * Point above the given cells, in view coordinates: x is the centre of
	 * their averaged horizontal position, y the top edge of the highest one.
	 */
	public Point computeCellCenter(Set<GridCell> cells) {
		Point result = new Point();

		float row = 0;
		int col = 0;

		for (Iterator<GridCell> iter = cells.iterator(); iter.hasNext();) {
			GridCell cell = iter.next();
			row += cell.getRow();
			// Columns count upward, so the largest column is the highest cell on screen.
			if (cell.getColumn() > col)
				col = cell.getColumn();
		}

		// An empty set divides by zero, giving NaN, and x then casts to 0. Example: rows 2 and 3
		// average 2.5; with cellSize 40 and left 10, x = 10 + 100 + 20 = 130.
		row = row / cells.size();

		result.x = (int) (boardRect.left + row * cellSize + (cellSize / 2));
		result.y = boardRect.top + (model.getColumnCount() - col - 1) * cellSize;

		return result;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	/**
	 * Translate a view-coordinate (x, y) into the grid cell under it.
	 */
	public GridCell getCellAt(float x, float y) {
		// Casts truncate toward zero. A point a fraction of a cell outside the grid therefore maps
		// to the edge index. A y exactly at originY yields getColumnCount().
		float row = model.getColumnCount() - ((y - originY) / cellSize);
		int column = (int) ((x - originX) / cellSize);
		return new GridCell((int) row, column);
	}

	public int getCellSize() {
		return cellSize;
	}

	/** True for medium and expert games. */
	public boolean usesMarkers() {
		return model.getType() == Difficulty.kMedium
			|| model.getType() == Difficulty.kExpert;
	}

	// -- layout ---------------------------------------------------------

	/**
	 * Compute all rectangles and bitmaps for a fresh layout at the given
	 * view size.
	 *
	 * @param sx the width of the view
	 * @param sy the height of the view
	 * @param sidebarOnLeft true to put the sidebar left of the board, false for right
	 */
	public void layoutBoard(int sx, int sy, boolean sidebarOnLeft) {
		// Find the largest cellSize value that fits, accounting for space for
		// the sidebar and the header:
		cellSize = Math.min((int) (sx * 1.0 / (model.getRowCount() + 1.6)), (int) (sy * 1.0 / (model.getColumnCount() + 1)));

		// New bitmaps are created on every layout call at the current cellSize.
		for (int i = 1; i <= 9; i++) {
			digitBitmaps[i - 1] = BitmapRenderer.createBallIcon(i, cellSize, typeface, false);
			highlightBitmaps[i - 1] = BitmapRenderer.createBallIcon(i, cellSize, typeface, true);
		}
		for (int i = 5; i <= 9; i++) // Create static markers.
			markerBitmaps[i - 5] = BitmapRenderer.createBallIcon(i, cellSize / 2, typeface, false);

		blankBitmap = BitmapRenderer.createBallIcon(0, cellSize, typeface, false);
		blankHighlightBitmap = BitmapRenderer.createBallIcon(0, cellSize, typeface, true);

		// Figure out the placement of all rectangles:
		int width = model.getRowCount() * cellSize; // The width of the board.
		int height = model.getColumnCount() * cellSize; // The height of the board.
		// The header takes 0.7 cell and the sidebar 1.25 cells. These fit inside the +1 and +1.6
		// reserved in the cellSize formula.
		int gapHeight = (int) (cellSize * 0.7); // The height of the header above the board.
		int gapWidth = (int) (cellSize * 1.25); // The width of the sidebar beside the board.
		int H = height + gapHeight; // The height of header and board.
		int W = width + gapWidth; // The width of sidebar and board.
		// A third of the slack in the tighter dimension becomes the gap between widgets. The rest
		// is split evenly around the whole display. Example: sy 800, H 550 gives a margin of 83
		// and a top of 83.
		int margin = (sy - H) / 3; // The gap between the widgets.
		margin = Math.min(margin, (sx - W) / 3); // In case the width is the tighter limit.
		H = H + margin; // Add the gap between header and board.
		W = W + margin; // Add the gap between sidebar and board.
		int Yanchor = (sy - H) / 2; // The starting top-y coordinate for the entire display.
		int Xanchor = (sx - W) / 2; // The starting left-x coordinate for the entire display.

		int boardTop, boardLeft, sidebarLeft;
		boardTop = Yanchor + gapHeight + margin; // The starting top-y coordinate for the board.
		if (sidebarOnLeft) { // Sidebar shown to the left of the board.
			sidebarLeft = Xanchor;
			boardLeft = Xanchor + gapWidth + margin;
		} else { // Sidebar shown to the right of the board.
			boardLeft = Xanchor;
			sidebarLeft = Xanchor + width + margin;
		}

		originX = boardLeft;
		originY = boardTop;
		boardRect.set(boardLeft, boardTop, boardLeft + width, boardTop + height);

		headerRect.set(originX, Yanchor, originX + width, Yanchor + gapHeight);
		sidebarRect.set(sidebarLeft, originY, sidebarLeft + gapWidth, originY + height);

		// The handle is a square the height of the header, centred above the sidebar.
		handleRect.set(sidebarRect.centerX() - (headerRect.height() / 2), headerRect.top, sidebarRect.centerX() + (headerRect.height() / 2),
				headerRect.bottom);
		tapRect.set(handleRect);
		// A negative inset grows the tap area by 2 pixels on every side.
		tapRect.inset(-2, -2);

		boardBitmap = BitmapRenderer.createBoardBitmap(sx, sy, model.getRowCount(), model.getColumnCount(), cellSize, boardRect, headerRect,
				sidebarRect, handleRect, usesMarkers(), typeface);
	}

	public boolean isSelectedCell(int col, int row) {
		GridCell activeCell = selectedCell;
		return activeCell != null && (activeCell.getColumn() == col && activeCell.getRow() == row);
	}

	public boolean hasBoard() {
		return boardBitmap != null;
	}

	// -- input handling -------------------------------------------------

	protected void onTouchDown(MotionEvent event) {
		// Only touches inside the board start a drag. touchDown is recorded even when the cell is
		// empty, so onTouchUp can treat it as a tap.
		if (boardRect.contains((int) event.getX(), (int) event.getY())) {
			dragging = true;

			GridCell cell = getCellAt(event.getX(), event.getY());
			int value = model.getValueAt(cell);

			if (value > 0) {
				selectedCell = cell;
				int ox = originX + cell.getRow() * cellSize;
				int oy = originY + (model.getColumnCount() - selectedCell.getColumn() - 1) * cellSize;

				// Remember the center-point of the ball being dragged.
				dragStart.x = ox + cellSize / 2;
				dragStart.y = oy + cellSize / 2;
			}

			touchDown.x = (int) event.getX(); // Remember where we initiated the touch.
			touchDown.y = (int) event.getY();
			dragPoint.x = (int) event.getX(); // The point we're dragging right now.
			dragPoint.y = (int) event.getY();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;

			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
		}
		// Every event is reported as handled. Actions other than down, move and up are ignored.
		return true;
	}

	/**
	 * Move the dragged ball with the finger, keeping it at most one cell
	 * away from where it started.
	 */
	protected void onTouchMove(MotionEvent event) {
		// The ball centre is clamped to one cellSize of dragStart on each axis, and pt is
		// rewritten so that dragPoint minus touchDown equals the clamped offset. With cellSize 40,
		// a 100-pixel drag to the right still moves the ball only 40 pixels.
		final GridCell activeCell = selectedCell;

		if (activeCell != null) {
			Point pt = new Point((int) event.getX(), (int) event.getY());
			int xoffset = pt.x - touchDown.x;
			int yoffset = pt.y - touchDown.y;
			int ox = originX + selectedCell.getRow() * cellSize;
			int oy = originY + (model.getColumnCount() - selectedCell.getColumn() - 1) * cellSize;

			if (ox + xoffset + (cellSize / 2) < dragStart.x - cellSize)
				pt.x = dragStart.x - cellSize - ox - (cellSize / 2) + touchDown.x;
			else if (ox + xoffset + (cellSize / 2) > dragStart.x + cellSize)
				pt.x = dragStart.x + cellSize - ox - (cellSize / 2) + touchDown.x;

			if (oy + yoffset + (cellSize / 2) < dragStart.y - cellSize)
				pt.y = dragStart.y - cellSize - oy - (cellSize / 2) + touchDown.y;
			else if (oy + yoffset + (cellSize / 2) > dragStart.y + cellSize)
				pt.y = dragStart.y + cellSize - oy - (cellSize / 2) + touchDown.y;

			dragPoint = pt;
			listener.requestRedraw();
		}
	}

	protected void onTouchUp(MotionEvent event) {
		final GridCell activeCell = selectedCell;

		if (dragging) {
			dragging = false;

			Point pt = new Point((int) event.getX(), (int) event.getY());
			int xoffset = pt.x - touchDown.x;
			int yoffset = pt.y - touchDown.y;
			// This is the squared distance of the raw finger movement, not the clamped one. 150 is
			// about 12 pixels, so a shorter move inside the start cell counts as a tap.
			double d = xoffset * xoffset + yoffset * yoffset;
			GridCell destinationCell = getCellAt(event.getX(), event.getY());

			// A selected ball that moved far enough, or left its cell, is merged. Anything else,
			// including a touch on an empty cell, places a number.
			if (activeCell != null && (d >= 150 || !activeCell.equals(destinationCell))) {
				// After a merge, suspended stays true. Later drags do not merge until refreshState
				// is called with suspend false. Taps are not blocked.
				if (!suspended) {
					if (Math.abs(pt.x - touchDown.x) > 1) {
						// Screen y grows downward, so the y difference is flipped and a positive
						// slope means upward. A slope beyond ±1 means mostly vertical, which
						// changes the column (counted upward from the bottom). Otherwise the row
						// changes by one.
						float slope = (touchDown.y - pt.y) / ((float) pt.x - touchDown.x);
						if (pt.x > touchDown.x) // Dragged to the right.
						{
							if (slope > 1) {
								destinationCell.setColumn(selectedCell.getColumn() + 1);
								destinationCell.setRow(selectedCell.getRow());
							} else if (slope > -1) {
								destinationCell.setColumn(selectedCell.getColumn());
								destinationCell.setRow(selectedCell.getRow() + 1);
							} else {
								destinationCell.setColumn(selectedCell.getColumn() - 1);
								destinationCell.setRow(selectedCell.getRow());
							}
						} else { // Dragged to the left.
							if (slope > 1) {
								destinationCell.setColumn(selectedCell.getColumn() - 1);
								destinationCell.setRow(selectedCell.getRow());
							} else if (slope > -1) {
								destinationCell.setColumn(selectedCell.getColumn());
								destinationCell.setRow(selectedCell.getRow() - 1);
							} else {
								destinationCell.setColumn(selectedCell.getColumn() + 1);
								destinationCell.setRow(selectedCell.getRow());
							}
						}
					} else if (pt.y > touchDown.y) {
						destinationCell.setColumn(selectedCell.getColumn() - 1);
						destinationCell.setRow(selectedCell.getRow());
					} else {
						destinationCell.setColumn(selectedCell.getColumn() + 1);
						destinationCell.setRow(selectedCell.getRow());
					}

					if (model.mergeCells(selectedCell, destinationCell)) {
						listener.onMoveMade();
						refreshState(true, false);
					}
				}
			} else if ((destinationCell.getRow() >= 0) && (destinationCell.getRow() < model.getRowCount())) {
				// The cell's row is the horizontal index here, so it is passed as the column to
				// place into.
				model.placeNumber(destinationCell.getRow(), autoFill);
				refreshState(true, true);
				listener.onCellSelected(destinationCell.getRow());
			}
		} else if (tapRect.contains((int) event.getX(), (int) event.getY())) {
			listener.onHandleTap();
		}

		selectedCell = null;
		listener.requestRedraw();
	}

	public void clearSelection() {
		selectedCell = null;
	}

	public void refreshState(boolean suspend, boolean placedByTap) {
		// suspended is set before the full-board check, so it also holds after an early return.
		suspended = suspend;

		// On a full board, onBeginUpdate comes first, then onBoardFull, and neither the drag nor the
		// labels are touched.
		if (model.isBoardFull()) {
			listener.onBeginUpdate();
			listener.onBoardFull();
			return;
		}
		if (suspended) {
			dragging = false;
			listener.onBeginUpdate();
			// Placements by tap get onBoardChanged. Merges get onDragEnd.
			if (placedByTap)
				listener.onBoardChanged();
			else
				listener.onDragEnd();
		} else if (!model.isBoardFull())
			listener.onBoardSettled();
	}
}
