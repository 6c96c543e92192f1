/*
 * Sends a finished game's score to a remote score server over HTTP when it beats a per-difficulty
 * threshold. submitScore filters the score and hands a ScoreSubmission to a SubmitTask, which
 * builds a GET query from the score, the pseudo and a difficulty code and runs the request off the
 * calling thread.
 */
package game.scores;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//
// Submit a score to the score server, if score is beyond an accepted threshold
//
public class ScoreSubmitter {
  private static ScoreSubmitter instance;

  private ScoreSubmitter() {
  }

  /**
   * Lazily creates the single shared instance on the first call.
   */
  public static ScoreSubmitter getInstance() {
    if (instance == null) {
      instance = new ScoreSubmitter();
    }
    return instance;
  }

  public void submitScore(int score, Difficulty difficulty, String pseudo) {
    // Don't send score if it's below a certain threshold
    int threshold;
    switch (difficulty) {
      case kEasy:
        threshold = 187000;
        break;
      case kMedium:
        threshold = 78000;
        break;
      case kExpert:
        threshold = 64000;
        break;
      default:
        threshold = 0;
        break;
    }
    // The comparison is strict: on kMedium a score of 78000 is not sent and 78001 is. A null
    // difficulty throws in the switch above.
    if (score > threshold) {
      new SubmitTask().execute(new ScoreSubmission(score, difficulty, pseudo));
    }
  }

  class ScoreSubmission {
    int score;
    Difficulty difficulty;
    String pseudo;

    ScoreSubmission(int score, Difficulty difficulty, String pseudo) {
      this.score = score;
      this.difficulty = difficulty;
      this.pseudo = pseudo;
    }
  }

  private class SubmitTask extends AsyncTask<ScoreSubmission, Void, Void> {
    @Override
    protected Void doInBackground(ScoreSubmission... submissions) {
      // Exactly one submission is expected; any other count returns without a request.
      if (submissions.length != 1)
        return null;

      ScoreSubmission score = submissions[0];
      String type;
      // The difficulty becomes a type code of "0", "1" or "2"; the default label shares the kEasy
      // branch, so an unmatched constant is sent as "0".
      switch (score.difficulty) {
        default:
        case kEasy:
          type = "0";
          break;
        case kMedium:
          type = "1";
          break;
        case kExpert:
          type = "2";
          break;
      }

      // Colons become underscores before URL encoding, and the encoded text is then cut to at
      // most 127 characters, never inside an escape ("%XX"). For example, "a:b" is sent as "a_b".
      // A null pseudo throws here.
      String escapedPseudo = Uri.encode(score.pseudo.replace(':', '_'));
      if (escapedPseudo.length() > 127) {
        int cut = 127;
        // Worked case: if the encoded text has 130 characters with a '%' at index 125, escape 125
        // exceeds 124, so the cut moves to 125 and the escape at indexes 125 to 127 is dropped
        // whole rather than split.
        int escape = escapedPseudo.lastIndexOf('%', cut - 1);
        if (escape > cut - 3)
          cut = escape;
        escapedPseudo = escapedPseudo.substring(0, cut);
      }

      URL url;
      HttpURLConnection urlConnection = null;
      InputStream inputStream;
      StringBuffer buffer;
      String scoreString = Integer.toString(score.score);
      try {
        url = new URL("http://www.scores.example/submitscoreglobal.php?score=" + scoreString + "&pseudo=" + escapedPseudo + "&type=" + type + "&source=1");
      } catch (MalformedURLException e) {
        e.printStackTrace();
        return null;
      }

      try {
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        // Opening and connecting can throw IOException, which is printed and ends the task; the
        // finally block disconnects whenever a connection was opened.
        urlConnection.connect();

        inputStream = urlConnection.getInputStream();
        buffer = new StringBuffer();
        if (inputStream == null)
          return null;

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
          buffer.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (urlConnection != null)
          urlConnection.disconnect();
      }

      return null;
    }
  }
}
