/*
 * Pause menu over a running game. Continue just finishes this screen, while main menu and new game
 * first clear the saved model so the abandoned game is not resumed. The sound-effects slider is
 * filled in onStart and written back in onPause, mapping the stored 0..1 float to a 0..100 bar.
 */
package com.evderia.numbersAddict.free.gp;

import game.scores.Difficulty;
import game.scores.ModelStorage;
import game.scores.SettingsStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

public class GamePauseActivity extends Activity {
	private Difficulty difficulty;
	private SettingsStore settingsStore;

	/**
	 * For example, a stored volume of 0.35 becomes progress 35. The cast truncates any fraction.
	 */
	protected void loadVolume() {
		float volume = this.settingsStore.getSoundFxVolume();
		SeekBar bar = findViewById(R.id.volume_seek_bar);
		bar.setMax(100);
		bar.setProgress((int) (100.0f * volume));
	}

	/**
	 * For example, progress 35 is stored as 0.35.
	 */
	protected void saveVolume() {
		SeekBar bar = findViewById(R.id.volume_seek_bar);
		this.settingsStore.setSoundFxVolume(((float) bar.getProgress())
				* 1.0f / 100.0f);
	}

	public void onClickedContinue(View v) {
		finish();
	}

	public void onClickedMainMenu(View v) {
		ModelStorage.clearModel(this);
		Intent intent = new Intent(v.getContext(), NumbersAddictActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onClickedNewGame(View v) {
		ModelStorage.clearModel(this);
		Intent intent = new Intent(v.getContext(),
				StartLevelChoiceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("game_type", this.difficulty);
		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.activity_game_pause);
		this.settingsStore = new SettingsStore(this);
		// The difficulty is only passed on when a new game is started from level choice.
		this.difficulty = (Difficulty) getIntent().getExtras()
				.getSerializable("game_type");
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		findViewById(R.id.menu_table).getRootView()
				.setBackgroundColor(backgroundColor);
	}

	public void onPause() {
		saveVolume();
		super.onPause();
	}

	public void onStart() {
		super.onStart();
		loadVolume();
	}
}
