/*
 * Shows remote images in ImageView rows: DisplayImage puts a placeholder in the view at once, then
 * starts a new thread for each call. That thread downloads and decodes the image through getBitmap
 * and posts the result back to the main looper. A shared weak map from each view to its latest URL
 * lets the posted step drop any result that a newer request for the same view has replaced. Other
 * code also calls getBitmap directly, as a blocking fetch of a full-size image.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

//-------------------------------------------------------------------------
public class ImageLoader
//-------------------------------------------------------------------------
{
	// The URL each view waits for; a reused list row shows only its latest image.
	private static final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Bound to the main looper, so posted steps touch views on the UI thread whatever thread built
	 * the loader.
	 */
	private Handler mHandler;

	public ImageLoader(Context context)
	//---------------------------------------------------------------------
	{
		mHandler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView)
	//---------------------------------------------------------------------
	{
		// Size 0 and rotation 0 mean full size and no turn.
		DisplayImage(url, imageView, 0, 0);
	}

	/**
	 * Shows the placeholder at once, then the image downloaded on a background thread, sampled
	 * down to about size pixels when size > 0 and turned by rotation degrees when not 0. A failed
	 * download keeps the placeholder.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int size, final int rotation)
	//---------------------------------------------------------------------
	{
		// Recorded before the thread starts, so the posted check compares against the newest
		// request: if a view asks for A and then B, and A arrives last, A is dropped.
		mImageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.icon_loading);

		new Thread() {
			public void run() {
				// There is no cache, so every call downloads again, even for a URL shown before.
				final Bitmap bitmap = getBitmap(url, size, rotation);
				if (bitmap == null)
					return;
				mHandler.post(new Runnable() {
					public void run() {
						if (url.equals(mImageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	/** Downloads and decodes the image, or returns null when that fails. */
	static Bitmap getBitmap(String url, int size, int rotation)
	//---------------------------------------------------------------------
	{
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new URL(url).openStream();
			try {
				int bytesRead;
				byte[] buffer = new byte[1024];
				while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0)
					out.write(buffer, 0, bytesRead);
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (size > 0) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				int scale = 1;
				// Doubles the factor while halving still leaves both sides at least size. For an
				// 8x4 image and size 2 the factor goes from 1 to 2 and stops, since 4/4 is under
				// 2, which gives 4x2. Undecodable bounds leave outWidth negative and scale 1.
				while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size)
					scale *= 2;
				options.inSampleSize = scale;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			// A malformed URL and an HTTP error status that makes openStream throw are both
			// IOExceptions, so both end here with null.
			return null;
		}
	}
}
