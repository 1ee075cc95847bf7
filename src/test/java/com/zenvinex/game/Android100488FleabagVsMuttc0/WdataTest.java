/*
 * Robolectric tests of the reading list and its detail screen. open builds the list activity, runs
 * queued main-looper work, clicks one row's item view and takes the detail activity that the click
 * started. The first test steps forward and back past both ends of the three titles and checks the
 * top bar's height. The second test checks what Back does on a reading, in order: a rating dialog,
 * then a recommendation dialog once the Launcher's recommendation fields are set, and then
 * finishing.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WdataTest extends AppTest {

	/** Opens the reading list by intent, as the host does, and taps the given title. */
	WdataDetail open(int pos) {
		WdataList list = Robolectric.buildActivity(WdataList.class).setup().get();
		// Runs work queued on the main looper, so the adapter has been filled before its
		// visibility and count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView listView = list.findViewById(R.id.wdatalistview);
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(3, listView.getAdapter().getCount());
		// getView with a null convertView builds a fresh row; the click goes to its inner
		// view_wdataitem view rather than to the row itself.
		View row = listView.getAdapter().getView(pos, null, listView);
		row.findViewById(R.id.view_wdataitem).performClick();
		return next(list, WdataDetail.class);
	}

	String shownParagraph(WdataDetail detail) {
		// Reads, through Robolectric's shadow, the string last given to the WebView's loadData, so
		// the checks see the supplied markup, not rendered text.
		return shadowOf((WebView) detail.findViewById(R.id.wdata_webview)).getLastLoadData().data;
	}

	@Test
	public void readingListOpensATitleAndWalksWithinItsBounds() throws Exception {
		WdataDetail detail = open(1);
		assertEquals(1, Launcher.mLaunchCount);
		assertEquals("The first bone", text(detail, R.id.wdata_title));
		assertTrue(shownParagraph(detail).contains("Mutt throws a bone"));
		// From index 1 of three titles, one step reaches the last title; the two extra clicks
		// check that forward stays on the last title.
		for (int i = 0; i < 3; i++)
			detail.findViewById(R.id.forward).performClick();
		assertEquals("The end of the day", text(detail, R.id.wdata_title));
		// From the last title, two steps reach the first; the third click checks the lower bound
		// in the same way.
		for (int i = 0; i < 3; i++)
			detail.findViewById(R.id.rewind).performClick();
		assertEquals("The fence", text(detail, R.id.wdata_title));
		assertTrue(shownParagraph(detail).contains("Fleabag the cat"));

		float density = detail.getResources().getDisplayMetrics().density;
		// The expected height is 50 dp in pixels, truncated by the cast; at density 1.5 that is
		// 75.
		waitFor(() -> detail.findViewById(R.id.wdatadetail_top).getLayoutParams().height == (int) (50 * density));
	}

	@Test
	public void backOnAReadingAsksForARatingThenRecommends() {
		WdataDetail detail = open(0);
		back(detail);
		assertFalse(detail.isFinishing());
		assertEquals(string(R.string.rate_us_desc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + detail.getPackageName(), nextIntent(detail).getDataString());

		// With a recommendation title and URL now set, the next Back shows the recommendation
		// dialog, not the rating dialog again.
		Launcher.recTitle = "Seven Seas";
		Launcher.recDownloadUrl = "http://dl.example/7";
		back(detail);
		assertFalse(detail.isFinishing());
		assertEquals(string(R.string.recommend) + ": Seven Seas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://dl.example/7", nextIntent(detail).getDataString());
		// Declining the recommendation is the step that finally lets the activity finish.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());
	}
}
