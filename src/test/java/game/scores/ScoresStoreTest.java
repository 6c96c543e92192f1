/*
 * Tests the scores package storage classes directly: ScoreTable ordering and admission,
 * ScoreRepository keeping one table per difficulty across new instances, and StatsStore keeping
 * per-difficulty game statistics in the NaStats preferences.
 */
package game.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoresStoreTest {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int score(ScoreTable table, int index) {
		// Entries are cast to ScoreEntry when read back.
		return ((ScoreEntry) table.getEntries().get(index)).getScore();
	}

	@Test
	public void tableKeepsItsSizeOrderedBestFirstAndTiesGoBelow() {
		ScoreTable table = new ScoreTable(3);
		// 0 does not qualify even on a new table.
		assertFalse(table.qualifies(0));
		table.insert(new ScoreEntry(50, "a"));
		table.insert(new ScoreEntry(90, "b"));
		// The second 50 goes below the first, so the order is 90 b, 50 a, 50 c.
		table.insert(new ScoreEntry(50, "c"));
		assertEquals(3, table.getEntries().size());
		assertEquals(90, score(table, 0));
		assertEquals("a", ((ScoreEntry) table.getEntries().get(1)).getPseudo());
		assertEquals("c", ((ScoreEntry) table.getEntries().get(2)).getPseudo());
		// A full table admits only scores above its lowest: 50 ties c's 50 and fails, so inserting
		// d leaves c last, while 51 qualifies.
		assertFalse(table.qualifies(50));
		table.insert(new ScoreEntry(50, "d"));
		assertEquals("c", ((ScoreEntry) table.getEntries().get(2)).getPseudo());
		assertTrue(table.qualifies(51));
		// clear keeps the 3 slots and zeroes their scores rather than emptying the list.
		table.clear();
		assertEquals(3, table.getEntries().size());
		assertEquals(0, score(table, 0));
	}

	@Test
	public void repositoryKeepsEachDifficultyApartAcrossLoads() {
		ScoreRepository repository = new ScoreRepository(app());
		repository.getScores(Difficulty.kEasy).insert(new ScoreEntry(300, "Ann"));
		repository.getScores(Difficulty.kExpert).insert(new ScoreEntry(700, "Bob"));
		repository.saveAll();
		// A new repository reads what saveAll wrote; Medium was never written and gives 0 at the
		// top.
		ScoreRepository loaded = new ScoreRepository(app());
		assertEquals(300, score(loaded.getScores(Difficulty.kEasy), 0));
		assertEquals(0, score(loaded.getScores(Difficulty.kMedium), 0));
		assertEquals("Bob", ((ScoreEntry) loaded.getScores(Difficulty.kExpert).getEntries().get(0)).getPseudo());
		// clearAll changes only this instance until saveAll, as the next two reads show.
		loaded.clearAll();
		assertEquals(300, score(new ScoreRepository(app()).getScores(Difficulty.kEasy), 0));
		loaded.saveAll();
		assertEquals(0, score(new ScoreRepository(app()).getScores(Difficulty.kEasy), 0));
	}

	@Test
	public void statsKeepTheAverageTheBestLevelAndOneShotPerDifficulty() {
		StatsStore stats = new StatsStore(app());
		// Easy averages (100 + 130) / 2 = 115 under NaStatsAvgScorekEasy, keeps level max(12, 8) =
		// 12 and one-shot max(40, 90) = 90; Expert and Medium stay separate, and the total counts
		// all 3 games.
		stats.recordGame(Difficulty.kEasy, 100, 12, 40);
		stats.recordGame(Difficulty.kEasy, 130, 8, 90);
		stats.recordGame(Difficulty.kExpert, 10, 3, 5);
		StatsStore loaded = new StatsStore(app());
		assertEquals(2, loaded.getStats(Difficulty.kEasy).getGamesPlayed());
		assertEquals(12, loaded.getStats(Difficulty.kEasy).getMaxLevel());
		assertEquals(90, loaded.getStats(Difficulty.kEasy).getBestOneShot());
		assertEquals(115f, app().getSharedPreferences("NaStats", 0).getFloat("NaStatsAvgScorekEasy", 0), 0.001f);
		assertEquals(3, loaded.getStats(Difficulty.kExpert).getMaxLevel());
		assertEquals(0, loaded.getStats(Difficulty.kMedium).getGamesPlayed());
		assertEquals(3, loaded.getTotalGames());
		// Recording a game also stamps the last-game time, checked here within a minute.
		assertTrue(System.currentTimeMillis() - loaded.getLastGameTime() < 60000);
	}
}
