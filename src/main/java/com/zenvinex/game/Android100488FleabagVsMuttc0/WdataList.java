/*
 * Shows a full-screen, portrait list built from a JSON array read from a locale-specific asset
 * file. onCreate reads the file into mWdataListJson and posts a message to loadWdataHandler, which
 * parses the text and binds it to the list through WdataItemLazyAdapter. If the text is an object
 * whose first key is "gameurl", the handler instead opens that URL with a view intent and
 * finishes. loadWdataHttp fetches the same file name over HTTP and hands it off in the same way.
 * isRunning tracks whether the activity is in the foreground.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.nowistech.game.NowisAdController.NowisHttpClient;
import com.nowistech.game.NowisAdController.NowisResponseHandler;
import com.nowistech.game.NowisAdController.NowisStat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WdataList extends Activity {
	
	protected ListView mWdataItemListView = null;
	protected WdataItemLazyAdapter mWdataItemLazyAdapter = null;
	private String mWdataListJson;
	
	/**
	 * Static, so the most recently parsed array is shared across instances and replaced on each
	 * successful parse.
	 */
	public static JSONArray mWdataJA;

	/**
	 * Set true in onCreate and onResume, and false in onPause.
	 */
	public static boolean isRunning;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wdatalist);
        NowisStat.getInstance().init(this);
        isRunning = true;

		loadWdata(NowisStat.getInstance().getMGameId(), 0);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views whichever thread sends the message.
	 */
	private Handler loadWdataHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Log.d("Nowis", "mGameListJson=" + mWdataListJson);
				// The prefix check ignores case, but getString below does not: {"GameURL":"x"}
				// passes here, then throws JSONException, which is caught and logged.
				if(mWdataListJson.toLowerCase().startsWith("{\"gameurl\":")) {
					JSONObject jo = new JSONObject(mWdataListJson);
					String url = jo.getString("gameurl");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
					return;
				}
				// Text that is not an array throws JSONException here, so the list stays hidden.
				mWdataJA = new JSONArray(mWdataListJson);
				mWdataItemListView = (ListView) findViewById(R.id.wdatalistview);
				mWdataItemListView.setVisibility(View.VISIBLE);
				mWdataItemLazyAdapter = new WdataItemLazyAdapter(WdataList.this, mWdataJA);
				mWdataItemListView.setAdapter(mWdataItemLazyAdapter);  // 绑定Adapter
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void loadWdataHttp(String game_id, int pos) {
		String wdata_filename = "wdata.txt";

		String locale = getResources().getString(R.string.locale);
		// Only the "zh", "ja" and "ko" locales pick a suffixed file; "us" and any other value use
		// wdata.txt.
		if(locale.compareTo("zh")==0)
			wdata_filename = "wdata_zh.txt";
		else if(locale.compareTo("ja")==0)
			wdata_filename = "wdata_ja.txt";
		else if(locale.compareTo("ko")==0)
			wdata_filename = "wdata_ko.txt";
		else if(locale.compareTo("us")==0)
			wdata_filename = "wdata.txt";

		String strUrlHttp = "http://www.gameshare.example/share/wdata/" + wdata_filename;
		
		NowisHttpClient httpClient = new NowisHttpClient();
		httpClient.setResponseHandler(new NowisResponseHandler() {
			public void handle(String str) {
				// Trimming keeps leading whitespace from defeating the "gameurl" prefix check.
				str = str.trim();
				mWdataListJson = str;
				loadWdataHandler.sendEmptyMessage(0);
			}
		});
		httpClient.sendHttpRequest(strUrlHttp, "");
	}

	private void loadWdata(String game_id, int pos) {
		AssetManager am = getAssets();
		
		try {
			String wdata_filename = "wdata.txt";

			String locale = getResources().getString(R.string.locale);
			if(locale.compareTo("zh")==0)
				wdata_filename = "wdata_zh.txt";
			else if(locale.compareTo("ja")==0)
				wdata_filename = "wdata_ja.txt";
			else if(locale.compareTo("ko")==0)
				wdata_filename = "wdata_ko.txt";
			else if(locale.compareTo("us")==0)
				wdata_filename = "wdata.txt";

			BufferedReader bin = new BufferedReader(new InputStreamReader(am
					.open(wdata_filename)));
			
			StringBuilder sb = new StringBuilder();
			String line = bin.readLine();
			// Lines are joined without newlines, which JSON treats as whitespace between tokens.
			for(;line != null;) {
				sb.append(line);
				line = bin.readLine();
			}
			bin.close();
			mWdataListJson = sb.toString();
			loadWdataHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs even when reading fails, so an unreadable asset leaves the list hidden.
		mWdataItemListView = (ListView) findViewById(R.id.wdatalistview);
		mWdataItemListView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
	}
}
