/*
 * Checks the game screen opened by Play. It covers the page load and the layout code, the banners,
 * reload and full-screen video, and the menu and pause state. It also covers the Back dialogs,
 * which ask for a rating every third launch and then recommend a game.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nowistech.game.NowisAdController.NowisAdView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainTest extends AppTest {
	static final String LAYOUT_CODE = "ad.adserver.example/AndroidGameMP/ad/getLayoutCode.php";

	/** Starts the Launcher, presses Play `plays` times and opens the game screen it asked for. */
	Main play(int plays) {
		// Each press counts one launch before the game screen is built.
		Launcher launcher = start();
		for (int i = 0; i < plays; i++)
			launcher.findViewById(R.id.btn_play).performClick();
		return next(launcher, Main.class);
	}

	int webViewTop(Main main) {
		return ((RelativeLayout.LayoutParams) main.findViewById(R.id.webview).getLayoutParams()).topMargin;
	}

	@Test
	public void gameScreenLoadsTheGameWithBannersAndLayoutCode() throws Exception {
		answer(LAYOUT_CODE, "layoutCode=1&x=y\n");
		Main main = play(1);
		WebView webView = main.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(webView);
		Thread.sleep(2500);
		// Without idling the main looper nothing has loaded yet, so the page load is posted to the
		// main thread rather than made at once.
		assertNull("loaded off the UI thread", shadow.getLastLoadedUrl());
		waitFor(() -> "file:///android_asset/game.html".equals(shadow.getLastLoadedUrl()));
		assertTrue(mRequests.toString(), mRequests.stream().anyMatch(r -> r.startsWith(LAYOUT_CODE)));
		// Layout code 1 places the game 30 px from the top; in the next test code 2 gives 50, and
		// a malformed answer leaves 0.
		waitFor(() -> webViewTop(main) == 30);

		// Full progress hides the loading indicator and shows the page.
		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, main.findViewById(R.id.fullscreen_loading_indicator).getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());

		RelativeLayout base = main.findViewById(R.id.base);
		int banners = 0;
		for (int i = 0; i < base.getChildCount(); i++)
			banners += base.getChildAt(i) instanceof NowisAdView2 ? 1 : 0;
		// Two ad banners are added straight to the base layout.
		assertEquals(2, banners);

		main.findViewById(R.id.btnReload).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		FrameLayout video = new FrameLayout(main);
		boolean[] hidden = { false };
		// A full-screen view is added to base and removed on hide, which also runs the callback
		// passed with it.
		shadow.getWebChromeClient().onShowCustomView(video, 0, () -> hidden[0] = true);
		assertEquals(base, video.getParent());
		shadow.getWebChromeClient().onHideCustomView();
		assertNull(video.getParent());
		assertTrue(hidden[0]);
	}

	@Test
	public void layoutCodeOtherThanOneMovesTheGameBelowTheBannerAndABadOneLeavesIt() throws Exception {
		answer(LAYOUT_CODE, "layoutCode=2");
		Main main = play(1);
		waitFor(() -> webViewTop(main) == 50);

		answer(LAYOUT_CODE, "layoutCode");
		Main bad = play(1);
		// Waits until the second screen has also asked for its layout code, then gives the answer
		// time to be handled.
		waitFor(() -> mRequests.stream().filter(r -> r.startsWith(LAYOUT_CODE)).count() == 2);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, webViewTop(bad));
	}

	@Test
	public void menuShowsHelpAndExits() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		// Menu item 2 shows help, and item 1 finishes the activity.
		assertTrue(shadowOf(main).clickMenuItem(2));
		assertEquals(string(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pausing clears isRunning and pauses the web view; resuming sets the flag again.
		controller.pause();
		assertFalse(Main.isRunning);
		assertTrue(shadowOf((WebView) main.findViewById(R.id.webview)).wasOnPauseCalled());
		controller.resume();
		assertTrue(Main.isRunning);
		assertTrue(shadowOf(main).clickMenuItem(1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksForARatingEveryThirdLaunchThenRecommendsAGame() throws Exception {
		answer(LauncherTest.MORE_LIST, GAMES);
		// On the third launch, Back asks for a rating instead of leaving.
		Main main = play(3);
		back(main);
		assertFalse(main.isFinishing());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.rate_us_desc), shadowOf(rate).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// Agreeing saves that the user rated and opens the store page for this package.
		assertTrue(main.getSharedPreferences("LaunchedFile", 0).getBoolean("rated", false));
		assertEquals("market://details?id=" + main.getPackageName(), nextIntent(main).getDataString());

		// Once the recommendation has loaded, Back shows it with the title and description of the
		// first game.
		waitFor(() -> Launcher.recTitle != null);
		back(main);
		assertFalse(main.isFinishing());
		AlertDialog recommend = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.recommend) + ": Seven Seas", shadowOf(recommend).getTitle().toString());
		assertEquals("Sail away", shadowOf(recommend).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent download = nextIntent(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.example/7", download.getDataString());
	}
}
