// Stand-in server for the hosts that the app names (catalog, ad, mirror, graph): it answers by path,
// whatever the host, from the plain data files in data/ beside it (run from the project root). The app reaches it through the JVM's
// http.proxyHost/http.proxyPort setting. Run: java stubs/server/StandInServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	static final Path DATA = Path.of("stubs", "server", "data");
	static final Pattern RECORD = Pattern.compile("\\{[^{}]*\\}");
	static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");

	/** The data file that answers a request path, or null. */
	static String fileFor(String path) {
		if (path.endsWith("/getMoreList.php") || path.endsWith("/getFbMoreList.php"))
			return "games.json";
		if (path.endsWith("/getLayoutCode.php"))
			return "layoutCode.txt";
		if (path.endsWith("/getFbFriendGameList.php"))
			return "friendgames.json";
		if (path.equals("/me"))
			return "me.json";
		if (path.equals("/me/friends"))
			return "friends.json";
		if (path.endsWith(".png") || path.endsWith("/getGameIcon.php") || path.endsWith("/picture"))
			return "placeholder.png";
		if (path.endsWith(".apk"))
			return "store.apk";
		return null;
	}

	/** The friends' games records whose "id" is one of the posted friendUids. */
	static String friendGames(String records, String form) {
		List<String> friends = new ArrayList<>();
		for (String pair : form.split("&"))
			if (pair.startsWith("friendUids="))
				friends.addAll(Arrays.asList(URLDecoder.decode(pair.substring(11), StandardCharsets.UTF_8).split(",")));
		List<String> kept = new ArrayList<>();
		Matcher record = RECORD.matcher(records);
		while (record.find()) {
			Matcher id = ID.matcher(record.group());
			if (id.find() && friends.contains(id.group(1)))
				kept.add(record.group());
		}
		return "[" + String.join(",\n", kept) + "]";
	}

	static void answer(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String file = fileFor(exchange.getRequestURI().getPath());
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form + " -> " + file);
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(DATA.resolve(file));
			if (file.equals("friendgames.json"))
				body = friendGames(new String(body, StandardCharsets.UTF_8), form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StandInServer::answer);
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:" + port + ", data from " + DATA.toAbsolutePath());
	}
}
