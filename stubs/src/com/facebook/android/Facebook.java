// Plain stand-in for the sign-in SDK: authorize opens a session without any account, and graph
// requests are plain HTTP GETs to graph.facebook.com (a stand-in server answers them here).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Facebook {
	private boolean mSessionValid;

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public void authorize(Activity activity) {
		mSessionValid = true;
	}

	public void logout(Context context) {
		mSessionValid = false;
	}

	/** The body of the graph path's answer, e.g. request("me"). */
	public String request(String graphPath) throws IOException {
		InputStream in = new URL("http://graph.facebook.com/" + graphPath).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
