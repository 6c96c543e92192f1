/*
 * Holds one immutable score row, an int score paired with a pseudo string, read by the score
 * tables.
 */
package game.scores;

/**
 * Base score entity
 */
public class ScoreEntry {
  private final int score;
  private final String pseudo;

  public ScoreEntry(int score, String pseudo) {
    this.score = score;
    this.pseudo = pseudo;
  }

  public String getPseudo() {
    return pseudo;
  }

  public int getScore() {
    return score;
  }
}
