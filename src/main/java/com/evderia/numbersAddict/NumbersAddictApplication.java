/*
 * Holds application-wide state. onCreate records the application context, loads optional
 * customization strings into static fields that screens read through static getters, initializes
 * the Millennial Media SDK, preloads AsyncTask, and compares the stored version code with the
 * installed one. The Facebook helpers start asynchronous Graph requests and a session open whose
 * results go to separate callback classes. showPreviousTournament shows the prior tournament
 * ranking when there is one, and stores the previous start time through WeeklyRankingManager
 * whether or not the list is empty.
 */
package com.evderia.numbersAddict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.evderia.numbersAddict.model.ListenerList;
import com.evderia.numbersAddict.model.ranking.RankingAdapter;
import com.evderia.numbersAddict.model.ranking.RankingEntry;
import com.evderia.numbersAddict.model.ranking.RankingListener;
import com.evderia.numbersAddict.model.ranking.WeeklyRankingManager;
import com.facebook.Request;
import com.facebook.Session;
import com.millennialmedia.android.MMSDK;

import java.util.List;
import java.util.Locale;

public class NumbersAddictApplication extends Application {
    /**
     * All these static settings keep their defaults until loadCustomConfig runs during onCreate.
     */
    private static boolean customUse = false;
    private static boolean hasGrid5x9 = false;
    private static double gridBorderRatio;
    /**
     * Each color stays 0 when its string is empty; only the page-5 font color has a flag that says
     * whether it was set.
     */
    private static int gridBottomColor;
    private static int gridTopColor;
    private static int panelBackgroundColor;
    private static int backgroundColor;
    private static int settingPage5FontColor;

    /**
     * Slots 0 to 8 hold the colors for bubble values 1 to 9; they are filled only when the
     * resource lists exactly nine colors.
     */
    private static int[] bubbleColors = new int[9];
    private static boolean bubbleColorsCustom = false;

    private static boolean useImgPlayButton = true;
    private static boolean supportSocialNetwork = true;
    private static boolean settingPage5FontColorSet = false;
    
    /**
     * Set in onCreate and null before it.
     */
    private static Context appContext = null;
    public static Context getAppContext() { return appContext; }
    
    /**
     * Each setting comes from a string resource, and a boolean is true only for "true" in any
     * letter case. A missing resource throws NotFoundException, which ends loading at that point,
     * so every setting after it keeps its earlier value.
     */
    protected void loadCustomConfig() {
    	try {
	    	customUse = getResources().getText(R.string.customUse).toString().equalsIgnoreCase("true");
	    	hasGrid5x9 = getResources().getText(R.string.customHasGrid5x9).toString().equalsIgnoreCase("true");
	    	useImgPlayButton = getResources().getText(R.string.customUseImgPlayButton).toString().equalsIgnoreCase("true");
	    	supportSocialNetwork = getResources().getText(R.string.customSupportSocialNetwork).toString().equalsIgnoreCase("true");
	    	
	    	try {
	    		// A ratio that does not parse becomes 0.0 without stopping the remaining settings.
	    		gridBorderRatio = Double.parseDouble(getResources().getText(R.string.customGridBorderRatio).toString());
	    	}
	    	catch (NumberFormatException e) {
	    		gridBorderRatio = 0.0;
	    	}
	    	
	    	String gridBottomColorText = getResources().getText(R.string.customGridBottomColor).toString();
	    	// An empty string leaves the color at its previous value, which is 0 on first load.
	    	if (gridBottomColorText.length() != 0) {
	    		gridBottomColor = Color.parseColor(gridBottomColorText);
	    	}

	    	String gridTopColorText = getResources().getText(R.string.customGridTopColor).toString();
	    	if (gridTopColorText.length() != 0) {
	    		gridTopColor = Color.parseColor(gridTopColorText);
	    	}

	    	String panelBackgroundColorText = getResources().getText(R.string.customPanelBgColor).toString();
	    	if (panelBackgroundColorText.length() != 0) {
	    		panelBackgroundColor = Color.parseColor(panelBackgroundColorText);
	    	}

	    	String backgroundColorText = getResources().getText(R.string.customBgColor).toString();
	    	if (backgroundColorText.length() != 0) {
	    		backgroundColor = Color.parseColor(backgroundColorText);
	    	}

	    	String settingPage5FontColorText = getResources().getText(R.string.customSettingPage5FontColor).toString();
	    	if (settingPage5FontColorText.length() != 0) {
	    		settingPage5FontColor = Color.parseColor(settingPage5FontColorText);
	    		settingPage5FontColorSet = true;
	    	}
	    	else {
	    		settingPage5FontColorSet = false;
	    	}
	    	
	    	// Reset first, so any count other than nine leaves custom bubble colors off; for
	    	// example, eight comma-separated colors split into eight tokens and are ignored.
	    	bubbleColorsCustom = false;
	    	String[] tokens = getResources().getText(R.string.customBubbleColor).toString().split(",");
	    	if (tokens.length == 9) {
	    		bubbleColorsCustom = true;
	    		for (int i = 0; i < tokens.length; ++i) {
	    			bubbleColors[i] = Color.parseColor(tokens[i]);
	    		}
	    	}
    	}
    	catch (Resources.NotFoundException e) {
    		// a custom resource is missing: keep the remaining defaults
    	}
    }
    
    public static boolean isCustomUse() {
    	return customUse;
    }
    
    public static boolean isUseImgPlayButton() {
    	return useImgPlayButton;
    }
    
    public static boolean hasGrid5x9() {
    	return hasGrid5x9;
    }
    
    public static double getGridBorderRatio() {
    	return gridBorderRatio;
    }
    
    public static boolean isSupportSocialNetwork() {
    	return supportSocialNetwork;
    }
    
    public static int getGridBottomColor() {
    	return gridBottomColor;
    }

    public static int getGridTopColor() {
    	return gridTopColor;
    }

    public static int getPanelBackgroundColor() {
    	return panelBackgroundColor;
    }

    public static int getBackgroundColor() {
    	return backgroundColor;
    }

    public static int getSettingPage5FontColor() {
    	return settingPage5FontColor;
    }

    public static boolean isSettingPage5FontColorSet() {
    	return settingPage5FontColorSet;
    }
    
    public static boolean isBubbleColorsCustom() {
    	return bubbleColorsCustom;
    }
    
    public static int getBubbleColor(int value) {
    	// Maps a value from 1 to 9 onto its slot; for example, 3 reads slot 2, while 0 or 10
    	// return 0.
    	return value >= 1 && value <= 9 ? bubbleColors[value - 1] : 0;
    }
    
    protected void preloadAsyncTask() {
    	try {
    		// Loads the AsyncTask class on the calling thread; any failure is swallowed.
    		Class.forName("android.os.AsyncTask");
    	}
    	catch (Throwable t) {
    		//ignore error
    	}
    }
    
    public boolean hasIntroScreen() {
    	// Always false here, so the menu uses the fallback layout unless a subclass overrides
    	// this.
    	return false;
    }
    
    public boolean isAmazonBuild() {
    	// Lowercases with the English locale so that locale-specific case rules cannot change the
    	// match.
    	return getPackageName().toLowerCase(Locale.ENGLISH).contains("com.example.numbersaddict.free.amazon");
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Stored first so that getAppContext already works for anything the later setup calls.
    	appContext = getApplicationContext();
    	
    	loadCustomConfig();

    	MMSDK.initialize(this);
    	
    	preloadAsyncTask();

   		// check version
   		SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
   		
   		// Defaults to 0 when nothing is stored, so a first install counts as a version change
   		// unless the lookup below also yields 0.
   		int previousVersion = pref.getInt("version", 0);

   		int currVersion;
   		try {
   			// If the package lookup fails, the current version is taken as 0.
   			currVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
   		} catch (PackageManager.NameNotFoundException e) {
   			e.printStackTrace();
   			currVersion = 0;
   		}
   		
   		// The new code is committed before the hook runs, so the hook fires once for each change.
   		if (previousVersion != currVersion) {
   			SharedPreferences.Editor editor = pref.edit();
   			editor.putInt("version", currVersion);
   			editor.commit();
   			
   			onVersionChanged(previousVersion, currVersion);
   		}
   		else {
   			onVersionUnchanged();
   		}
    }
    
    // called when a new version of the application is detected
    private void onVersionChanged(int previousVersion, int currVersion) {
    }
    
    // called when this is the same version as the previous run
    private void onVersionUnchanged() {
    	
    }
    
    /**
     * Requests the "me/invitable_friends" edge with the id, name and devices fields; the response
     * goes asynchronously to InvitableFriendsCallback along with the given listeners.
     */
    public void fetchInvitableFriends(Session session, ListenerList<RankingListener> rankingListeners) {
    	Request.Callback friendslistcallback = new InvitableFriendsCallback(this, rankingListeners);

        final Bundle params = new Bundle(1);
        params.putString("fields", "id,name,devices");

    	Request.executeBatchAsync(new Request(session, "me/invitable_friends", params, null, friendslistcallback));
    }

    /**
     * Fetches the session user's profile asynchronously; the level is handed to the callback
     * together with the session.
     */
    public void fetchFacebookProfile(Session session, int level) {
    	Request.GraphUserCallback ranking = new FacebookProfileCallback(this, session, level);

    	Request request = Request.newMeRequest(session, ranking);

    	Request.executeBatchAsync(request);
    }
    
    void openFacebookSession(Activity activity) {
        WeeklyRankingManager manager = new WeeklyRankingManager(activity);
        // The session opens only when WeeklyRankingManager reports that a tournament check is due.
        if (manager.isTournamentCheckDue()) {
        	Session.Callback loginListener = new FacebookSessionCallback(this);
        	
        	Session.openActiveSessionForNumbersAddict(activity, false, loginListener);
        }
    }
    
    void showPreviousTournament(Activity activity, List<RankingEntry> list, long previousStartTimeMsec) {
    	// An empty list skips the dialog, but the start time below is still stored.
    	if (! list.isEmpty()) {
	    	LayoutInflater li = activity.getLayoutInflater();
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setView(li.inflate(R.layout.previoustournament, null));

	    	builder.setPositiveButton(R.string.OK, new PreviousTournamentOkListener(this));
	    	AlertDialog tournamentDialog = builder.create();
	    	
	    	// Shown before the lookup because the dialog's content view exists only once it is
	    	// created; lv is checked for null in case the layout lacks the list.
	    	tournamentDialog.show();
	    	
	    	ListView lv = (ListView)tournamentDialog.findViewById(R.id.prevRankList);
	    	
	    	if (lv != null) {
	    		lv.setAdapter(new RankingAdapter(this, R.layout.previousrankitem, R.id.rankUserName, list));
	    	}
    	}
        	
    	WeeklyRankingManager manager = new WeeklyRankingManager(activity);
    	manager.setPreviousStartTime(previousStartTimeMsec);	    	
    }
    
}// end of class NumbersAddictApplication
