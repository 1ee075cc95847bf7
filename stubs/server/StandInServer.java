// Stand-in server for the hosts that the app names (catalog, ad, mirror, graph): it answers by path,
// whatever the host, from the plain data files in data/ beside it (run from the project root). The app reaches it through the JVM's
// http.proxyHost/http.proxyPort setting. Run: java stubs/server/StandInServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class StandInServer {
	static final Path DATA = Path.of("stubs", "server", "data");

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

	static void answer(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String file = fileFor(exchange.getRequestURI().getPath());
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + file);
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(DATA.resolve(file));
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
