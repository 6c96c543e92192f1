/*
 * Score list screen with two independent selections, difficulty and local versus global. Each is
 * kept in a field, shown by red or black button backgrounds, and saved across recreation. Local
 * entries come from GameTypeStats per difficulty, and global entries from three ScoreBoards built
 * with 50 that a LoadGlobalScoresTask is started for. refreshScoreList gives the board that
 * matches both selections to the one shared ScoresAdapter.
 */
package com.evderia.numbersAddict;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evderia.numbersAddict.model.GameType;
import com.evderia.numbersAddict.model.GameTypeStats;
import com.evderia.numbersAddict.model.ScoreBoard;
import com.evderia.numbersAddict.model.ScoreEntry;

import java.util.Vector;

public class ScoresActivity extends Activity 
{
    /**
     * Both selections may be replaced from saved state in onCreate; a fresh start shows local easy
     * scores.
     */
    ScoreLocation scoreLocation = ScoreLocation.kLocal;
    GameType selectedDifficulty = GameType.kEasy;
    GameTypeStats scoreStore;
    ScoresAdapter scoresAdapter;

    /**
     * Read by refreshScoreList in global mode; no code in this class adds entries to them.
     */
    ScoreBoard globalEasyScores = new ScoreBoard(50);
    ScoreBoard globalMediumScores = new ScoreBoard(50);
    ScoreBoard globalExpertScores = new ScoreBoard(50);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is the order the
        // platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.scores);
        
        // The shared layout's next button is not used on this screen, so it is detached from its
        // parent.
        View nextButton = findViewById(R.id.buttonNext);
        ((ViewGroup)nextButton.getParent()).removeView(nextButton);
        
        ((Button)findViewById(R.id.buttonBack)).setOnClickListener(new ScoresBackClickListener(this));
        
    	// Null on first creation; the keys match those written in onSaveInstanceState.
    	if (savedInstanceState != null) {
    		scoreLocation = (ScoreLocation)savedInstanceState.getSerializable("location");
    		selectedDifficulty = (GameType)savedInstanceState.getSerializable("type");
    	}
        
        scoreStore = new GameTypeStats(this);
        
        // Starts with local easy entries; refreshScoreList below swaps in whatever the restored
        // selection needs.
        scoresAdapter = new ScoresAdapter(this, getApplicationContext(), 
        	R.layout.scorelistitem,
            scoreStore.getScoreBoard(GameType.kEasy).getEntries());
        
        ListView lv = (ListView)findViewById(R.id.listViewScores);
        lv.setAdapter(scoresAdapter);
        
        // Dark gray by default; custom builds use the configured background, which is 0 when its
        // string was empty.
        int bgColor = Color.rgb(60, 60, 60);
        if (NumbersAddictApplication.isCustomUse()) bgColor = NumbersAddictApplication.getBackgroundColor();
        lv.getRootView().setBackgroundColor(bgColor);

        updateButtonStates(true, true);
        refreshScoreList();
        
        // A restored global selection needs a new fetch because a new instance starts with empty
        // global boards.
        if (scoreLocation == ScoreLocation.kGlobal) {
            fetchGlobalScores();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable("location", scoreLocation);
    	outState.putSerializable("type", selectedDifficulty);
    	super.onSaveInstanceState(outState);
    }
    
    protected void setNavBarTitle(String title) {
    	((TextView)findViewById(R.id.navBarTitle)).setText(title);
    }
    
    protected void showEasyTitle() {
    	setNavBarTitle(getResources().getText(R.string.Scores) + " : " + getResources().getText(R.string.Easy));
    }

    protected void showMediumTitle() {
    	setNavBarTitle(getResources().getText(R.string.Scores) + " : " + getResources().getText(R.string.Medium));
    }

    protected void showExpertTitle() {
    	setNavBarTitle(getResources().getText(R.string.Scores) + " : " + getResources().getText(R.string.Expert));
    }

    /**
     * The two flags let a click repaint only the row it changed; the difficulty branch also
     * rewrites the title.
     */
    protected void updateButtonStates(boolean updateDifficultyButtons, boolean updateTypeButtons) {       
        Drawable redBtn = getResources().getDrawable(R.drawable.btn_red_rect);
        Drawable blackBtn = getResources().getDrawable(R.drawable.btn_black_rect);

        if (updateDifficultyButtons) {
        	Button easyButton = (Button)findViewById(R.id.buttonEasy);
        	Button mediumButton = (Button)findViewById(R.id.buttonMedium);
        	Button expertButton = (Button)findViewById(R.id.buttonExpert);

        	easyButton.setBackgroundDrawable(selectedDifficulty == GameType.kEasy ? redBtn : blackBtn);
        	mediumButton.setBackgroundDrawable(selectedDifficulty == GameType.kMedium ? redBtn : blackBtn);
        	expertButton.setBackgroundDrawable(selectedDifficulty == GameType.kExpert ? redBtn : blackBtn);

        	switch (selectedDifficulty) {
        		case kEasy: showEasyTitle(); break;
        		case kMedium: showMediumTitle(); break;
        		case kExpert: showExpertTitle(); break;
        	}
        }
        
        if (updateTypeButtons) {
        	Button localButton = (Button)findViewById(R.id.buttonLocal);
        	Button globalButton = (Button)findViewById(R.id.buttonGlobal);

        	localButton.setBackgroundDrawable(scoreLocation == ScoreLocation.kLocal ? redBtn : blackBtn);
        	globalButton.setBackgroundDrawable(scoreLocation == ScoreLocation.kGlobal ? redBtn : blackBtn);
        }
    }

    protected void refreshScoreList() {
        // Only a starting value, replaced by the board that matches the current selections.
        Vector<ScoreEntry> scores = new Vector<ScoreEntry>();

        if (scoreLocation == ScoreLocation.kGlobal) {
            switch (selectedDifficulty) {
            case kEasy:
                scores = globalEasyScores.getEntries();
                break;
            case kMedium:
                scores = globalMediumScores.getEntries();
                break;
            case kExpert:
                scores = globalExpertScores.getEntries();
                break;
            }
        }
        else {
            scores = scoreStore.getScoreBoard(selectedDifficulty).getEntries();   
        }   
        scoresAdapter.setScores(scores);
    }
    
    public void onClickedEasy(View v)
    {
    	selectedDifficulty = GameType.kEasy;
    	updateButtonStates(true, false);
    	refreshScoreList();
    }
    
    public void onClickedMedium(View v)
    {
    	selectedDifficulty = GameType.kMedium;
    	updateButtonStates(true, false);
    	refreshScoreList();
    }
    
    public void onClickedExpert(View v)
    {
    	selectedDifficulty = GameType.kExpert;
    	updateButtonStates(true, false);
    	refreshScoreList();
    }
    
    public void onClickedLocal(View v)
    {
    	scoreLocation = ScoreLocation.kLocal;
    	updateButtonStates(false, true);
    	refreshScoreList();
    }
    
    public void onClickedGlobal(View v)
    {
    	// Unlike the local button, this handler does not refresh the list; it starts the global
    	// fetch instead.
    	scoreLocation = ScoreLocation.kGlobal;
    	updateButtonStates(false, true);
        fetchGlobalScores();
    }
    
    @SuppressWarnings("unchecked")
    protected void fetchGlobalScores()
    {
        LoadGlobalScoresTask loadGlobalScoresTask = new LoadGlobalScoresTask(this);
		// Runs asynchronously, and the task receives this activity.
		loadGlobalScoresTask.execute(new Void[0]);
    }

}// end of class ScoresActivity
