package game.scores;

/**
 * Difficulty lvl
 * !! Those values are used to differentiate stats among levels !!
 */
public enum Difficulty {
  /**
   * Names form storage keys via toString. Renaming a constant orphans its saved scores and stats.
   */
  kEasy, kMedium, kExpert
}
