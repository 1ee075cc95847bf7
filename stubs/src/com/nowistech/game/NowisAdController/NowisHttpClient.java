// Small working replacement of the ad library's HTTP client (the library is not served by any registry).
package com.nowistech.game.NowisAdController;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NowisHttpClient {
	private NowisResponseHandler mResponseHandler;

	public void setResponseHandler(NowisResponseHandler handler) {
		mResponseHandler = handler;
	}

	public void sendHttpRequest(String url, String data) {
		sendHttpRequest(url, data, null, null);
	}

	/**
	 * On a background thread: POSTs data when it is not empty, else GETs; when that fails, the
	 * backup URL is asked the same way. The body goes to the handler, or "" when both fail.
	 */
	public void sendHttpRequest(final String url, final String data, final String backupUrl, final String tag) {
		new Thread() {
			public void run() {
				String body;
				try {
					body = fetch(url, data);
				} catch (IOException e) {
					Log.d("Nowis", tag + ": " + url + " failed, " + e);
					try {
						body = backupUrl == null ? "" : fetch(backupUrl, data);
					} catch (IOException e2) {
						Log.d("Nowis", tag + ": " + backupUrl + " failed, " + e2);
						body = "";
					}
				}
				if (mResponseHandler != null)
					mResponseHandler.handle(body);
			}
		}.start();
	}

	private static String fetch(String url, String data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (data != null && data.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode());
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
