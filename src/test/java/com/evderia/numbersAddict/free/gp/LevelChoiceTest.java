/*
 * Checks the level-choice screen. The best level recorded in StatsStore for the screen's own
 * difficulty decides which level buttons are enabled. A click on an enabled button starts
 * GameActivity with that difficulty and the level as level_start. The screen reads the stats again
 * when it comes back to the front, not only when it is created.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import game.scores.Difficulty;
import game.scores.StatsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelChoiceTest {
	private static StartLevelChoiceActivity open(Difficulty type) {
		return choice(type).get();
	}

	private static ActivityController<StartLevelChoiceActivity> choice(Difficulty type) {
		Intent intent = new Intent(app(), StartLevelChoiceActivity.class).putExtra("game_type", type);
		return Robolectric.buildActivity(StartLevelChoiceActivity.class, intent).setup();
	}

	/**
	 * Each level entry is a layout found by its own id. Its button is looked up inside it because
	 * every entry gives its button the same id.
	 */
	private static Button level(StartLevelChoiceActivity choice, int id) {
		return choice.findViewById(id).findViewById(R.id.button);
	}

	@Test
	public void unlockedLevelButtonStartsAGameAtItsLevel() {
		// A Medium game that reached level 20 enables the level 20 button, whose label reads Level
		// 20.
		new StatsStore(app()).recordGame(Difficulty.kMedium, 900, 20, 50);
		ActivityController<StartLevelChoiceActivity> controller = choice(Difficulty.kMedium);
		StartLevelChoiceActivity choice = controller.get();
		Button level20 = level(choice, R.id.l20);
		assertEquals("Level 20", level20.getText().toString());
		level20.performClick();
		Intent game = next(choice);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Difficulty.kMedium, game.getSerializableExtra("game_type"));
		assertEquals(20, game.getIntExtra("level_start", 0));

		// The game reaches level 50; back on this screen, its button is unlocked.
		assertFalse(level(choice, R.id.l50).isEnabled());
		// The new best of 50 is recorded while the screen is stopped. Restart and resume then
		// refresh the buttons, so level 50 turns enabled.
		controller.pause().stop();
		new StatsStore(app()).recordGame(Difficulty.kMedium, 900, 50, 50);
		controller.restart().start().resume();
		assertTrue(level(choice, R.id.l50).isEnabled());
	}

	@Test
	public void buttonsUnlockAtTheBestLevelOfTheirOwnDifficulty() {
		// Easy best 35 enables 1 to 35 and leaves 50, 75 and 100 off. Medium has no games, so only
		// level 1 is enabled. Expert's best of 100 enables its level 100 button.
		new StatsStore(app()).recordGame(Difficulty.kEasy, 900, 35, 50);
		new StatsStore(app()).recordGame(Difficulty.kExpert, 900, 100, 50);
		StartLevelChoiceActivity easy = open(Difficulty.kEasy);
		assertTrue(level(easy, R.id.l1).isEnabled());
		assertTrue(level(easy, R.id.l10).isEnabled());
		assertTrue(level(easy, R.id.l20).isEnabled());
		assertTrue(level(easy, R.id.l35).isEnabled());
		assertFalse(level(easy, R.id.l50).isEnabled());
		assertFalse(level(easy, R.id.l75).isEnabled());
		assertFalse(level(easy, R.id.l100).isEnabled());
		StartLevelChoiceActivity medium = open(Difficulty.kMedium);
		assertTrue(level(medium, R.id.l1).isEnabled());
		assertFalse(level(medium, R.id.l10).isEnabled());
		assertTrue(level(open(Difficulty.kExpert), R.id.l100).isEnabled());
	}
}
