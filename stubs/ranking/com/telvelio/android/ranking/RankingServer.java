/*
 * Stand-in for the ranking server, a game server that can't be had here: a small HTTP server on a
 * loopback port. insert.php keeps the POSTed score form and answers 200; select.php answers a plain
 * HTML list of the kept scores. Point the app's server setting at url().
 */
package com.telvelio.android.ranking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

	private final HttpServer server;
	private final List<Map<String, String>> scores = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public RankingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ranking/insert.php", this::insert);
		server.createContext("/ranking/select.php", this::select);
		server.start();
	}

	/** The base that the app's server setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ranking/";
	}

	public List<Map<String, String>> scores() {
		return scores;
	}

	public void stop() {
		server.stop(0);
	}

	private void insert(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> score = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			score.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		scores.add(score);
		answer(exchange, "OK");
	}

	private void select(HttpExchange exchange) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><ol>");
		synchronized (scores) {
			for (Map<String, String> s : scores) {
				html.append("<li>").append(s.get("userName")).append(' ').append(s.get("accuracyRate"))
						.append("% ").append(s.get("time")).append(" ms</li>");
			}
		}
		answer(exchange, html.append("</ol></body></html>").toString());
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
