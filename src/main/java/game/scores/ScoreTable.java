/*
 * Keeps a fixed-size list of score entries ordered from highest to lowest, padded with zero-score
 * rows.
 */
package game.scores;

import java.util.Vector;

/**
 * Contains scores records of a given difficulty level
 */
public class ScoreTable {
  private final Vector<ScoreEntry> entries;

  public ScoreTable(int numEntries) {
    entries = new Vector<>();
    fillWithEmpty(numEntries);
  }

  private void fillWithEmpty(int numEntries) {
    int i;
    for (i = 0; i < numEntries; i++) {
      entries.add(new ScoreEntry(0, ""));
    }
  }

  public void insert(ScoreEntry score) {
    int i;
    // A new score goes before the first strictly lower entry and the last row drops off; ties land
    // after equal scores, so inserting 30 into [50, 30, 0] gives [50, 30, 30], and a score that
    // beats no row is discarded.
    for (i = 0; i < entries.size(); i++) {
      ScoreEntry currentScore = entries.elementAt(i);
      if (score.getScore() > currentScore.getScore()) {
        entries.insertElementAt(score, i);
        entries.removeElementAt(entries.size() - 1);
        return;
      }
    }
  }

  public void clear() {
    int size = entries.size();
    entries.clear();
    fillWithEmpty(size);
  }

  public Vector<ScoreEntry> getEntries() {
    return entries;
  }

  /**
   * Checks if a score would enter the table
   */
  public boolean qualifies(int score) {
    return score > entries.get(entries.size() - 1).getScore();
  }
}
