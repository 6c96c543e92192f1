/*
 * Checks SettingsActivity against SettingsStore and the score tables. Defaults must show on
 * screen, edits must reach the store once the activity is paused and stopped, and resetting scores
 * must wait for the dialog's positive button. The last test calls SettingsStore directly to show
 * the volume reads back within 0 to 1.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.idle;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.localScores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import game.scores.Difficulty;
import game.scores.ScoreEntry;
import game.scores.ScoreRepository;
import game.scores.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsAreShownAndStoredOnLeaving() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		SeekBar volume = settings.findViewById(R.id.sound_effects_volume);
		CheckBox notifications = settings.findViewById(R.id.turn_notifications_onoff_checkbox);
		// The seek bar runs 0 to 100; setting 40 below is read from the store as 0.4.
		assertEquals(100, volume.getProgress());
		assertTrue(notifications.isChecked());

		volume.setProgress(40);
		((Spinner) settings.findViewById(R.id.spinner_gametype)).setSelection(1);
		notifications.setChecked(false);
		((CheckBox) settings.findViewById(R.id.turn_fullscreen_onoff_checkbox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.soft_ui_effects_checkbox)).setChecked(true);
		// Edits are expected in the store only after pause and stop; a new SettingsStore then
		// reads what was written.
		controller.pause().stop();

		SettingsStore store = new SettingsStore(app());
		assertEquals(0.4f, store.getSoundFxVolume(), 0.0001f);
		assertFalse(store.isRegular());
		assertFalse(store.isNotificationsEnabled());
		assertFalse(store.isFullScreen());
		assertTrue(store.isSoftUiEffects());
	}

	@Test
	public void resetScoresOnlyAfterYes() {
		ScoreRepository repository = new ScoreRepository(app());
		repository.getScores(Difficulty.kExpert).insert(new ScoreEntry(700, "Ann"));
		repository.saveAll();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

		settings.onClickedResetScores(null);
		// The negative button must leave the Expert entry untouched; each answer is followed by
		// idle() before the stored table is read back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(700, ((ScoreEntry) localScores(Difficulty.kExpert).getEntries().get(0)).getScore());

		settings.onClickedResetScores(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the reset the table still has its first slot, now with score 0, so get(0) still
		// works.
		assertEquals(0, ((ScoreEntry) localScores(Difficulty.kExpert).getEntries().get(0)).getScore());
	}

	@Test
	public void storedVolumeIsReadWithinZeroToOne() {
		SettingsStore store = new SettingsStore(app());
		// 1.5 reads back as exactly 1 and -0.5 as exactly 0, checked with zero tolerance.
		store.setSoundFxVolume(1.5f);
		assertEquals(1f, store.getSoundFxVolume(), 0f);
		store.setSoundFxVolume(-0.5f);
		assertEquals(0f, store.getSoundFxVolume(), 0f);
	}
}
