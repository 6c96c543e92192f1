/*
 * Lets the player pick a starting level for one game type and launches GameActivity at that level.
 * onCreate reads the game type from the launching intent and fills each level panel with a bubble
 * number, a label and a click listener. It then sets the background colour. updateLevelButtons
 * runs from onCreate and again on each onResume, and it enables each listed level above 1 only
 * once the completed-level count for this game type has reached it. A saved game flagged in the
 * "model" preferences skips the choice and starts GameActivity at level 0.
 */
package com.evderia.numbersAddict;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evderia.numbersAddict.model.GameHistory;
import com.evderia.numbersAddict.model.GameType;
import com.evderia.numbersAddict.ui.RoundPanelView;

public class StartLevelChoiceActivity extends Activity {
    /**
     * Read from the intent's "game_type" extra in onCreate and passed unchanged to GameActivity
     * and to the stats lookup.
     */
    private GameType gameType;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(LayoutIds.startlevelchoice);
        
        // Get the game type
        Bundle extras = getIntent().getExtras();
        this.gameType = (GameType) extras.getSerializable("game_type");
		
		// Each of these is a container panel. Its bubble and button share the same child ids
		// across panels, so they are looked up inside the container rather than on the activity.
		View level1    = findViewById(ViewIds.level1button);
		View level10   = findViewById(ViewIds.level10button);
		View level20   = findViewById(ViewIds.level20button);
		View level50   = findViewById(ViewIds.level50button);
		View level75   = findViewById(ViewIds.level75button);
		View level100  = findViewById(ViewIds.level100button);

		/*
		 * Set up the Level 75 button, if the layout has one
		 */
		if (level75 != null) {
			RoundPanelView rpv = 
					(RoundPanelView) level75.findViewById(ViewIds.roundPanelBubble);
			rpv.setBubbleNumber(8);
			Button level75Button = (Button) level75.findViewById(ViewIds.buttonLevel);
			level75Button.setText("Level 75");
			level75Button.setOnClickListener(new Level75Listener(this));
		}

		RoundPanelView level1Bubble   = (RoundPanelView) level1.findViewById(ViewIds.roundPanelBubble);
		RoundPanelView level10Bubble  = (RoundPanelView) level10.findViewById(ViewIds.roundPanelBubble);
		RoundPanelView level20Bubble  = (RoundPanelView) level20.findViewById(ViewIds.roundPanelBubble);
		RoundPanelView level50Bubble  = (RoundPanelView) level50.findViewById(ViewIds.roundPanelBubble);
		RoundPanelView level100Bubble = (RoundPanelView) level100.findViewById(ViewIds.roundPanelBubble);
		
		// Bubble numbers rise with the level, from 5 for Level 1 up to 9 for Level 100, and Level
		// 75 uses 8, the same as Level 50.
		level1Bubble.setBubbleNumber(5);
		level10Bubble.setBubbleNumber(6);
		level20Bubble.setBubbleNumber(7);
		level50Bubble.setBubbleNumber(8);
		level100Bubble.setBubbleNumber(9);
		
		Button level1Button   = (Button) level1.findViewById(ViewIds.buttonLevel);
		Button level10Button  = (Button) level10.findViewById(ViewIds.buttonLevel);
		Button level20Button  = (Button) level20.findViewById(ViewIds.buttonLevel);
		Button level50Button  = (Button) level50.findViewById(ViewIds.buttonLevel);
		Button level100Button = (Button) level100.findViewById(ViewIds.buttonLevel);
		
		level1Button.setText("Level 1");
		level10Button.setText("Level 10");
		level20Button.setText("Level 20");
		level50Button.setText("Level 50");
		level100Button.setText("Level 100");
		
		level1Button.setOnClickListener(new Level1Listener(this));
		level10Button.setOnClickListener(new Level10Listener(this));
		level20Button.setOnClickListener(new Level20Listener(this));
		level50Button.setOnClickListener(new Level50Listener(this));
		level100Button.setOnClickListener(new Level100Listener(this));

		if (level75 != null) {
			RoundPanelView rpv = 
					(RoundPanelView) level75.findViewById(ViewIds.roundPanelBubble);
			rpv.setBubbleNumber(8);
			Button level75Button = (Button) level75.findViewById(ViewIds.buttonLevel);
			level75Button.setText("Level 75");
			level75Button.setOnClickListener(new Level75ClickListener(this));
		}
		
		// Dark grey unless the application reports custom use. It is applied to the root view, so
		// it covers the whole screen.
		int color = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			color = NumbersAddictApplication.getBackgroundColor();
		}
		level1.getRootView().setBackgroundColor(color);
		
		// Runs before the saved-game check, so the buttons match the stored progress even when a
		// game is launched at once.
		updateLevelButtons();
		
		SharedPreferences settings = getSharedPreferences("model", MODE_PRIVATE);
		boolean hasSavedGame = settings.getBoolean("hasSavedModel", false);
		// When the flag is set, GameActivity starts with level 0 straight from onCreate, without
		// waiting for a choice.
		if (hasSavedGame) {
		    startGame(0);
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		updateLevelButtons();
	}

	/**
	 * The level travels as the "level_start" extra next to the game type, and the activity is
	 * started for a result with request code 0.
	 */
	protected void startGame(int level) {
		Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game_type", gameType);
        intent.putExtra("level_start", level);
		startActivityForResult(intent, 0);
	}

	protected void updateLevelButtons() {
		// A new GameHistory is built on each call, so the count is read again each time this runs,
		// including after returning from a game.
		int completedLevels = new GameHistory(this).getStats(gameType).getCompletedLevels();
		
		// The thresholds equal the level numbers. With 25 completed levels, 10 and 20 are enabled
		// while 50, 75 and 100 stay disabled. Level 1 is never changed here.
		boolean enable10  = completedLevels >= 10;
		boolean enable20  = completedLevels >= 20;
		boolean enable50  = completedLevels >= 50;
		boolean enable100 = completedLevels >= 100;
		
		View level10   = findViewById(ViewIds.level10button);
		View level20   = findViewById(ViewIds.level20button);
		View level50   = findViewById(ViewIds.level50button);
		View level100  = findViewById(ViewIds.level100button);
		
		Button level10Button  = (Button) level10.findViewById(ViewIds.buttonLevel);
		Button level20Button  = (Button) level20.findViewById(ViewIds.buttonLevel);
		Button level50Button  = (Button) level50.findViewById(ViewIds.buttonLevel);
		Button level100Button = (Button) level100.findViewById(ViewIds.buttonLevel);
		
		setLevelButtonState(level10Button, enable10);
		setLevelButtonState(level20Button, enable20);
		setLevelButtonState(level50Button, enable50);
		setLevelButtonState(level100Button, enable100);
		
		View level75 = findViewById(ViewIds.level75button);
		// Same optional-panel check as in onCreate.
		if (level75 != null) {
			boolean enable75  = completedLevels >= 75;
			Button level75Button = (Button) level75.findViewById(ViewIds.buttonLevel);
			setLevelButtonState(level75Button, enable75);
		}
	}
	
	protected void setLevelButtonState(Button button, boolean enabled) {
		// Text colour and enabled state change together, so a disabled level also looks dimmed.
		int colorInt = enabled ? Color.WHITE : Color.DKGRAY;
		button.setTextColor(colorInt);
		button.setEnabled(enabled);
	}
}
