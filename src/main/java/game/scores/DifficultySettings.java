package game.scores;

/**
 * Every getter throws NullPointerException for a null difficulty and returns 0 for a constant it
 * has no case for.
 */
public abstract class DifficultySettings {
  /**
   * Returns the score threshold for the given difficulty.
   */
  public static int getScoreThreshold(Difficulty difficulty) {
    int scoreThreshold;
    switch (difficulty) {
      case kEasy:
        scoreThreshold = 10000;
        break;
      case kMedium:
        scoreThreshold = 10000;
        break;
      case kExpert:
        scoreThreshold = 7000;
        break;
      default:
        scoreThreshold = 0;
        break;
    }
    return scoreThreshold;
  }

  /**
   * The bonus threshold falls as difficulty rises.
   */
  public static int getBonusThreshold(Difficulty level) {
    int bonusThreshold;
    switch (level) {
      case kEasy:
        bonusThreshold = 30000;
        break;
      case kMedium:
        bonusThreshold = 20000;
        break;
      case kExpert:
        bonusThreshold = 15000;
        break;
      default:
        bonusThreshold = 0;
        break;
    }
    return bonusThreshold;
  }

  public static int getTimeLimit(Difficulty level) {
    int timeLimit;
    switch (level) {
      case kEasy:
        timeLimit = 60000;
        break;
      case kMedium:
        timeLimit = 30000;
        break;
      case kExpert:
        timeLimit = 25000;
        break;
      default:
        timeLimit = 0;
        break;
    }
    return timeLimit;
  }
}
