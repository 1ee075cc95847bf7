/*
 * Checks the friends' favourites screen reached from a signed-in Launcher. It covers the request
 * the screen sends, how a game row shows which friends played it, where the row's buttons lead,
 * and the friend list opened from a row.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.junit.Test;

public class FBGameListTest extends AppTest {
	static final String FB_MORE = "ad.catalog.example/AndroidGameMP/ad/getFbMoreList.php";

	@Test
	public void friendsFavouritesShowWhoPlayedEachGameAndOpenTheirList() throws Exception {
		answer(FB_MORE, GAMES);
		Launcher launcher = signIn();
		launcher.findViewById(R.id.btn_more).performClick();
		FBGameList list = next(launcher, FBGameList.class);
		assertEquals(string(R.string.fb_friend_favorite), text(list, R.id.titleText));
		ListView listView = list.findViewById(R.id.gamelistview);
		waitFor(() -> listView.getAdapter() != null);
		// The body must begin with these parameters, including the signed-in user's id u1.
		assertTrue(mRequests.toString(), mRequests.stream().anyMatch(r -> r.startsWith(FB_MORE + " lang=en&fbUid=u1&launch_game_id=100488&pos=0&ad_id=pub100488")));

		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Seven Seas", text(row, R.id.game_name));
		assertEquals("1200 " + string(R.string.download), text(row, R.id.download));
		assertEquals("Sail away", text(row, R.id.desclay));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);
		// Two avatars, because f1 and f2 both played game 7 in serveFriends.
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.playedAvatarList)).getChildCount());
		assertEquals("played Seven Seas", text(row, R.id.playedText));
		// A game with only an id still renders, with an empty name.
		View bad = new FBGameItemLazyAdapter(list, new JSONArray("[{\"game_id\":\"9\"}]")).getView(0, null, listView);
		assertEquals("", text(bad, R.id.game_name));
		row.findViewById(R.id.btn_download).performClick();
		assertEquals("http://dl.example/7", nextIntent(list).getDataString());
		row.findViewById(R.id.btn_more).performClick();
		// The row's more button opens the plain game list.
		assertEquals(GameList.class.getName(), nextIntent(list).getComponent().getClassName());

		row.findViewById(R.id.playedText).performClick();
		FBFriendList friends = next(list, FBFriendList.class);
		assertEquals(string(R.string.fb_friends_who_played) + " Seven Seas " + string(R.string.fb_friends_who_played_last), text(friends, R.id.titleText));
		ListView friendView = friends.findViewById(R.id.friendlistview);
		assertEquals(2, friendView.getAdapter().getCount());
		View fay = friendView.getAdapter().getView(0, null, friendView);
		assertEquals("Fay " + string(R.string.fb_played), text(fay, R.id.friendname));
		LinearLayout icons = fay.findViewById(R.id.gameIconLinearLayout);
		// Fay, whose id is f1, played games 7 and 8, so there are two icons; the second opens the
		// download for 8.
		assertEquals(2, icons.getChildCount());
		icons.getChildAt(1).performClick();
		assertEquals("http://ad.catalog.example/AndroidGameMP/ad/getGameDownloadUrl.php?game_id=8&referrer=more_friend", nextIntent(friends).getDataString());
	}

	@Test
	public void moreThanThreeFriendsShowThreePicturesAndCountTheOthers() throws Exception {
		Launcher launcher = start();
		// Five friends played game 7: only three pictures show, and the text counts the other two.
		// Game 9 has no players and gives an empty text.
		Launcher.mFbFriendGameList = new JSONArray("[{\"id\":\"a\",\"game\":\"7\"},{\"id\":\"b\",\"game\":\"7\"},{\"id\":\"c\",\"game\":\"7\"},"
				+ "{\"id\":\"d\",\"game\":\"7\"},{\"id\":\"e\",\"game\":\"7\"},{\"id\":\"a\",\"game\":\"8\"}]");
		FBFriendGameView view = new FBFriendGameView(launcher, null);
		view.setGameInfo("7", "Seven Seas");
		view.setParent(view);
		view.getFbGameFriend();
		assertEquals(3, ((LinearLayout) view.findViewById(R.id.playedAvatarList)).getChildCount());
		assertEquals("and 2 other friends played Seven Seas", text(view, R.id.playedText));

		view.setGameInfo("9", "Nine");
		view.getFbGameFriend();
		assertEquals("", text(view, R.id.playedText));
	}
}
