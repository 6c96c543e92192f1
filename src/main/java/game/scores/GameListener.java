package game.scores;

/**
 * Receives the model's achievement events: a new best one-shot score, each score threshold of the
 * difficulty, and a newly unlocked bubble value.
 */
public interface GameListener {

	void onOneShotOver100();
	
	void onFirstScoreReached(Difficulty difficulty);
	
	void onThirdScoreReached(Difficulty difficulty);

	void unlockAchievement(int value, Difficulty difficulty);
	
	void onOneShotOver10000();
	
	void onOneShotOver500();
	
	void onOneShotOver1000();
	
	void onSecondScoreReached(Difficulty difficulty);
}
