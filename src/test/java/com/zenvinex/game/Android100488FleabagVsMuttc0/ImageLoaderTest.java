/*
 * Checks ImageLoader against the local server: the placeholder shows at once, images replace it
 * sized and turned as asked, and a failed download leaves it in place.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageLoaderTest extends AppTest {

	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsThePlaceholderThenTheSampledTurnedImageAndKeepsThePlaceholderOnFailure() throws Exception {
		mAnswers.put("img.example/a.png", PNG);
		Context context = RuntimeEnvironment.getApplication();
		ImageView full = new ImageView(context), small = new ImageView(context), missing = new ImageView(context);
		ImageLoader loader = new ImageLoader(context);
		loader.DisplayImage("http://img.example/a.png", full);
		loader.DisplayImage("http://img.example/a.png", small, 2, 90);
		loader.DisplayImage("http://img.example/none.png", missing);
		assertEquals(R.drawable.icon_loading, shadowOf(full.getDrawable()).getCreatedFromResId());

		// Sampling to size 2 and turning by 90 degrees swaps the sides, so the small view expects
		// width 2 and height 4.
		waitFor(() -> width(full) == 8 && width(small) == 2);
		assertEquals(4, ((BitmapDrawable) small.getDrawable()).getBitmap().getHeight());
		// After the missing image has been requested, a short wait and an idle give any posted
		// result a chance to land before the check that the placeholder remains.
		waitFor(() -> mRequests.contains("img.example/none.png"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_loading, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}
}
