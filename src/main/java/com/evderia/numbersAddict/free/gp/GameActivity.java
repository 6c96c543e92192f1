/*
 * Hosts one game session. onCreate restores a model from the "model" preferences when one is
 * flagged, builds the game surface with the difficulty and start level from the launching intent,
 * and places it above a banner ad. onPause snapshots the view state into a Bundle that onResume
 * hands back, and passes the model to ModelStorage.saveModel. The back key opens the pause screen
 * instead of leaving the activity.
 */
package com.evderia.numbersAddict.free.gp;

import app.bitmap.BitmapRenderer;
import app.bitmap.GameLifecycle;

import game.scores.Difficulty;
import game.scores.ModelStorage;
import game.scores.StatsStore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evderia.numbersAddict.free.gp.model.NaModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameActivity extends Activity {
	
	protected GameSurfaceView gameView;
	private Bundle savedState = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // Must run before setContentView in setupViews, because Android rejects window features
	    // requested after content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    GameLifecycle.onGameCreate(this);
	 		
	 	System.out.println("GameActivity.onCreate");
	    SharedPreferences prefs = getSharedPreferences("model", Activity.MODE_PRIVATE);
	    
	    Bundle bundle = null;
	    // A stored model is used only when the flag is set and its grid has both columns and rows.
	    // It is cleared after reading either way, so it is restored at most once.
	    if (prefs.getBoolean("hasSavedModel", false)) {
	    	NaModel model = new NaModel(prefs);
	    	if (model.getColumnCount() != 0 && model.getRowCount() != 0) {
	    		bundle = new Bundle();
	    		bundle.putParcelable("model", model);
	    		bundle.putInt("autoCount", 0);
	    	}
	    	ModelStorage.clearModel(this);
	    }
	    
    	// small screens get the compact layout
    	boolean compactRows = computeGridSize(getAdHeight()) < 46;
    	// Both "game_type" and "level_start" must be present in the launching intent's extras.
    	Difficulty gameType = (Difficulty) getIntent().getExtras().getSerializable("game_type");
    	int levelIndex = getIntent().getExtras().getInt("level_start");
    	
    	gameView = new GameSurfaceView(this, null, gameType, levelIndex, bundle, compactRows);
	
	    setupViews();
	    NumbersAddictApplication.showInterstitialIfReady(this, new StatsStore(this));
	}
	
	/**
	 * Subtracts the reserved height from the display height, so cells are sized for the area left
	 * above the ad.
	 */
	private int computeGridSize(int heightReserved) {
		Display display = getWindowManager().getDefaultDisplay();
	    return BitmapRenderer.computeCellSize(display.getWidth(), display.getHeight() - heightReserved, 9, 5);
	}
	
	private int getAdHeight() {
	    float dpHeight = 50;
		// Converts 50 dp to pixels and truncates. For example, a density of 2.0 gives 100 px, and
		// 1.5 gives 75 px.
		int pxHeight = (int) (dpHeight * getResources().getDisplayMetrics().density);
		return pxHeight;
	}
	
	private AdView getAdView() {
	    return this.findViewById(R.id.adView);
	}

	protected void setupViews()
	{
	    this.setContentView(R.layout.game);
	    RelativeLayout rl = this.findViewById(R.id.gameLayout);
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    // Anchoring the game view above adView keeps the banner from covering the grid.
	    lp.addRule(RelativeLayout.ABOVE, R.id.adView);
	    rl.addView(gameView, lp);
	    
	    AdView adView = this.getAdView();
	    adView.setMinimumHeight(getAdHeight());
	    int color = Color.rgb(25, 25, 25);
	    adView.getRootView().setBackgroundColor(color);
		AdRequest adRequest = new AdRequest.Builder()
	    	    .build();
	    try {
	    	adView.loadAd(adRequest);
	    }
	    catch (NullPointerException e) {
	    } 	    

	}

	
	@Override
	protected void onStart()
	{
		System.out.println("GameActivity.onStart");
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		System.out.println("GameActivity.onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
	 	System.out.println("GameActivity.onResume");
	    AdView adView = this.getAdView();
	 	if (adView != null)
	    	adView.resume();
	    super.onResume();
	    // savedState stays null until the first onPause, so the first resume leaves the view as
	    // built. Later resumes restore the previous pause's snapshot.
	    if (savedState != null) {
	        gameView.setSavedState(savedState);
	    }
	}

	@Override
	protected void onPause()
	{
		System.out.println("GameActivity.onPause");
	    AdView adView = this.getAdView();
	 	if (adView != null)
	    	adView.pause();
		super.onPause();
	    savedState = new Bundle();
	    gameView.saveState(savedState);
	    saveModel();
	}

	@Override
	public void onDestroy() {
	    AdView adView = this.getAdView();
	 	if (adView != null)
	    	adView.destroy();
	    GameLifecycle.onGameDestroy(this);
	    super.onDestroy();
	}
	

	@Override
	protected void onStop()
	{
		System.out.println("GameActivity.onStop");
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;   
		// Checking for a repeat count of 0 means holding back opens the pause screen once, not on
		// every repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			gameView.openPauseScreen();
			consumed = true;
		}
		else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed; 
	}


	/**
	 * Uses its own Bundle, apart from savedState, and forwards only the "model" parcelable.
	 */
	protected void saveModel() {
		Bundle bundle = new Bundle();
		gameView.saveState(bundle);
		ModelStorage.saveModel(this, bundle.getParcelable("model"));
	}


}
