package game.scores;

/**
 * Receives game lifecycle events. Several carry the Difficulty they concern.
 */
public interface GameListener {

	void onStart();
	
	void onDifficultyChanged(Difficulty difficulty);
	
	void onGameOver(Difficulty difficulty);

	void onScoreUpdate(int newScore, Difficulty locationHint);
	
	void onPause();
	
	void onResume();
	
	void onBack();
	
	void onLevelStart(Difficulty difficulty);
}
