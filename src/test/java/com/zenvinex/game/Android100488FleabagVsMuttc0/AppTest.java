/*
 * Base for the Robolectric tests. Before each test it resets the app's static state and starts a
 * local HTTP server, set as the JVM's HTTP proxy so that requests to any http host reach it. Tests
 * register answers by host and path in mAnswers and read mRequests to see what was asked and with
 * which body. The static helpers drive activities and wait for background work by idling the main
 * looper.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.android.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serves answers by host and path through the JVM's proxy setting, and resets the app's statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Two games in the "more games" answer format; the first is the one Launcher takes as its
	 * recommendation.
	 */
	static final String GAMES = "[{\"game_id\":\"7\",\"game_name_short\":\"Seven\",\"title\":\"Seven Seas\",\"download\":\"1200\","
			+ "\"stars\":\"4\",\"packageName\":\"p.seven\",\"desc\":\"Sail away\",\"author\":\"Ann\",\"downloadUrl\":\"http://dl.example/7\"},"
			+ "{\"game_id\":\"8\",\"game_name_short\":\"Eight\",\"title\":\"Eight Ball\",\"download\":\"30\","
			+ "\"stars\":\"2\",\"packageName\":\"p.eight\",\"desc\":\"Pool\",\"author\":\"Bob\",\"downloadUrl\":\"http://dl.example/8\"}]";
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR42mP4z8CAFTFQTwIAWl4f4Q122OMAAAAASUVORK5CYII=");

	HttpServer mServer;
	/**
	 * Synchronized because the server's pool threads read it while a test may still add answers.
	 */
	final Map<String, byte[]> mAnswers = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/**
	 * Copy-on-write, because server threads append while tests stream or search the list.
	 */
	final List<String> mRequests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws IOException {
		// The Launcher and Facebook statics outlive one test in the JVM, so they are cleared to
		// keep a sign-in or a recommendation from leaking into the next test.
		Launcher.mLaunchCount = 0;
		Launcher.recTitle = Launcher.recDesc = Launcher.recGameId = Launcher.recDownloadUrl = null;
		Launcher.recIconBitmap = null;
		Launcher.mFbFriendList = Launcher.mFbFriendGameList = null;
		Utility.mFacebook = null;
		Utility.userUID = null;

		// Port 0 takes any free port, which is read back below for the proxy setting.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", exchange -> {
			// Through a proxy the request line holds the absolute URL, so the host is known; the
			// query is left out of the key. A request for host h and path /p gives the key h/p.
			String key = exchange.getRequestURI().getHost() + exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Logged as the key, or the key, a space and the body, which is how tests match POST
			// parameters.
			mRequests.add(key + (body.isEmpty() ? "" : " " + body));
			byte[] answer = mAnswers.get(key);
			// Without an answer the reply is 404 with length -1, meaning no body.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null)
				exchange.getResponseBody().write(answer);
			exchange.close();
		});
		mServer.start();
		// Standard properties read by HttpURLConnection; they cover plain http only.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		// Cleared so that later tests do not route through the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static Launcher start() {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(Launcher.class).setup().get();
	}

	static final String FRIEND_GAMES = "ad.catalog.example/AndroidGameMP/ad/getFbFriendGameList.php";

	/** Serves the signed-in user, two friends and the games that they played. */
	void serveFriends() {
		answer("graph.facebook.com/me", "{\"id\":\"u1\",\"name\":\"Una\"}");
		answer("graph.facebook.com/me/friends", "{\"data\":[{\"id\":\"f1\",\"name\":\"Fay\"},{\"id\":\"f2\",\"name\":\"Gus\"}]}");
		answer(FRIEND_GAMES, "[{\"id\":\"f1\",\"game\":\"7\"},{\"id\":\"f2\",\"game\":\"7\"},{\"id\":\"f1\",\"game\":\"8\"}]");
	}

	/** Starts the Launcher and signs in. */
	Launcher signIn() throws Exception {
		serveFriends();
		Launcher launcher = start();
		launcher.findViewById(R.id.login).performClick();
		waitFor(() -> text(launcher, R.id.txt).equals(string(R.string.fb_welcome) + " Una"));
		return launcher;
	}

	void answer(String hostAndPath, String body) {
		mAnswers.put(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for up to 15 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Sleeps 20 ms between tries and idles the main looper each time, so runnables posted by
		// worker threads get to run. The final check turns a timeout into a failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the activity that the given one asked for, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent is the failure message, so a wrong or missing target shows what was started.
		assertTrue(String.valueOf(intent), intent != null && expected.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Presses a button of the latest alert dialog and lets its handler run. */
	static void press(int which) {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back as a device does: the key goes down, then up. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(android.view.View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
