/*
 * Drives the scores screen under Robolectric the way a player reaches it, from the main menu
 * through the intro screen, and reads list rows back as "name score" text. One test seeds local
 * tables through ScoreRepository before the screen opens. One sends a score from the game-over
 * screen while a ScoresServer started by startAsProxy runs, then polls the global list. One
 * answers the global request from a local HttpServer to see which lines are kept and where they
 * land.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.next;
import static com.evderia.numbersAddict.free.gp.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import game.scores.Difficulty;
import game.scores.ScoreEntry;
import game.scores.ScoreRepository;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scoresserver.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
	/**
	 * Builds the row view at a position straight from the adapter, with no layout pass, and joins
	 * name and score with a space; in these tests a slot with no entry comes back as two spaces.
	 */
	private static String row(ScoresActivity scores, int position) {
		ListView list = scores.findViewById(R.id.ScoresList);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.pseudo_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.pseudo_score)).getText();
	}

	/**
	 * Robolectric records the intent a click starts rather than launching it, so each following
	 * activity is built by hand from what next returns.
	 */
	private static ScoresActivity openFromMenu() {
		NumbersAddictActivity menu = Robolectric.setupActivity(NumbersAddictActivity.class);
		menu.findViewById(R.id.score_button).performClick();
		ScoresIntroActivity intro = Robolectric.buildActivity(ScoresIntroActivity.class, next(menu)).setup().get();
		intro.onClickedLocalGlobal(intro.findViewById(R.id.local_global_root));
		return Robolectric.buildActivity(ScoresActivity.class, next(intro)).setup().get();
	}

	@Test
	public void localTablesPerDifficulty() {
		// Saved before the menu opens, so the scores activity finds these entries when it is
		// created.
		ScoreRepository repository = new ScoreRepository(app());
		repository.getScores(Difficulty.kEasy).insert(new ScoreEntry(1200, "Ann"));
		repository.getScores(Difficulty.kEasy).insert(new ScoreEntry(3400, "Bob"));
		repository.getScores(Difficulty.kExpert).insert(new ScoreEntry(800, "Cy"));
		repository.saveAll();
		ScoresActivity scores = openFromMenu();
		// Easy is shown first; rows are numbered from 1, best score first, and scores carry
		// grouping commas (3400 shows as 3,400).
		assertEquals("Scores : Easy", ((TextView) scores.findViewById(R.id.scores_title)).getText().toString());
		assertEquals("1. Bob 3,400", row(scores, 0));
		assertEquals("2. Ann 1,200", row(scores, 1));
		scores.findViewById(R.id.ScoreExpertButton).performClick();
		assertEquals("1. Cy 800", row(scores, 0));
		// Expert holds only Cy, so row 1 is an empty slot.
		assertEquals("  ", row(scores, 1));
	}

	@Test
	public void scoreSentFromGameOverComesBackInTheGlobalList() throws Exception {
		// Stopped in finally so a failed wait cannot leave the server running into later tests.
		ScoresServer server = ScoresServer.startAsProxy();
		try {
			GameOverActivity over = GameOverTest.gameOver(Difficulty.kEasy, 40, 200000, 9000);
			((EditText) over.findViewById(R.id.player_name_edit)).setText("Dee: the best");
			over.onClickedMenu(null);
			ScoresActivity scores = openFromMenu();
			// Clicks Global on each poll so every attempt asks again, until the sent score reaches
			// the top.
			waitFor("the global list", () -> {
				scores.findViewById(R.id.GlobalButton).performClick();
				return row(scores, 0).equals("1. Dee_ the best 200,000");
			});
		} finally {
			server.stop();
		}
	}

	@Test
	public void globalLinesAreParsedAndMalformedOnesDropped() throws Exception {
		// Port 0 lets the system choose a free port on loopback; the chosen port is read back
		// below for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/getglobalscore.php", exchange -> {
			// Lines are name:difficulty:score ending in ';'. By the asserts, 2 goes to Expert, 1
			// to Medium, and Ann%20B is shown as Ann B; bad line, Dee with 3, Eve with x and Fay
			// with four fields never appear, which leaves Easy empty.
			byte[] body = "Ann%20B:2:900;bad line;Cy:1:70;Dee:3:500;Eve:x:10;Fay:0:12:3;Gus:2:950;\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The JVM-wide proxy properties route plain HTTP requests through this server, so the
		// request for /getglobalscore.php is answered here whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		try {
			ScoresActivity scores = openFromMenu();
			scores.findViewById(R.id.ScoreExpertButton).performClick();
			scores.findViewById(R.id.GlobalButton).performClick();
			// Gus is listed last but shows first, so global entries are sorted by score.
			waitFor("the global list", () -> row(scores, 0).equals("1. Gus 950"));
			assertEquals("2. Ann B 900", row(scores, 1));
			assertEquals("  ", row(scores, 2));
			scores.findViewById(R.id.ScoreMediumButton).performClick();
			assertEquals("1. Cy 70", row(scores, 0));
			scores.findViewById(R.id.ScoreEasyButton).performClick();
			assertEquals("  ", row(scores, 0));
		} finally {
			server.stop(0);
		}
	}
}
