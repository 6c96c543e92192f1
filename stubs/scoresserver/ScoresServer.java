// Stand-in for the game's scores server: it answers the two .php addresses that ScoreSubmitter and
// ScoresActivity call, on loopback, with the JDK's HttpServer. submitscoreglobal.php stores a score;
// getglobalscore.php lists the stored scores, best first, as "name:type:score;" entries with the name
// still URL-encoded. The program's fixed addresses stay: the JVM settings http.proxyHost and
// http.proxyPort send both hosts here.
package scoresserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresServer {
	private static final int MAX_LISTED = 50;

	private final HttpServer server;
	private final List<String[]> scores = new ArrayList<>();

	public ScoresServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/submitscoreglobal.php", this::submit);
		server.createContext("/getglobalscore.php", this::list);
		server.start();
	}

	/** Starts a server on a free loopback port and points the JVM's HTTP proxy settings at it. */
	public static ScoresServer startAsProxy() throws IOException {
		ScoresServer scoresServer = new ScoresServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(scoresServer.server.getAddress().getPort()));
		return scoresServer;
	}

	public void stop() {
		server.stop(0);
	}

	private void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String pseudo = query.get("pseudo");
		String type = query.get("type");
		try {
			int score = Integer.parseInt(query.get("score"));
			if (pseudo == null || pseudo.isEmpty() || pseudo.contains(":") || pseudo.contains(";")
					|| !type.matches("[012]")) {
				throw new IllegalArgumentException();
			}
			synchronized (scores) {
				scores.add(new String[] {pseudo, type, Integer.toString(score)});
			}
			reply(exchange, 200, "OK");
		} catch (RuntimeException e) {
			reply(exchange, 400, "ERROR");
		}
	}

	private void list(HttpExchange exchange) throws IOException {
		List<String[]> sorted;
		synchronized (scores) {
			sorted = new ArrayList<>(scores);
		}
		sorted.sort(Comparator.comparingInt((String[] s) -> Integer.parseInt(s[2])).reversed());
		StringBuilder body = new StringBuilder();
		for (String[] s : sorted.subList(0, Math.min(MAX_LISTED, sorted.size()))) {
			body.append(s[0]).append(':').append(s[1]).append(':').append(s[2]).append(';');
		}
		reply(exchange, 200, body.toString());
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
