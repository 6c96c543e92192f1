/*
 * Main menu screen. onCreate picks the intro layout when the application reports one and it
 * inflates, and otherwise the fallback layout, then starts a game at once if the "model"
 * preferences flag a saved one. Every difficulty button goes through startGame, which sends
 * first-time players through the instruction pages (marking them read once) and later players
 * straight to level choice. The private "intro" preferences hold two flags shared by the sign-in
 * button and that routing. onStart and onStop pair ad-client calls with ranking-listener
 * registration, so tournament results only open the previous-tournament dialog while the screen is
 * started.
 */
package com.evderia.numbersAddict;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evderia.numbersAddict.model.GameType;
import com.evderia.numbersAddict.model.ranking.FacebookRankingSync;
import com.evderia.numbersAddict.model.ranking.RankingEntry;
import com.evderia.numbersAddict.ui.IntroView;

import java.util.List;

/**
 * Implements OnClickListener only for the sign-in button, and TournamentListener to receive
 * ranking results between onStart and onStop.
 */
public class NumbersAddictActivity extends GameActivity 
implements OnClickListener, com.evderia.numbersAddict.model.ranking.TournamentListener {

    /**
     * Starts true, but onCreate replaces it with the application's answer and clears it if the
     * intro layout fails to inflate; the sign-in and score handlers read this final value.
     */
    boolean introEnabled = true;
    /**
     * Copied from the application in onCreate; onClickedScore uses it to open the scores intro
     * screen even when no intro layout is shown.
     */
    boolean amazonBuild = false;
	/**
	 * Assigned in onCreate; the sign-in and instruction flag helpers all read it, so none of them
	 * may run before that assignment.
	 */
	private SharedPreferences introPrefs;
	/**
	 * setUp in onCreate must run before onStart asks it for its ad client.
	 */
	private ActivityDelegate adManager = new ActivityDelegate();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);

    	NumbersAddictApplication app = (NumbersAddictApplication)getApplicationContext();
    	introEnabled = app.hasIntroScreen();
    	amazonBuild = app.isAmazonBuild();

    	if (introEnabled) {
	        try {
	        	setContentView(R.layout.intro);
	        }
	        catch (InflateException e) {
	        	introEnabled = false;
	        }
    	}
        if (! introEnabled) {
        	setContentView(R.layout.intro_no_gsg);
        }

    	// Assigned before the saved-game check because startGame reads the instruction flag from
    	// these preferences.
    	introPrefs = getSharedPreferences("intro", MODE_PRIVATE);

    	adManager.setUp(this);
    	
    	// if there is a saved model then start a game of its type right away
    	SharedPreferences prefs = getSharedPreferences("model", MODE_PRIVATE);
		// The "type_" key holds a GameType constant name and falls back to easy when absent;
		// valueOf throws if the stored name matches no constant.
		if (prefs.getBoolean("hasSavedModel", false)) {
			System.out.println("Found a saved model");
			startGame(GameType.valueOf(prefs.getString("type_", GameType.kEasy.name())));
		}
		
		if (introEnabled) {
			// The stored flag defaults to true, so a first run shows the button;
			// updateSignInButton keeps the flag in step with later sign-in results.
			findViewById(R.id.sign_in_button).setVisibility(wasSignInDisplayed() ? View.VISIBLE : View.GONE);

			findViewById(R.id.sign_in_button).setOnClickListener(this);
		}

		// Custom builds can put icons on the three difficulty buttons, push the first button down
		// by five times its text size and zero the left margin of all six buttons; for example, 20
		// px text and a 10 px top margin give a 110 px top margin.
		if (NumbersAddictApplication.isCustomUse()) {
			Button button1 = (Button)findViewById(R.id.button1);
			Button button2 = (Button)findViewById(R.id.button2);
			Button button3 = (Button)findViewById(R.id.button3);
			
			if (NumbersAddictApplication.isUseImgPlayButton()) {
				styleButtonIcon(button1, "icon_difficulty_easy.png");
				styleButtonIcon(button2, "icon_difficulty_normal.png");
				styleButtonIcon(button3, "icon_difficulty_hard.png");
			}
			
			float smallTextSize = button1.getTextSize();
			
			// The casts assume each button sits in a LinearLayout; every edited params object is
			// set back so the change takes effect.
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) button1.getLayoutParams();
			
			layout.leftMargin = 0;
			layout.topMargin = (int)(layout.topMargin + 5.0f * smallTextSize);
			button1.setLayoutParams(layout);

	        layout = (LinearLayout.LayoutParams) findViewById(R.id.button2).getLayoutParams();
	        layout.leftMargin = 0;
	        button2.setLayoutParams(layout);

	        layout = (LinearLayout.LayoutParams) findViewById(R.id.button3).getLayoutParams();
	        layout.leftMargin = 0;
	        button3.setLayoutParams(layout);

	        layout = (LinearLayout.LayoutParams) findViewById(R.id.button4).getLayoutParams();
	        layout.leftMargin = 0;
	        findViewById(R.id.button4).setLayoutParams(layout);
	
	        layout = (LinearLayout.LayoutParams) findViewById(R.id.button5).getLayoutParams();
	        layout.leftMargin = 0;
	        findViewById(R.id.button5).setLayoutParams(layout);
	
	        layout = (LinearLayout.LayoutParams) findViewById(R.id.button6).getLayoutParams();
	        layout.leftMargin = 0;
	        findViewById(R.id.button6).setLayoutParams(layout);
		}
    }

	/**
	 * Sizes the icon as a square 1.6 times the button's text size and sets left padding to 80% of
	 * that; for example, 30 px text gives a 48 px icon and 38 px padding (38.4 truncated).
	 */
	protected void styleButtonIcon(Button button, String iconName) {
		float bigTextSize = button.getTextSize();
		int imgSize = (int)(1.6 * bigTextSize);
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, iconName, imgSize, imgSize);        
        button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), bitmap), null, null, null);
        button.setPadding((int)(1.6 * bigTextSize * 0.8), 0, 0, 0);
	}

    @Override
	protected void onStart() {
		super.onStart();
		
		// Order here: ad client start, session start, interstitial caching, then listener
		// registration and a Facebook session open, which the application performs only when a
		// tournament check is due.
		adManager.getAdClient().onStart(this);
		
		adManager.startSession();
        adManager.getAdClient().cacheInterstitial();

        System.out.println("@@PI NumbersAddictActivity.onStart()");
        
        // Removed again in onStop, so onTournamentResult reaches this activity only while it is
        // started.
        FacebookRankingSync.getInstance().addListener(this);
        
    	((NumbersAddictApplication)getApplicationContext()).openFacebookSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		adManager.getAdClient().onStop(this);
    	
        System.out.println("@@PI NumbersAddictActivity.onStop()");
        
        FacebookRankingSync.getInstance().removeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		final IntroView introView = (IntroView) this.findViewById(R.id.introView1);
		 
		// recycle2 runs on the intro view before the superclass teardown; the ad client is
		// destroyed last.
		introView.recycle2();
		 
		super.onDestroy();

		adManager.getAdClient().onDestroy(this);
	}

	public void onClickedEasy(View v)
    {
    	startGame(GameType.kEasy);
    }
    
    public void onClickedMedium(View v)
    {
    	startGame(GameType.kMedium);
    }
    
    public void onClickedExpert(View v)
    {
    	startGame(GameType.kExpert);
    }
    
    /**
     * Both paths pass the type as "game_type" and start for result with request code 0. The
     * instruction path also sets "instruction_then_play" to true and marks the instructions read
     * before launching, so the next call goes straight to level choice.
     */
    protected void startGame(GameType gameType)
    {
    	Intent intent;
		if (hasReadInstructions()) {
	        intent = new Intent(this, StartLevelChoiceActivity.class);
	    	intent.putExtra("game_type", gameType);
	        startActivityForResult(intent, 0);
		}
		else {
			markInstructionsRead();
	    	intent = new Intent(this, com.evderia.numbersAddict.instructions.InstructionPage1.class);
	    	intent.putExtra("instruction_then_play", true);
	    	intent.putExtra("game_type", gameType);
	        startActivityForResult(intent, 0);
		}
    }

    protected boolean wasSignInDisplayed() {
    	// Defaults to true when no value has been stored.
    	return introPrefs.getBoolean("previousDisplaySignIn", true);
    }
    
    protected void setSignInDisplayed(boolean sdisplayed) {
    	// Commits only when the value actually changes; commit writes synchronously.
    	if (sdisplayed != wasSignInDisplayed()) {
	    	Editor editor = introPrefs.edit();
	    	editor.putBoolean("previousDisplaySignIn", sdisplayed);
	    	editor.commit();
    	}    	
    }

    protected boolean hasReadInstructions() {
    	return introPrefs.getBoolean("readInstructions", false);
    }
    
    protected void markInstructionsRead() {
    	// Writes once; later calls find the flag already set and do nothing.
    	if (! hasReadInstructions()) {
	    	Editor editor = introPrefs.edit();
	    	editor.putBoolean("readInstructions", true);
	    	editor.commit();
    	}
    }
    
    public void onClickedInstructions(View v)
    {
    	// Opening the instructions from the menu also counts as reading them, and
    	// "instruction_then_play" false means no game follows.
    	markInstructionsRead();
        Intent intent = new Intent(v.getContext(), com.evderia.numbersAddict.instructions.InstructionPage1.class);
    	intent.putExtra("instruction_then_play", false);
        startActivityForResult(intent, 0);
    }
    
    public void onClickedSettings(View v)
    {
        Intent intent = new Intent(v.getContext(), SettingsActivity.class);
        startActivityForResult(intent, 0);
    }
        
    public void onClickedScore(View v)
    {
    	Intent intent;
        // Shows the scores intro screen when the intro layout is active or the build is detected
        // as Amazon; otherwise it opens the plain score list directly.
        if (introEnabled || amazonBuild) {
        	intent = new Intent(v.getContext(), ScoresIntroActivity.class);
        }
        else {
        	intent = new Intent(v.getContext(), ScoresActivity.class);
        }
        startActivityForResult(intent, 0);
    }

    public void onSignInClicked() {
    	beginUserInitiatedSignIn();
    }

    @Override
    public void onSignInSuccess() {
    	updateSignInButton();
    	super.onSignInSuccess();
    }
    
    @Override
    public void onSignInFailure() {
    	updateSignInButton();
    	super.onSignInFailure();
    }
    
    protected void updateSignInButton() {
    	// Acts only when the intro layout is in use, since only that path sets up the sign-in
    	// button. It stores the negated sign-in state so the next onCreate restores the same
    	// visibility.
    	if (introEnabled) {
    		boolean showButton = ! isSignedIn();
			setSignInDisplayed(showButton);
			findViewById(R.id.sign_in_button).setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);
    	}
    }
    
	@Override
	public void onClick(View view) {
		// Only the sign-in button registers this listener, so other ids are ignored.
		switch (view.getId()) {
		case R.id.sign_in_button:
			// start the sign in flow
			onSignInClicked();
			break;
		}
	}

	@Override
	public void onTournamentResult(boolean succeeded,
			List<RankingEntry> list, long previousStartTimeMsec) {
		// Failed fetches are ignored; the application handles an empty list.
		if (succeeded) {
	    	((NumbersAddictApplication)getApplicationContext()).showPreviousTournament(this, list, previousStartTimeMsec);
		}
	}

	/**
	 * Empty: this screen reacts to sign-in only through onSignInSuccess and onSignInFailure.
	 */
	@Override
	public void onSignInStateChanged(boolean isSignedIn) {
	}
}// end of class NumbersAddictActivity
