/*
 * Keeps one ten-entry ScoreTable per difficulty, filled from the "NaScores" preferences at
 * construction and written back only by saveAll, so clearAll changes memory alone until saveAll is
 * called.
 */
package game.scores;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ScoreRepository {
  private final SharedPreferences prefs;
  private final HashMap<Difficulty, ScoreTable> scoresByDifficulty;

  public ScoreRepository(Context context) {
    scoresByDifficulty = new HashMap<>();
    prefs = context.getSharedPreferences("NaScores", Context.MODE_PRIVATE);
    // The tables must exist before loadScores runs, since it inserts into them through getScores.
    scoresByDifficulty.put(Difficulty.kEasy, new ScoreTable(10));
    scoresByDifficulty.put(Difficulty.kMedium, new ScoreTable(10));
    scoresByDifficulty.put(Difficulty.kExpert, new ScoreTable(10));

    loadScores(Difficulty.kEasy);
    loadScores(Difficulty.kMedium);
    loadScores(Difficulty.kExpert);
  }

  private void loadScores(Difficulty difficulty) {
    // Keys join the prefix, the enum name and the slot index, such as "NaScoresValuekEasy0".
    String prefixValue = "NaScoresValue" + difficulty.toString();
    String prefixPseudo = "NaScoresPseudo" + difficulty.toString();
    int val;
    String pseudo;
    for (int i = 0; i < 10; i++) {
      val = prefs.getInt(prefixValue + i, 0);
      pseudo = prefs.getString(prefixPseudo + i, "");
      // Going through insert keeps the table sorted, and a stored score of 0 is never inserted
      // because it does not beat the empty rows.
      getScores(difficulty).insert(new ScoreEntry(val, pseudo));
    }
  }

  private void saveScores(Difficulty difficulty) {
    SharedPreferences.Editor editor = prefs.edit();
    String prefixValue = "NaScoresValue" + difficulty.toString();
    String prefixPseudo = "NaScoresPseudo" + difficulty.toString();

    for (int i = 0; i < 10; i++) {
      // Index 9 is always present because every table is built with ten entries and insert keeps
      // its size.
      ScoreEntry e = getScores(difficulty).getEntries().get(i);
      editor.putInt(prefixValue + i, e.getScore());
      editor.putString(prefixPseudo + i, e.getPseudo());
    }
    editor.apply();
  }

  public ScoreTable getScores(Difficulty difficulty) {
    return scoresByDifficulty.get(difficulty);
  }

  public void clearAll() {
    getScores(Difficulty.kEasy).clear();
    getScores(Difficulty.kMedium).clear();
    getScores(Difficulty.kExpert).clear();
  }

  public void saveAll() {
    saveScores(Difficulty.kEasy);
    saveScores(Difficulty.kMedium);
    saveScores(Difficulty.kExpert);
  }
}
