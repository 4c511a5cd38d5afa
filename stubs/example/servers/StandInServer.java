/*
 * Stand-in for the vendor's two servers, which can't be reached from here: the scoreboard
 * (www.scoreboard.example and scoreboard.example, under /highscores/) and the store
 * (store.vendor.example, under /app_resources/). It listens on loopback, where stubs/hosts points
 * their host names: the scoreboard on port 80, the store over HTTPS on port 443 with the certificate in
 * standin.p12, which the test JVM trusts (see pom.xml). It answers from servers.json beside it and keeps
 * submitted scores in memory.
 */
package example.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler
{
	private static HttpServer server;
	private static HttpsServer store;

	private final JSONObject data;
	private final List<Score> scores = new ArrayList<Score>();

	private static class Score
	{
		String game, mode, name, day;
		long points;
	}

	private StandInServer(JSONObject data)
	{
		this.data = data;
	}

	/** Starts serving, once for this JVM; the data file is read from stubs/example/servers. */
	public static synchronized void start() throws IOException, JSONException, GeneralSecurityException
	{
		if (server != null)
			return;
		String json = new String(Files.readAllBytes(Paths.get("stubs/example/servers/servers.json")), StandardCharsets.UTF_8);
		StandInServer handler = new StandInServer(new JSONObject(json));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/highscores/", handler);
		server.start();

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/example/servers/standin.p12"))
		{
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManager.init(keys, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManager.getKeyManagers(), null, null);
		store = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		store.setHttpsConfigurator(new HttpsConfigurator(tls));
		store.createContext("/app_resources/", handler);
		store.start();
	}

	/** Stops serving, as when the servers are off line; start() serves again, with no scores kept. */
	public static synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			store.stop(0);
		}
		server = null;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String answer;
		try
		{
			answer = answer(exchange.getRequestURI().getPath(), params);
		}
		catch (JSONException e)
		{
			answer = null;
		}

		byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, Map<String, String> p) throws JSONException
	{
		if (path.equals("/highscores/newsfeed.txt"))
			return data.getString("news");
		if (path.equals("/highscores/app_resource.php"))
			return scoreboard(p.get("f"), p);

		JSONObject app = data.getJSONObject("apps").optJSONObject(p.containsKey("app") ? p.get("app") : p.get("a"));
		if (path.equals("/app_resources/new_check_for_updates.php"))
			return app == null || app.getString("version").equals(p.get("v")) ? "current" : app.getString("download");
		if (path.equals("/app_resources/get_ad_unit.php"))
			return app == null ? "n/a" : app.optString("1".equals(p.get("u")) ? "admob" : "amazon", "n/a");
		return null;
	}

	private synchronized String scoreboard(String function, Map<String, String> p) throws JSONException
	{
		JSONObject game = data.getJSONObject("games").optJSONObject(String.valueOf(p.get("g")));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		if ("7".equals(function) || "8".equals(function))
			return game == null ? "[]" : game.getJSONArray("7".equals(function) ? "trophies" : "modes").toString();

		if ("3".equals(function))
			return String.valueOf(ranked(p.get("g"), null, null).size());

		if ("2".equals(function))
		{
			List<Score> best = ranked(p.get("g"), p.get("m"), today);
			return best.isEmpty() ? "No one yet###0" : best.get(0).name + "###" + best.get(0).points;
		}

		if ("5".equals(function))
		{
			List<Score> list = ranked(p.get("g"), p.get("m"), null);
			StringBuilder out = new StringBuilder();
			int first = p.get("i") == null ? 1 : Integer.parseInt(p.get("i"));
			for (int i = first - 1; i < list.size(); i++)
				out.append(out.length() == 0 ? "" : "&").append(list.get(i).name).append(":").append(list.get(i).points);
			return out.toString();
		}

		if ("6".equals(function))
		{
			Score score = new Score();
			score.game = p.get("g");
			score.mode = p.get("m");
			score.name = p.get("n");
			score.points = Long.parseLong(p.get("s"));
			score.day = today;
			scores.add(score);

			List<Score> list = ranked(score.game, score.mode, null);
			return score.name + " scored " + score.points + " in " + modeName(game, score.mode) + " of "
					+ (game == null ? "the game" : game.getString("name")) + ", rank " + (list.indexOf(score) + 1)
					+ " of " + list.size() + "!";
		}
		return null;
	}

	/** The scores of a game, of one mode and one day where given, best first. */
	private List<Score> ranked(String game, String mode, String day)
	{
		List<Score> list = new ArrayList<Score>();
		for (Score s : scores)
			if (s.game.equals(game) && (mode == null || s.mode.equals(mode)) && (day == null || s.day.equals(day)))
				list.add(s);
		list.sort((a, b) -> Long.compare(b.points, a.points));
		return list;
	}

	private static String modeName(JSONObject game, String mode) throws JSONException
	{
		JSONArray modes = game == null ? new JSONArray() : game.getJSONArray("modes");
		for (int i = 0; i < modes.length(); i++)
			if (modes.getJSONObject(i).getString("gamemode").equals(mode))
				return modes.getJSONObject(i).getString("modename");
		return mode;
	}

	private static Map<String, String> parse(String form)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return params;
		for (String pair : form.split("&"))
		{
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
}
