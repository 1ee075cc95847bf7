package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {
	static final String MORE_LIST = "ad.vendor-one.example/AndroidGameMP/ad/getMoreList.php";

	Launcher start() {
		return Robolectric.buildActivity(Launcher.class).setup().get();
	}

	@Test
	public void startShowsTheGameBoxAndFetchesTheRecommendedGame() throws Exception {
		answer(MORE_LIST, GAMES);
		mAnswers.put("www.vendor-one.example/AndroidGameMP/games/7_Seven/graphics_src/icon.png", PNG);
		Launcher launcher = start();
		assertEquals(string(R.string.game_description), text(launcher, R.id.desclay));
		assertEquals(string(R.string.fb_before_login), text(launcher, R.id.txt));
		waitFor(() -> Launcher.recTitle != null);
		assertEquals("Seven Seas", Launcher.recTitle);
		assertEquals("Sail away", Launcher.recDesc);
		assertEquals("7", Launcher.recGameId);
		assertEquals("http://dl.example/7", Launcher.recDownloadUrl);
		assertEquals(8, Launcher.recIconBitmap.getWidth());
		assertTrue(mRequests.get(0), mRequests.get(0).startsWith(MORE_LIST + " lang=en&launch_game_id=100488&pos=0&ad_id=pub100488&channel_id=c0&version=1.0"));
	}

	@Test
	public void playCountsTheLaunchAndOpensTheGame() {
		Launcher launcher = start();
		launcher.findViewById(R.id.btn_play).performClick();
		launcher.findViewById(R.id.btn_play).performClick();
		assertEquals(2, Launcher.mLaunchCount);
		assertEquals(2, launcher.getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).getInt("launchCount", 0));
		assertNotNull(next(launcher, Main.class));
	}
}
