package game.scores;

/**
 * The three score thresholds of the score achievements, per difficulty. Every getter throws
 * NullPointerException for a null difficulty and returns 0 for a constant it has no case for.
 */
public abstract class DifficultySettings {
  public static int getFirstScore(Difficulty difficulty) {
    int firstScore;
    switch (difficulty) {
      case kEasy:
        firstScore = 10000;
        break;
      case kMedium:
        firstScore = 10000;
        break;
      case kExpert:
        firstScore = 7000;
        break;
      default:
        firstScore = 0;
        break;
    }
    return firstScore;
  }

  /**
   * The second threshold falls as difficulty rises.
   */
  public static int getSecondScore(Difficulty difficulty) {
    int secondScore;
    switch (difficulty) {
      case kEasy:
        secondScore = 30000;
        break;
      case kMedium:
        secondScore = 20000;
        break;
      case kExpert:
        secondScore = 15000;
        break;
      default:
        secondScore = 0;
        break;
    }
    return secondScore;
  }

  public static int getThirdScore(Difficulty difficulty) {
    int thirdScore;
    switch (difficulty) {
      case kEasy:
        thirdScore = 60000;
        break;
      case kMedium:
        thirdScore = 30000;
        break;
      case kExpert:
        thirdScore = 25000;
        break;
      default:
        thirdScore = 0;
        break;
    }
    return thirdScore;
  }
}
