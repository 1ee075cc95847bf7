/*
 * Checks the plain "more games" list opened from a signed-out Launcher. It covers the rows and
 * what a tap opens, the fallback to a second host when the first has no answer, and an answer that
 * names a URL to open instead.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.junit.Test;

public class GameListTest extends AppTest {
	static final String BACKUP = "www.vendor-two.example/AndroidGameMP/ad/getMoreList.php";

	GameList more() {
		// Nobody signs in here, so the more button leads to GameList rather than to the friends'
		// screen.
		Launcher launcher = start();
		launcher.findViewById(R.id.btn_more).performClick();
		return next(launcher, GameList.class);
	}

	@Test
	public void moreListsTheGamesAndATapOpensTheDownload() throws Exception {
		answer(LauncherTest.MORE_LIST, GAMES);
		GameList list = more();
		ListView listView = list.findViewById(R.id.gamelistview);
		waitFor(() -> listView.getAdapter() != null);
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("Eight Ball", ((android.widget.TextView) row.findViewById(R.id.title_gameitem)).getText().toString());
		assertEquals("Bob", ((android.widget.TextView) row.findViewById(R.id.author_gameitem)).getText().toString());
		assertEquals(2f, ((RatingBar) row.findViewById(R.id.rating_rec)).getRating(), 0f);
		row.findViewById(R.id.view_gameitem).performClick();
		assertEquals("http://dl.example/8", nextIntent(list).getDataString());

		// A game with only an id renders with an empty title.
		View bad = new GameItemLazyAdapter(list, new JSONArray("[{\"game_id\":\"9\"}]")).getView(0, null, listView);
		assertEquals("", text(bad, R.id.title_gameitem));
	}

	@Test
	public void backupHostAnswersWhenThePrimaryFails() throws Exception {
		// Only the backup host is answered; the primary gets a 404.
		answer(BACKUP, GAMES);
		GameList list = more();
		ListView listView = list.findViewById(R.id.gamelistview);
		waitFor(() -> listView.getAdapter() != null);
		assertEquals(2, listView.getAdapter().getCount());
		assertTrue(mRequests.toString(), mRequests.stream().anyMatch(r -> r.startsWith(BACKUP + " lang=")));
	}

	@Test
	public void aGameUrlAnswerOpensItAndFinishes() throws Exception {
		// An object with gameurl in place of a game array makes the screen open that URL and
		// finish.
		answer(LauncherTest.MORE_LIST, "{\"gameurl\":\"http://game.example/play\"}");
		GameList list = more();
		waitFor(list::isFinishing);
		assertEquals("http://game.example/play", nextIntent(list).getDataString());
	}
}
