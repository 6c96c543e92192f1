/*
 * Shows and edits two user settings, a regular/goofy choice and a sound effects level, held in a
 * SettingsStore. onCreate builds the screen once. onStart copies the stored values into the
 * widgets through refreshSettingsView, and onStop writes the widgets back through saveSettings, so
 * edits are stored each time the screen stops. onClickedResetScores asks for confirmation in a
 * dialog with its own Yes and No listeners, and clearScores resets the game statistics.
 */
package com.evderia.numbersAddict;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evderia.numbersAddict.model.GameTypeStats;
import com.evderia.numbersAddict.model.SettingsStore;

import java.util.Vector;

public class SettingsActivity extends Activity {
	private SettingsStore model;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.settings);
		
		// Created here so the store exists before onStart first calls refreshSettingsView.
		model = new SettingsStore(this);

		/*
		 * Settings does not need a 'Next' button,
		 * remove it and keep only 'Back'
		 */
		View nextButton = findViewById(ViewIds.buttonNext);
		// The nav bar layout holds both buttons, so Next is removed from its parent and only Back
		// stays on screen.
		ViewGroup o = (ViewGroup)nextButton.getParent();
		o.removeView(nextButton);
		
		Button b = (Button)findViewById(ViewIds.buttonBack);
		b.setOnClickListener(new SettingsBackListener(this));
		
		/*
		 * Set the navbar title text
		 */
		TextView tv = (TextView)findViewById(ViewIds.navBarTitle);
		tv.setText(getResources().getText(StringIds.Settings));
		
		/*
		 * Set the background color
		 */
		View v = findViewById(ViewIds.settingsNavBar);
		// Dark grey by default, replaced only when the application reports custom use.
		int color = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			color = NumbersAddictApplication.getBackgroundColor();
		}
		v.getRootView().setBackgroundColor(color);

		/*
		 * Set up the Spinner
		 */
		Spinner spinner = (Spinner)findViewById(ViewIds.spinnerRegularGoofy);
		
		// The item order fixes the meaning of positions: 0 is Regular and 1 is Goofy. Both
		// refreshSettingsView and saveSettings rely on this.
		Vector <CharSequence> items = new Vector<CharSequence>();
		items.add(getResources().getText(StringIds.Regular));
		items.add(getResources().getText(StringIds.Goofy));
		
		ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence> (this, 
				android.R.layout.simple_spinner_dropdown_item, 
				items);
		spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		refreshSettingsView();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		saveSettings();
	}
	
	protected void refreshSettingsView() {
		boolean isRegular = model.isRegular();
		float soundFxLevel = model.getSoundFx();
		
		SeekBar sb = (SeekBar)findViewById(ViewIds.seekBarSoundFx);
		sb.setMax(100);
		// The store holds a fraction and the bar runs from 0 to 100. For example, 0.75 becomes
		// progress 75, and the cast truncates, so 0.759 also gives 75.
		sb.setProgress((int)(soundFxLevel*100));
		
		Spinner spinner = (Spinner)findViewById(ViewIds.spinnerRegularGoofy);
		// Works because onCreate already gave the spinner its two items.
		spinner.setSelection(isRegular ? 0 : 1);
	}
	
	protected void saveSettings() {
		SeekBar sb = (SeekBar)findViewById(ViewIds.seekBarSoundFx);
		Spinner spinner = (Spinner)findViewById(ViewIds.spinnerRegularGoofy);
		// Any position other than 1 counts as regular, including no selection.
		boolean isRegular = spinner.getSelectedItemPosition() != 1;
		
		model.setRegular(isRegular);
		// Reverses the scaling in refreshSettingsView, so progress 40 gives 0.4.
		float soundFxLevel = sb.getProgress() * 1.0F / 100.0F;
		model.setSoundFx(soundFxLevel);
	}
	
	public void onClickedResetScores(View view) {
		// The dialog has no title, and its Yes and No listeners both receive this activity.
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(getResources().getText(StringIds.ResetScores));
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new ResetYesListener(this));
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new ResetNoListener(this));
		ad.show();
	}
	
	protected void clearScores() {
		// A new GameTypeStats is made for this context and reset before commit is called on it.
		GameTypeStats stats = new GameTypeStats(this);
		stats.reset();
		stats.commit();
	}
}
