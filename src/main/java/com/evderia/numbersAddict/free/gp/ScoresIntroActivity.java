/*
 * Entry screen for scores: it sets up the full-screen window, title and background, removes the
 * Facebook button, and onClickedLocalGlobal opens ScoresActivity.
 */
package com.evderia.numbersAddict.free.gp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ScoresIntroActivity extends Activity {

	public void onClickedLocalGlobal(View view) {
		Intent launchIntent = new Intent(view.getContext(), ScoresActivity.class);
		startActivityForResult(launchIntent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, and here even before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.activity_scores_intro);
		View facebookButton = findViewById(R.id.FacebookButton);
		((ViewGroup) facebookButton.getParent()).removeView(facebookButton);
		Button backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(v -> finish());
		TextView title = findViewById(R.id.scores_title);
		title.setText(getResources().getText(R.string.scores_label));

		View rootView = findViewById(R.id.local_global_root);
		// The image theme uses the configured background colour instead.
		int bgColor = Color.rgb(60, 60, 60); // default dark gray
		if (NumbersAddictApplication.isImageTheme()) {
			bgColor = NumbersAddictApplication.getBackgroundColor();
		}
		rootView.getRootView().setBackgroundColor(bgColor);
	}

	public void onClickedOpenFeintAchievements(View view) {
		
	}

	public void onClickedOpenFeintLeaderboards(View view) {
		
	}

}
