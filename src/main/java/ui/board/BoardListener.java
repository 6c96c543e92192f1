package ui.board;

/**
 * Callbacks from board interaction to the owner of a {@link BoardView}.
 */
public interface BoardListener {

	/** The board is full after a state refresh. */
	void onBoardFull();

	/** User tapped the area around the handle next to the score. */
	void onHandleTap();

	/** A merge move was applied. */
	void onDragEnd();

	/** User tapped a column and a number was placed into it. */
	void onCellSelected(int column);

	/** Two cells were merged by a drag. */
	void onMoveMade();

	/** State was refreshed while not suspended and the board isn't full: it has settled. */
	void onBoardSettled();

	/** The board changed: a number was placed by a tap. */
	void onBoardChanged();

	/** Sent first when a refresh changes the game state. */
	void onBeginUpdate();

	/** View wants to redraw (e.g. while dragging). */
	void requestRedraw();
}
