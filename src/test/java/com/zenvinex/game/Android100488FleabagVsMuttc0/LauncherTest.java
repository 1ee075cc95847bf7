/*
 * Checks the Launcher: the recommendation fetched on start, the counting of Play presses, and
 * Facebook sign-in and sign-out with the more button switching screens. It also covers a failed
 * sign-in and the Back dialog that downloads and installs the store app.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTest {
	static final String MORE_LIST = "ad.vendor-one.example/AndroidGameMP/ad/getMoreList.php";

	@Test
	public void startShowsTheGameBoxAndFetchesTheRecommendedGame() throws Exception {
		answer(MORE_LIST, GAMES);
		// The icon is served at the path built from the game id and the short name.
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
		// The first request is the recommendation query, with these parameters at the start of the
		// body.
		assertTrue(mRequests.get(0), mRequests.get(0).startsWith(MORE_LIST + " lang=en&launch_game_id=100488&pos=0&ad_id=pub100488&channel_id=c0&version=1.0"));
	}

	@Test
	public void playCountsTheLaunchAndOpensTheGame() {
		Launcher launcher = start();
		launcher.findViewById(R.id.btn_play).performClick();
		launcher.findViewById(R.id.btn_play).performClick();
		assertEquals(2, Launcher.mLaunchCount);
		// The count is kept both in the static field and in shared preferences.
		assertEquals(2, launcher.getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).getInt("launchCount", 0));
		assertNotNull(next(launcher, Main.class));
	}

	@Test
	public void signInLoadsTheFriendsAndTurnsMoreIntoFriendsFavourites() throws Exception {
		Launcher launcher = signIn();
		assertEquals("u1", com.facebook.android.Utility.userUID);
		assertEquals(2, Launcher.mFbFriendList.length());
		assertEquals(3, Launcher.mFbFriendGameList.length());
		// In serveFriends, f1 played games 7 and 8.
		assertEquals(java.util.Arrays.asList("7", "8"), Launcher.getFriendPlayedGameList("f1"));
		// Friend ids are joined with commas in the friend-games request.
		assertTrue(mRequests.contains(FRIEND_GAMES + " fbUid=u1&friendUids=f1,f2"));
		assertEquals(string(R.string.fb_friend_favorite), text(launcher, R.id.btn_more));
		assertEquals(string(R.string.fb_logout), text(launcher, R.id.login));
		launcher.findViewById(R.id.btn_more).performClick();
		// While signed in, more opens the friends' favourites screen with its title.
		assertEquals(string(R.string.fb_friend_favorite), next(launcher, FBGameList.class).mTitleBarText);

		launcher.findViewById(R.id.login).performClick();
		assertEquals(string(R.string.fb_you_have_logged_out), text(launcher, R.id.txt));
		assertEquals(string(R.string.btn_more), text(launcher, R.id.btn_more));
		// Sign-out clears the friend-game list, and more goes back to the plain list.
		assertNull(Launcher.mFbFriendGameList);
		launcher.findViewById(R.id.btn_more).performClick();
		assertNotNull(next(launcher, GameList.class));
	}

	@Test
	public void aFailedSignInSaysSoAndKeepsMoreGames() throws Exception {
		// Only the user is answered, so the friends request fails and the sign-in is undone.
		answer("graph.facebook.com/me", "{\"id\":\"u1\",\"name\":\"Una\"}");
		Launcher launcher = start();
		launcher.findViewById(R.id.login).performClick();
		waitFor(() -> text(launcher, R.id.txt).equals(string(R.string.fb_login_failed)));
		assertTrue(!com.facebook.android.Utility.mFacebook.isSessionValid());
		assertNull(Launcher.mFbFriendList);
		launcher.findViewById(R.id.btn_more).performClick();
		assertNotNull(next(launcher, GameList.class));
	}

	@Test
	public void backOffersTheStoreWhichIsDownloadedAndInstalledWhenMissing() throws Exception {
		answer("www.mirror.example/apk/100_freebies18arcades_c0_v9.mirror.apk", "APK");
		Launcher launcher = start();
		// Back is consumed and the download dialog shows.
		assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(string(R.string.download_freebies18_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.download_toast), ShadowToast.getTextOfLatestToast());
		// The download runs on a worker thread; the install intent shows that it finished.
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent install = nextIntent(launcher);
		// The installer gets the saved file in app storage, typed as a package archive.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(launcher.getFileStreamPath("freebies18.apk"), apk);
		assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));

		// With the store package reported as installed, a new run still saves the file but starts
		// no install.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.appsunderground.game.Android100freebies18";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		shadowOf(launcher.getPackageManager()).installPackage(store);
		apk.delete();
		new DownloadApk(launcher).run();
		assertTrue(apk.exists());
		assertNull(nextIntent(launcher));

		// The exit button finishes the Launcher.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(launcher.isFinishing());
	}
}
