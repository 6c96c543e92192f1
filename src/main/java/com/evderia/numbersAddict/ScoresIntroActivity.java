/*
 * Scores hub. The local/global button opens ScoresActivity, while the leaderboard and achievement
 * buttons show GameCircle overlays on builds the application detects as Amazon, or Google Play
 * Games screens once signed in, and start sign-in otherwise. On Amazon builds onCreate shows a
 * progress dialog, and each onResume initializes GameCircle with GameCircleCallback. onPause
 * releases the client when gameClient is set.
 */
package com.evderia.numbersAddict;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.google.android.gms.games.Games;

import java.util.EnumSet;

public class ScoresIntroActivity extends GameActivity {
	
	private boolean amazonEnabled = false;
	/**
	 * Checked before each overlay call and in onPause; null means there is no client to use or
	 * release.
	 */
	AmazonGamesClient gameClient = null;
	/**
	 * Created only on Amazon builds; dismissConnectDialog clears it.
	 */
	private ProgressDialog connectDialog = null;
	
	/**
	 * Request code passed with both Play Games intents.
	 */
	final int requestCode = 5001;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
        NumbersAddictApplication app = (NumbersAddictApplication)getApplicationContext();
        amazonEnabled = app.isAmazonBuild();

        	setContentView(R.layout.scoresintro);
        	
            View nextButton = findViewById(R.id.buttonNext);
            ((ViewGroup)nextButton.getParent()).removeView(nextButton);
            
        	((Button)findViewById(R.id.buttonBack)).setOnClickListener(new ScoresIntroBackClickListener(this));

        	((TextView)findViewById(R.id.navBarTitle)).setText(getResources().getText(R.string.Scores));
        	
    		View scoresIntroNavBar = findViewById(R.id.scoresIntroNavBar);
    		
    	      int bgColor = Color.rgb(60, 60, 60);
    	      if (NumbersAddictApplication.isCustomUse()) bgColor = NumbersAddictApplication.getBackgroundColor();
    	      scoresIntroNavBar.getRootView().setBackgroundColor(bgColor);

        	if (amazonEnabled) {
	        	((Button)findViewById(R.id.buttonOfeintLeader)).setCompoundDrawablesWithIntrinsicBounds(
	        		R.drawable.gamecircle, 0, 0, 0);
	        	((Button)findViewById(R.id.buttonOfeintAchieve)).setCompoundDrawablesWithIntrinsicBounds(
	            	R.drawable.gamecircle, 0, 0, 0);
	            
	        	connectDialog = new ProgressDialog(this);
	        	connectDialog.setMessage("Connecting to GameCircle...");
	        	connectDialog.setIndeterminate(true);
	        	connectDialog.show();
        	}
	}

	/**
	 * Can be called more than once, because it checks for null and clears the field afterward.
	 */
	void dismissConnectDialog() {
		if(connectDialog != null) {
			connectDialog.dismiss();
		}
		connectDialog = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Requests the achievements and leaderboards features; if initialization throws, the
		// connect dialog is dismissed so it does not stay up.
		if (amazonEnabled) {
			// features requested from GameCircle
			EnumSet<AmazonGamesFeature> myGameFeatures = 
	    			EnumSet.of(AmazonGamesFeature.Achievements, 
	    					   AmazonGamesFeature.Leaderboards);

	    	try {
				System.out.println("@@GameCircle.initialize");
	    		AmazonGamesClient.initialize(this, gameCallback, myGameFeatures);
	    	} catch(Exception e) {
				System.out.println("@@GameCircle.initialize - FAILED");
	    		dismissConnectDialog();
	    		return;
	    	}
		}
	}
	
    @Override
    public void onPause(){
        super.onPause();
        
        if(gameClient!=null){
            AmazonGamesClient.release();
            gameClient = null;
        }
    }
	
	/**
	 * Built with the activity, so it exists before onResume passes it to initialize.
	 */
	AmazonGamesCallback gameCallback = new GameCircleCallback(this);
	
	public void onClickedLocalGlobal(View v)
	{
		Intent scoresIntent = new Intent(v.getContext(), ScoresActivity.class);
		startActivityForResult(scoresIntent, 0);
	}
	
	public void onClickedOpenFeintLeaderboards(View v)
	{
		// On an Amazon build with no client this falls through to the Play Games checks, unlike
		// the achievements handler.
		if (amazonEnabled && gameClient != null) {
			if(gameClient != null){
	        	gameClient.getLeaderboardsClient().showLeaderboardsOverlay();
	        }
		}
		else if (isSignedIn()) {
			// show leaderboards
	        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), requestCode);			
		}
		else {
			beginUserInitiatedSignIn();
		}
	}
	
	public void onClickedOpenFeintAchievements(View v)
	{
		// show achievements
		if (amazonEnabled) {
			// On an Amazon build with no client, this click does nothing.
			if(gameClient != null){
	        	gameClient.getAchievementsClient().showAchievementsOverlay();
	        }
		}
		else if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), requestCode);
		}
		else {
			beginUserInitiatedSignIn();
		}
	}
}
