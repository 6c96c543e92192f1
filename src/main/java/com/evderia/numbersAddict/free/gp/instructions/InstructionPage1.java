/*
 * Shows page 1 of the six-page instructions: it applies the full-screen layout, sets the heading
 * and background, and chains to InstructionPage2 through the Next button. The background is a
 * fixed dark grey unless the application reports an image theme, in which case the theme's colour
 * replaces it. The instruction_then_play flag is read once from the launching intent and triggers
 * the tutorial-begin log when true. It is passed on with the game_type extra so later pages know
 * whether play follows, and Close finishes only this activity.
 */
package com.evderia.numbersAddict.free.gp.instructions;

import game.scores.Difficulty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;

public class InstructionPage1 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.instruction_page_1);
		((TextView)findViewById(R.id.instructionHeading)).setText(getResources().getText(R.string.howToPlay) + " 1/6");
		final View main = findViewById(R.id.instructionPage1);
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		main.getRootView().setBackgroundColor(backgroundColor);
		final Bundle extras = getIntent().getExtras();
		final boolean instructionThenPlay = extras.getBoolean("instruction_then_play", false);
		if (instructionThenPlay) {
			NumbersAddictApplication.logTutorialBegin(this);
		}
		final Button nextButton = main.findViewById(R.id.nextButton);
		final Button closeButton = main.findViewById(R.id.closeButton);
		nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			final Intent intent = new Intent(view.getContext(), InstructionPage2.class);
			if (instructionThenPlay) {
				final Difficulty gameType = (Difficulty)getIntent().getExtras().getSerializable("game_type");
				intent.putExtra("instruction_then_play", true);
				intent.putExtra("game_type", gameType);
			}
			else {
				intent.putExtra("instruction_then_play", false);
			}
			startActivityForResult(intent, 0);
		} });
		closeButton.setOnClickListener(view -> finish());
	}
}
