/*
 * Screen that lists top scores for one difficulty, taken either from the local store or from a
 * global server. Two fields, location and difficulty, choose what is shown. Each toggle handler
 * changes one of them, restyles the buttons and title, and then either refreshes the list or
 * starts a background download. The download runs in an AsyncTask, and its text is parsed on the
 * main thread into three ScoreTables. The list refreshes only if the global view is still
 * selected, and both choices survive recreation through the saved instance state.
 */
package com.evderia.numbersAddict.free.gp;

import game.scores.Difficulty;
import game.scores.ScoreEntry;
import game.scores.ScoreRepository;
import game.scores.ScoreTable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class ScoresActivity extends Activity {
	/**
	 * Which score source is shown; kGlobal reads the tables filled from the server response.
	 */
	public enum Location {
		kLocal,
		kGlobal
	}

	/**
	 * Downloads the global score text off the main thread in doInBackground, then parses it in
	 * onPostExecute, which runs on the main thread, where it can safely update the activity's
	 * tables and adapter.
	 */
	private class FetchGlobalScoresTask extends AsyncTask<Void, Void, String> {

		/**
		 * Returns the whole response body with each line followed by the platform line separator.
		 * It returns "" for a malformed URL, a null stream, an empty body or an IOException, so
		 * the parser always gets a non-null string.
		 */
		protected String downloadScores(Void... params) {
			URL serverUrl = null;
			String html = "";
	        try {
	                serverUrl = new URL("http://www.scores-server.example/getglobalscore.php");
	        } catch (MalformedURLException e) {
	                e.printStackTrace();
	                return html;
	        }

	        HttpURLConnection urlConnection = null;
	    	try {
                urlConnection = (HttpURLConnection) serverUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return "";
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                String newLine = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + newLine);
                }

                if (buffer.length() != 0) {
                	html = buffer.toString();
                }

	    	} catch (IOException e) {
	            e.printStackTrace();
	    	} finally {
	            if (urlConnection != null)
	                urlConnection.disconnect();
	    	}

	        return html;
		}

		/**
		 * All three tables are cleared first, so an empty download result empties the global lists
		 * instead of keeping old data. Each ';'-separated entry must split into exactly three ':'
		 * fields; the name is URL-decoded, and difficulty 0, 1 or 2 picks the easy, medium or
		 * expert table. For example, "Player%201:1:4200" inserts ScoreEntry(4200, "Player 1") into
		 * mediumScores. Entries with another field count, non-numeric numbers or another
		 * difficulty code are skipped.
		 */
		protected void parseScores(String scores)
		{
			easyScores.clear();
			mediumScores.clear();
			expertScores.clear();
			// Entries are "name:difficulty:score" separated by ';'
			String[] lines = scores.split(";");
			for (String line: lines)
			{
				if (line.length() == 0)
					continue;
				String[] values = line.split(":");
				if (values.length != 3)
					continue;
				String user = Uri.decode(values[0]);
				try
				{
					int difficulty = Integer.parseInt(values[1]);
					int score = Integer.parseInt(values[2]);
					ScoreEntry e = new ScoreEntry(score, user);
					switch(difficulty)
					{
					case 0:
						easyScores.insert(e);
						break;
					case 1:
						mediumScores.insert(e);
						break;
					case 2:
						expertScores.insert(e);
					}
				}
				catch (NumberFormatException e)
				{
				}
			}
			// A download that finishes after the user has switched back to local does not replace
			// the list being shown.
			if (location == Location.kGlobal)
			{
				refreshScoreList();
			}
		}




		@Override
		protected String doInBackground(Void... params) {
			return downloadScores(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseScores(result);
		}
	}

	/**
	 * getCount and getItem read the scores field rather than the base adapter's storage, so
	 * setScores swaps the shown data by keeping the given list reference.
	 */
	private class ScoresAdapter extends ArrayAdapter<ScoreEntry> {

		private List<ScoreEntry> scores = new ArrayList<ScoreEntry>();

		public ScoresAdapter(Context context, int resource, List<ScoreEntry> objects) {
			super(context, resource, objects);
			scores = objects;
		}

		void setScores(List<ScoreEntry> scores)
		{
			this.scores = scores;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return scores.size();
		}

		@Override
		public ScoreEntry getItem(int index)
		{
			return scores.get(index);
		}

		/**
		 * Reuses convertView when one is given. An entry with score 0 renders as a blank row; any
		 * other entry shows a one-based rank, so position 2 gives "3. " before the name, and a
		 * score with locale digit grouping.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.score_row, parent, false);
			}

			ScoreEntry e = getItem(position);
			TextView pseudoView = row.findViewById(R.id.pseudo_name);
			TextView scoreView = row.findViewById(R.id.pseudo_score);
			if (e.getScore() != 0)
			{
				pseudoView.setText(position+1 + ". " + e.getPseudo());
				scoreView.setText(NumberFormat.getIntegerInstance().format(e.getScore()));
			}
			else
			{
				pseudoView.setText(" ");
				scoreView.setText("");
			}

			return row;
		}

	}

	Location location = Location.kLocal;
	Difficulty difficulty = Difficulty.kEasy;

	ScoreTable easyScores = new ScoreTable(50);
	ScoreTable mediumScores = new ScoreTable(50);
	ScoreTable expertScores = new ScoreTable(50);

	ScoresAdapter scoresAdapter;
	ScoreRepository scoreRepository;

    protected void fetchGlobalScores() {
		new FetchGlobalScoresTask().execute();
	}

	protected void setEasyTitle() {
		setTitleText(getResources().getText(R.string.scores_label) + " : " +
			getResources().getText(R.string.easy_label));
	}

	protected void setExpertTitle() {
		setTitleText(getResources().getText(R.string.scores_label) + " : " +
			getResources().getText(R.string.expert_label));
	}

	protected void setMediumTitle() {
		setTitleText(getResources().getText(R.string.scores_label) + " : " +
			getResources().getText(R.string.medium_label));
	}

	protected void setTitleText(String text) {
		TextView titleTextView = findViewById(R.id.scores_title);
		titleTextView.setText(text);
	}

	/**
	 * Restyles only the groups whose flag is true; the difficulty group also updates the title.
	 */
	protected void updateToggleButtons(boolean forDifficulty, boolean forLocation) {
		final Drawable selectedDrawable = getDrawable(R.drawable.toggle_truebutton);
		final Drawable unselectedDrawable = getDrawable(R.drawable.toggle_falsebutton);

		if (forDifficulty) {
			Button EasyButton = findViewById(R.id.ScoreEasyButton);
			Button MediumButton = findViewById(R.id.ScoreMediumButton);
			Button ExpertButton = findViewById(R.id.ScoreExpertButton);

			EasyButton.setBackgroundDrawable((difficulty == Difficulty.kEasy) ?
					selectedDrawable : unselectedDrawable);
			MediumButton.setBackgroundDrawable((difficulty == Difficulty.kMedium) ?
					selectedDrawable : unselectedDrawable);
			ExpertButton.setBackgroundDrawable((difficulty == Difficulty.kExpert) ?
					selectedDrawable : unselectedDrawable);

			switch (difficulty) {
			case kEasy: setEasyTitle(); break;
			case kMedium: setMediumTitle(); break;
			case kExpert: setExpertTitle(); break;
			}
		}

		if (forLocation) {
			Button LocalButton = findViewById(R.id.LocalButton);
			Button GlobalButton = findViewById(R.id.GlobalButton);

			LocalButton.setBackgroundDrawable((location == Location.kLocal) ?
					selectedDrawable : unselectedDrawable);
			GlobalButton.setBackgroundDrawable((location == Location.kGlobal) ?
					selectedDrawable : unselectedDrawable);
		}
	}

	/**
	 * The global view reads the table for the current difficulty as parseScores last filled it;
	 * the local view asks ScoreRepository. For every difficulty value handled here, the initial
	 * Vector is replaced.
	 */
	protected void refreshScoreList() {
        List<ScoreEntry> entries = new Vector<ScoreEntry>();
        if (location == Location.kGlobal) {
			switch (difficulty) {
				case kEasy:
					entries = easyScores.getEntries();
					break;
				case kMedium:
					entries = mediumScores.getEntries();
					break;
				case kExpert:
					entries = expertScores.getEntries();
					break;
			}
		} else {
			entries = scoreRepository.getScores(difficulty).getEntries();
		}
		scoresAdapter.setScores(entries);
	}

	public void onClickedEasy(View view) {
		difficulty = Difficulty.kEasy;
		updateToggleButtons(true, false);
		refreshScoreList();
	}

	public void onClickedExpert(View view) {
		difficulty = Difficulty.kExpert;
		updateToggleButtons(true, false);
		refreshScoreList();
	}

	/**
	 * Each switch to global starts a new download. The list updates only when parseScores
	 * finishes, and until then it keeps its previous entries.
	 */
	public void onClickedGlobal(View view) {
		location = Location.kGlobal;
		updateToggleButtons(false, true);
		fetchGlobalScores();
	}

	public void onClickedLocal(View view) {
		location = Location.kLocal;
		updateToggleButtons(false, true);
		refreshScoreList();
	}

	public void onClickedMedium(View view) {
		difficulty = Difficulty.kMedium;
		updateToggleButtons(true, false);
		refreshScoreList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.activity_scores);

		// The Facebook button is removed from its parent, so it never appears on this screen.
		View facebookButton = findViewById(R.id.FacebookButton);
		((ViewGroup) facebookButton.getParent()).removeView(facebookButton);

		Button backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(v -> finish());

		// The saved selection is restored before updateToggleButtons and refreshScoreList, so both
		// reflect it.
		if (savedInstanceState != null) {
			location = (Location) savedInstanceState.getSerializable("location");
			difficulty = (Difficulty) savedInstanceState.getSerializable("type");
		}

		scoreRepository = new ScoreRepository(this);

		// The adapter starts with the local easy scores; refreshScoreList below then replaces them
		// with the selected list.
		scoresAdapter = new ScoresAdapter(getApplicationContext(), R.layout.score_row, scoreRepository.getScores(Difficulty.kEasy).getEntries());
		ListView scoresListView = findViewById(R.id.ScoresList);
		scoresListView.setAdapter(scoresAdapter);

		// Dark gray by default; the image theme uses the configured background colour instead.
		int bgColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			bgColor = NumbersAddictApplication.getBackgroundColor();
		}
		scoresListView.getRootView().setBackgroundColor(bgColor);

		updateToggleButtons(true, true);
		refreshScoreList();

		// The global tables are not saved in the bundle, so a screen recreated in global mode
		// downloads them again.
		if (location == Location.kGlobal)
			fetchGlobalScores();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putSerializable("location", location);
		bundle.putSerializable("type", difficulty);
		super.onSaveInstanceState(bundle);
    }

}
