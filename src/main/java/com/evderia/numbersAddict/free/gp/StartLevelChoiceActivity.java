/*
 * Shows level-start buttons for one game type and enables each one only once the StatsStore's
 * maximum level for that type has reached it. Pressing a button launches GameActivity with the
 * game type and the chosen starting level. The level 35 and 75 buttons are optional and are
 * null-checked in both onCreate and updateLevelButtons. The Level 1 button is never passed to
 * setLevelButtonState, so it is always enabled. onCreate wires up the buttons, then starts level 0
 * at once if a saved game is flagged in preferences.
 */
package com.evderia.numbersAddict.free.gp;

import game.scores.Difficulty;
import game.scores.StatsStore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evderia.numbersAddict.free.gp.ui.RoundPanelView;

public class StartLevelChoiceActivity extends Activity {

	/**
	 * Read from the "game_type" extra in onCreate, with kEasy as the fallback; used both for the
	 * stats lookup and for the game launch.
	 */
	private Difficulty selectedGameType;

	/**
	 * GameActivity receives the game type, the start level, and after_reward set to false; the
	 * request code is 0.
	 */
	protected void startLevel(int levelStart) {
		Intent intent;

		intent = new Intent(this, GameActivity.class);
			intent.putExtra("game_type", selectedGameType);
			intent.putExtra("level_start", levelStart);
			intent.putExtra("after_reward", false);
		this.startActivityForResult(intent, 0);
	}

	protected void updateLevelButtons() {
    StatsStore statsStore = new StatsStore(this);
    // Worked example: with a max level of 37, the buttons for 10, 20 and 35 are enabled, and the
    // buttons for 50, 75 and 100 are disabled.
    int lvl = statsStore.getStats(selectedGameType).getMaxLevel();

		boolean b10 = lvl >= 10;
		boolean b20 = lvl >= 20;
		boolean b50 = lvl >= 50;
		boolean b100 = lvl >= 100;

		View button10 = findViewById(R.id.l10);
		View button20 = findViewById(R.id.l20);
		View button50 = findViewById(R.id.l50);
		View button100 = findViewById(R.id.l100);
		{
			Button level10Button = button10.findViewById(R.id.button);
			Button level20Button = button20.findViewById(R.id.button);
			setLevelButtonState(level10Button, b10);
			setLevelButtonState(level20Button, b20);
		}
		{
			Button level50Button = button50.findViewById(R.id.button);
			Button level100Button = button100.findViewById(R.id.button);
			setLevelButtonState(level50Button, b50);
			setLevelButtonState(level100Button, b100);
		}
		// Levels 35 and 75 exist only in some layouts
		View button35 = findViewById(R.id.l35);
		if (button35 != null) {
			Button button = button35.findViewById(R.id.button);
			setLevelButtonState(button, lvl >= 35);
		}
		View button75 = findViewById(R.id.l75);
		if (button75 != null) {
			Button button = button75.findViewById(R.id.button);
			setLevelButtonState(button, lvl >= 75);
		}
	}

	/**
	 * Disabled buttons get dark grey text and, through setEnabled(false), also stop taking clicks.
	 */
	protected void setLevelButtonState(Button button, boolean isEnabled) {
		int colour = isEnabled ? Color.WHITE : Color.DKGRAY;
		button.setTextColor(colour);
		button.setEnabled(isEnabled);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);

		setContentView(R.layout.start_level_choice);

		Bundle bundle = getIntent().getExtras();

		// A missing or null "game_type" extra falls back to kEasy below.
		selectedGameType = (Difficulty) bundle.getSerializable("game_type");
		if (selectedGameType == null) {
			selectedGameType = Difficulty.kEasy;
		}

		View button1, button10, button20, button35, button50, button75, button100;
		button1 = findViewById(R.id.l1);
		button10 = findViewById(R.id.l10);
		button20 = findViewById(R.id.l20);
		button35 = findViewById(R.id.l35);
		button50 = findViewById(R.id.l50);
		button75 = findViewById(R.id.l75);
		button100 = findViewById(R.id.l100);

		RoundPanelView roundPanel1, roundPanel10, roundPanel20,
				roundPanel50, roundPanel100;
		roundPanel1 = button1.findViewById(R.id.roundPanel);
		roundPanel10 = button10.findViewById(R.id.roundPanel);
		roundPanel20 = button20.findViewById(R.id.roundPanel);
		roundPanel50 = button50.findViewById(R.id.roundPanel);
		roundPanel100 = button100.findViewById(R.id.roundPanel);

		// Each panel gets a fixed value from 5 to 9; the optional 35 and 75 panels reuse 7 and 8.
		roundPanel1.setBubbleNumber(5);
		roundPanel10.setBubbleNumber(6);
		roundPanel20.setBubbleNumber(7);
		roundPanel50.setBubbleNumber(8);
		roundPanel100.setBubbleNumber(9);

		Button level1Button = button1.findViewById(R.id.button);
		Button level10Button = button10.findViewById(R.id.button);
		Button level20Button = button20.findViewById(R.id.button);
		Button level50Button = button50.findViewById(R.id.button);
		Button level100Button = button100.findViewById(R.id.button);

		level1Button.setText("Level 1");
		level10Button.setText("Level 10");
		level20Button.setText("Level 20");
		level50Button.setText("Level 50");
		level100Button.setText("Level 100");

		// Each listener captures a fixed start level, while startLevel reads selectedGameType when
		// it is called.
		level1Button.setOnClickListener(e->startLevel(1));
		level10Button.setOnClickListener(e->startLevel(10));
		level20Button.setOnClickListener(e->startLevel(20));
		level50Button.setOnClickListener(e->startLevel(50));
		level100Button.setOnClickListener(e->startLevel(100));

		if (button35 != null) {
			{
				RoundPanelView roundPanel = button35.findViewById(R.id.roundPanel);
				roundPanel.setBubbleNumber(7);
			}
			Button b = button35.findViewById(R.id.button);
			b.setText("Level 35");
			b.setOnClickListener(e -> startLevel(35));
		}
		if (button75 != null) {
			{
				RoundPanelView roundPanel = button75.findViewById(R.id.roundPanel);
				roundPanel.setBubbleNumber(8);
			}
			Button b = button75.findViewById(R.id.button);
			b.setText("Level 75");
			b.setOnClickListener(e->startLevel(75));
		}
		{
			// The same background rule as the settings screen, applied to this screen's root view.
			int grey = Color.rgb(60, 60, 60);
			int backgroundColour = NumbersAddictApplication.isImageTheme() ? NumbersAddictApplication.getBackgroundColor() : grey;
			button1.getRootView().setBackgroundColor(backgroundColour);
		}

		// Runs after the texts and listeners are set, so locked buttons are disabled before the
		// first display.
		updateLevelButtons();

		// A saved game resumes straight away
		SharedPreferences settings = getSharedPreferences("model", MODE_PRIVATE);
		// Uses the "model" preferences file; a missing "hasSavedModel" key reads as false, so the
		// game does not resume.
		if (settings.getBoolean("hasSavedModel", false)) {
			// Level 0 is passed when a saved game is resumed. This check runs only in onCreate, so
			// coming back level1Button the game does not relaunch it.
			startLevel(0);
		}
	}

	protected void onResume() {
		// Levels reached in a game started level1Button here unlock when the player comes back.
		super.onResume();
		// onResume also follows onCreate on first display, so updateLevelButtons runs twice at
		// launch; each call builds a new StatsStore.
		updateLevelButtons();
	}
}
