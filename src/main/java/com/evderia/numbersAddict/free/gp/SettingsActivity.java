/*
 * Shows a settings screen that copies values from SettingsStore into its widgets in onStart and
 * writes the widget values back in onStop, so changes are kept when the screen leaves the
 * foreground without any save button. Sound volume is held as a float fraction in the store and as
 * SeekBar progress from 0 to 100 on screen. The game-type spinner's positions come from the
 * adapter built in onCreate, which runs before onStart, so the adapter exists when loadSettings
 * selects a position. Resetting scores needs the user to confirm in a dialog first.
 */
package com.evderia.numbersAddict.free.gp;

import game.scores.ScoreRepository;
import game.scores.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

public class SettingsActivity extends Activity {

	private SettingsStore settingsStore;

	/**
	 * Clears every score in a newly created ScoreRepository and then calls saveAll, so the emptied
	 * state is what gets saved.
	 */
	protected void resetScores() {
		ScoreRepository scoreRepository;
		scoreRepository = new ScoreRepository(this);
		scoreRepository.clearAll();
		scoreRepository.saveAll();
	}

	protected void loadSettings() {
		boolean isRegular, notificationsEnabled, fullScreen, softUiEffects;
		float soundFxVol;

		isRegular = settingsStore.isRegular();
		notificationsEnabled = settingsStore.isNotificationsEnabled();
		fullScreen = settingsStore.isFullScreen();
		softUiEffects = settingsStore.isSoftUiEffects();
		soundFxVol = settingsStore.getSoundFxVolume();

		{
			SeekBar seekBar = findViewById(R.id.sound_effects_volume);
			seekBar.setMax(100);
			// Fraction to percent, e.g. 0.75 becomes progress 75; the int cast truncates, so 0.257
			// becomes 25.
			seekBar.setProgress((int) (soundFxVol * 100.0f));
		}
		{
			Spinner spinner = findViewById(R.id.spinner_gametype);
			// Position 0 is the first adapter entry added in onCreate (regular_simple) and 1 is
			// the second (logarithmic).
			spinner.setSelection(isRegular ? 0 : 1);
		}
		{
			CheckBox checkbox = findViewById(R.id.turn_notifications_onoff_checkbox);
			checkbox.setChecked(notificationsEnabled);
		}
		{
			CheckBox checkbox = findViewById(R.id.turn_fullscreen_onoff_checkbox);
			checkbox.setChecked(fullScreen);
		}
		{
			CheckBox checkbox = findViewById(R.id.soft_ui_effects_checkbox);
			checkbox.setChecked(softUiEffects);
		}
	}

	protected void saveSettings() {
		boolean isRegular, notificationsEnabled, fullScreen, softUiEffects;
		float soundFxVol;

		{
			SeekBar seekBar = findViewById(R.id.sound_effects_volume);
			int progress = seekBar.getProgress();
			// Inverse of the load step, e.g. progress 40 gives 0.4; with max 100 the result lies
			// between 0.0 and 1.0.
			soundFxVol = (1.0f * progress) / 100.0f;
		}
		{
			Spinner spinner = findViewById(R.id.spinner_gametype);
			// Any position other than 1 counts as regular, including AdapterView.INVALID_POSITION
			// (-1) when nothing is selected.
			isRegular = spinner.getSelectedItemPosition() != 1;
		}
		{
			CheckBox checkbox = findViewById(R.id.turn_notifications_onoff_checkbox);
			notificationsEnabled = checkbox.isChecked();
		}
		{
			CheckBox checkbox = findViewById(R.id.turn_fullscreen_onoff_checkbox);
			fullScreen = checkbox.isChecked();
		}
		{
			CheckBox checkbox = findViewById(R.id.soft_ui_effects_checkbox);
			softUiEffects = checkbox.isChecked();
		}

		// The store is written only here, and this method is called only from onStop.
		settingsStore.setRegular(isRegular);
		settingsStore.setSoundFxVolume(soundFxVol);
		settingsStore.setNotifications(notificationsEnabled);
		settingsStore.setFullScreen(fullScreen);
		settingsStore.setSoftUiEffects(softUiEffects);
	}

	/**
	 * Scores are cleared only from the Yes button; setCancelable(false) stops the back key or an
	 * outside touch from closing the dialog, so the user must pick Yes or No.
	 */
	public void onClickedResetScores(View button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		CharSequence text = this.getResources().getText(R.string.are_you_sure);
		alertDialog.setMessage(text);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (d, w) -> {
			resetScores();
			d.dismiss();
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (d, w) -> {
			d.dismiss();
		});

		alertDialog.show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);

		setContentView(R.layout.settings);
		// Created before onStart, where loadSettings first reads it.
		settingsStore = new SettingsStore(this);

		{
			// The settings layout contains an ad view; detaching it from its parent keeps it off
			// this screen.
			View bannerAd = findViewById(R.id.adView);
			ViewGroup parent = (ViewGroup) bannerAd.getParent();
			parent.removeView(bannerAd);
		}
		{
			Button backButton = findViewById(R.id.settings_back);
			backButton.setOnClickListener(e -> {
				finish();
			});
		}
		{
			TextView view = findViewById(R.id.title);
			view.setText(getResources().getText(R.string.settings));
		}
		{
			View rootPanel = findViewById(R.id.settings_root_panel);
			int grey = Color.rgb(60, 60, 60);
			// Dark grey (60, 60, 60) is used outside the image theme; otherwise the app-wide
			// colour is used.
			int backgroundColour = NumbersAddictApplication.isImageTheme() ? NumbersAddictApplication.getBackgroundColor() : grey;
			rootPanel.getRootView().setBackgroundColor(backgroundColour);
		}
		{
			// The order of these two entries sets the positions that loadSettings and saveSettings
			// map to isRegular.
			Spinner spinner = findViewById(R.id.spinner_gametype);
			Vector<CharSequence> data = new Vector<>();
			data.add(getResources().getText(R.string.regular_simple));
			data.add(getResources().getText(R.string.logarithmic));
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_spinner_dropdown_item, data);
			spinner.setAdapter(adapter);
		}
	}

	/**
	 * Reloads the widgets each time the screen becomes visible, so they show the stored values.
	 */
	public void onStart() {
		super.onStart();
		loadSettings();
	}

	/**
	 * Saving here also covers leaving through the back button, because finish() is followed by
	 * onStop.
	 */
	public void onStop() {
		super.onStop();

		saveSettings();
	}
}
