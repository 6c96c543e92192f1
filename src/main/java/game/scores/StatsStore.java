/*
 * Tracks play statistics in the "NaStats" preferences file. For each difficulty a DifficultyStats
 * holds games played, average score, highest level and best one-shot; these are loaded when the
 * store is built and saved on each recordGame. The store also keeps the time of the last game and
 * counters for accepted and refused rewarded videos, and those two counters share one timestamp.
 */
package game.scores;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashMap;

public class StatsStore {
  private final HashMap<Difficulty, DifficultyStats> statsByDifficulty;
  private final SharedPreferences prefs;

  public StatsStore(Context context) {
    statsByDifficulty = new HashMap<>();
    // prefs must be assigned before the DifficultyStats objects are created, because their
    // constructor reads saved values through this outer field.
    prefs = context.getSharedPreferences("NaStats", Context.MODE_PRIVATE);
    statsByDifficulty.put(Difficulty.kEasy, new DifficultyStats(Difficulty.kEasy));
    statsByDifficulty.put(Difficulty.kMedium, new DifficultyStats(Difficulty.kMedium));
    statsByDifficulty.put(Difficulty.kExpert, new DifficultyStats(Difficulty.kExpert));
  }

  public void recordGame(Difficulty difficulty, int score, int level, int oneShot) {
    DifficultyStats stats = getStats(difficulty);
    stats.record(score, level, oneShot);
    SharedPreferences.Editor editor = prefs.edit();
    // The last-game time is stored in epoch milliseconds from the current Calendar;
    // getLastGameTime returns 0 before any game is recorded.
    Calendar lastGameDate = Calendar.getInstance();
    editor.putLong("NaLastGameTime", lastGameDate.getTimeInMillis());
    editor.apply();
  }

  public long getLastGameTime() {
    return prefs.getLong("NaLastGameTime", 0L);
  }

  public int getRewardedVideoAcceptedCount() {
    return prefs.getInt("NaStatsNbGameOverRewardedVideoAccepted", 0);
  }

  public int getRewardedVideoRefusedCount() {
    return prefs.getInt("NaStatsNbGameOverRewardedVideoRefused", 0);
  }

  public long getRewardedVideoTimestamp() {
    return prefs.getLong("NaStatsNbGameOverRewardedVideoTimestamp", 0L);
  }

  public DifficultyStats getStats(Difficulty difficulty) {
    return statsByDifficulty.get(difficulty);
  }

  public int getTotalGames() {
    // Sums the in-memory gamesPlayed counts of all three difficulties.
    return getStats(Difficulty.kEasy).getGamesPlayed() +
        getStats(Difficulty.kMedium).getGamesPlayed() +
        getStats(Difficulty.kExpert).getGamesPlayed();
  }

  public void recordRewardedVideoAccepted() {
    // Each call adds one to the stored count and overwrites the shared rewarded-video timestamp
    // with the current time.
    int currentCount = getRewardedVideoAcceptedCount();
    currentCount++;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("NaStatsNbGameOverRewardedVideoAccepted", currentCount);
    Calendar timestamp = Calendar.getInstance();
    editor.putLong("NaStatsNbGameOverRewardedVideoTimestamp", timestamp.getTimeInMillis());
    editor.apply();
  }

  public void recordRewardedVideoRefused() {
    int currentCount = getRewardedVideoRefusedCount();
    currentCount++;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("NaStatsNbGameOverRewardedVideoRefused", currentCount);
    Calendar timestamp = Calendar.getInstance();
    editor.putLong("NaStatsNbGameOverRewardedVideoTimestamp", timestamp.getTimeInMillis());
    editor.apply();
  }

  /**
   * Non-static inner class so it can use the outer store's prefs; keys are the setting prefix
   * followed by the difficulty's enum name, such as "NaStatsNbGameskExpert".
   */
  public class DifficultyStats {
    private final Difficulty difficulty;
    private int gamesPlayed;
    private float averageScore;
    private int maxLevel;
    private int oneShot;

    DifficultyStats(Difficulty difficulty) {
      this.difficulty = difficulty;
      String maxLevelSetting = "NaStatsMaxLevel" + difficulty.toString();
      String gamesSetting = "NaStatsNbGames" + difficulty.toString();
      String oneShotSetting = "NaStatsOneShot" + difficulty.toString();
      String averageScoreSetting = "NaStatsAvgScore" + difficulty.toString();
      this.maxLevel = prefs.getInt(maxLevelSetting, 0);
      this.gamesPlayed = prefs.getInt(gamesSetting, 0);
      this.oneShot = prefs.getInt(oneShotSetting, 0);
      this.averageScore = prefs.getFloat(averageScoreSetting, 0.0F);
    }

    public void record(int score, int level, int oneShot) {
      // The mean is rebuilt from a float total: with an average of 100 over 2 games, recording 400
      // gives a total of 600, 3 games and an average of 200.
      float totalScore = averageScore * gamesPlayed;
      totalScore = totalScore + score;
      gamesPlayed++;
      averageScore = (totalScore / gamesPlayed);
      // Max level and best one-shot keep only maxima, so a lower value leaves them unchanged.
      if (level > this.maxLevel) {
        this.maxLevel = level;
      }

      if (oneShot > this.oneShot) {
        this.oneShot = oneShot;
      }

      // Every record writes all four values at once through save.
      save();
    }

    public int getMaxLevel() {
      return this.maxLevel;
    }

    public int getGamesPlayed() {
      return this.gamesPlayed;
    }

    public int getBestOneShot() {
      return this.oneShot;
    }

    void save() {
      SharedPreferences.Editor editor = prefs.edit();
      String maxLevelSetting = "NaStatsMaxLevel" + difficulty.toString();
      String gamesSetting = "NaStatsNbGames" + difficulty.toString();
      String oneShotSetting = "NaStatsOneShot" + difficulty.toString();
      String averageScoreSetting = "NaStatsAvgScore" + difficulty.toString();
      editor.putInt(maxLevelSetting, maxLevel);
      editor.putInt(gamesSetting, gamesPlayed);
      editor.putInt(oneShotSetting, oneShot);
      editor.putFloat(averageScoreSetting, this.averageScore);
      editor.apply();
    }
  }
}
