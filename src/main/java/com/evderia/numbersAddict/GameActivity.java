package com.evderia.numbersAddict;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.evderia.numbersAddict.model.GameStorage;
import com.evderia.numbersAddict.model.GameType;
import com.evderia.numbersAddict.model.NaModel;
import com.evderia.numbersAddict.model.online.AmazonHelper;
import com.evderia.numbersAddict.model.online.GameSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;

import java.util.EnumSet;

public class GameActivity extends com.google.a.a.a.a_2 {
	
	protected GameView gameView;
	private Bundle savedState = null;
	private boolean amazonEnabled = false;
	AmazonGamesClient amazonClient = null;
	AmazonHelper amazonHelper = new AmazonHelper(null);
	
	AmazonGamesCallback amazonCallback = new AmazonCallback(this);
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // Must run before any content view is set, which happens later in setupViews; Android
	    // rejects window features requested after that.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    amazonEnabled = ((NumbersAddictApplication)getApplicationContext()).isAmazonBuild();
	 		
	 	System.out.println("GameActivity.onCreate");
	    SharedPreferences prefs = getSharedPreferences("model", Activity.MODE_PRIVATE);
	    
	    Bundle bundle = null;
	    // A stored game is resumed only when both dimensions are non-zero. The storage is cleared
	    // either way, so a saved game is offered at most once.
	    if (prefs.getBoolean("hasSavedModel", false)) {
	    	NaModel model = new NaModel(prefs);
	    	if (model.getNbCols() != 0 && model.getNbRows() != 0) {
	    		bundle = new Bundle();
	    		bundle.putParcelable("model", model);
	    		bundle.putInt("autoCount", 0);
	    	}
	    	GameStorage.clear(this);
	    }
	    
    	// small screens get the compact layout
    	boolean compactRows = computeGridSize(getAdHeight()) < 46;
    	// The launching intent must carry extras; a missing "level_start" reads as 0.
    	GameType gameType = (GameType) getIntent().getExtras().getSerializable("game_type");
    	int levelIndex = getIntent().getExtras().getInt("level_start");
    	
    	GameSettings gameSettings = new GameSettings(z());
    	gameView = new GameView(this, null, gameType, levelIndex, bundle, compactRows, gameSettings, amazonHelper);
	
	    setupViews();
	    gameView.getControler().sendEvent(3);
	}
	
	private int computeGridSize(int heightReserved) {
		Display display = getWindowManager().getDefaultDisplay();
	    // The ad height is subtracted first, so the grid is fitted to the space left above the ad.
	    return BitmapLoader.fitCellSize(display.getWidth(), display.getHeight() - heightReserved, 9, 5);
	}
	
	private int getAdHeight() {
	    float dpHeight = 50;
		// Converts 50 dp to pixels and truncates; at density 1.5 this gives 75 px.
		int pxHeight = (int) (dpHeight * getResources().getDisplayMetrics().density);
		return pxHeight;
	}
	
	private AdView getAdView() {
	    return (AdView) this.findViewById(ViewIds.adView);
	}

	protected void setupViews()
	{
	    this.setContentView(LayoutIds.game);
	    RelativeLayout rl = (RelativeLayout) this.findViewById(ViewIds.gameLayout);
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    // The game view is laid out above the ad view, so the layout must contain the ad view.
	    lp.addRule(RelativeLayout.ABOVE, ViewIds.adView);
	    rl.addView(gameView, lp);
	    
	    AdView adView = this.getAdView();
	    adView.setMinimumHeight(getAdHeight());
	    int color = Color.rgb(25, 25, 25);
	    adView.getRootView().setBackgroundColor(color);
		com.google.android.gms.ads.b_2 adRequest = new d_2()
    	    	.b(com.google.android.gms.ads.b_2.a)
	    	    .a();
	    try {
	    	adView.a(adRequest);
	    }
	    catch (NullPointerException e) {
	    } 	    
	    adView.setAdListener(new AdLoadListener(this, adView));

	}

	
	@Override
	protected void onStart()
	{
		System.out.println("GameActivity.onStart");
		super.onStart();
	    gameView.getControler().onStart();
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
	    	adView.c();
	    super.onResume();
	    // savedState is only filled in onPause, so the first resume after creation restores
	    // nothing.
	    if (savedState != null) {
	        gameView.restoreState(savedState);
	        gameView.getControler().onRestore();
	    }
	    gameView.getControler().onResume();
	    
    	if (amazonEnabled) {
    		EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
    				AmazonGamesFeature.Achievements, 
    				AmazonGamesFeature.Leaderboards  
    				);
    		try {
				System.out.println("@@GameCircle.initialize");
	    		AmazonGamesClient.initialize(this, amazonCallback, myGameFeatures);
	    	}
	    	catch (Exception e) {
				System.out.println("@@GameCircle.initialize - FAILED");
	    	}
    	}

	}

	@Override
	protected void onPause()
	{
		System.out.println("GameActivity.onPause");
	    AdView adView = this.getAdView();
	 	if (adView != null)
	    	adView.b();
		super.onPause();
		gameView.getControler().onPause();
	    // State is kept twice: in memory for the next onResume, and persisted through saveModel
	    // for onCreate after the process is gone.
	    savedState = new Bundle();
	    gameView.saveState(savedState);
	    saveModel();

		if (amazonClient != null) {
			AmazonGamesClient.release();
			amazonClient = null;
			// The helper is cleared too, so it does not keep using the released client.
			amazonHelper.setClient(amazonClient);
		}
		
	}

	@Override
	public void onDestroy() {
	    AdView adView = this.getAdView();
	 	if (adView != null)
	    	adView.a();
	    super.onDestroy();
	}
	

	@Override
	protected void onStop()
	{
		System.out.println("GameActivity.onStop");
		super.onStop();
		gameView.getControler().sendEvent(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;   
		// Only the first back press goes to the game view; auto-repeats fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			gameView.handleBackKey();
			consumed = true;
		}
		else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed; 
	}


	@Override
	public void g() {
	}

	@Override
	public void h() {
	}
	

	protected void saveModel() {
		Bundle bundle = new Bundle();
		// Reuses the view's own save path to get the current "model" parcelable.
		gameView.saveState(bundle);
		GameStorage.store(this, (NaModel) bundle.getParcelable("model"));
	}


}
