/*
 * Shows the "more games" screen: it requests a game list from a remote server, then either
 * forwards straight to a single game URL or fills a ListView through GameItemLazyAdapter. onCreate
 * initialises NowisStat before loadGameList, because the request reads its game id, ad, channel
 * and version values. The network answer is stored in mGameListJson and handed to
 * loadGameListHandler through an empty message, so parsing and view changes run in handleMessage.
 * The static isRunning flag is true from onCreate or onResume until onPause.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.nowistech.game.NowisAdController.NowisHttpClient;
import com.nowistech.game.NowisAdController.NowisResponseHandler;
import com.nowistech.game.NowisAdController.NowisStat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameList extends Activity {

	protected GameItemLazyAdapter mGameItemLazyAdapter = null;
    protected ListView mGameItemListView;

    public static boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gamelist);
        NowisStat.getInstance().init(this);
        
        isRunning = true;

        loadGameList(NowisStat.getInstance().getMGameId(), 0);
	}
			
    private void loadGameList(String game_id, int pos) {
        mGameItemListView = (ListView)findViewById(R.id.gamelistview);
        // The list stays hidden until a parsed array arrives; a failed request or parse leaves it
        // hidden.
        mGameItemListView.setVisibility(View.GONE);

		requestGameList(game_id, pos, new NowisResponseHandler() {

			@Override
			public void handle(String response) {
				// The response must be stored before the message is sent, because handleMessage
				// reads only this field.
				mGameListJson = response;
				loadGameListHandler.sendEmptyMessage(0);
			}

		});
    }

    /** Posts the "more games" request; the Launcher takes its recommended game from the same answer. */
    static void requestGameList(String game_id, int pos, NowisResponseHandler handler) {
    	NowisHttpClient httpClient = new NowisHttpClient();
    	
		String urlFile = "/getMoreList.php";
		// Builds a form-style body from the device language and NowisStat values, starting
		// lang=en&launch_game_id=<id>&pos=0 for an English device called from loadGameList.
		String data = "lang=" + Locale.getDefault().getLanguage() +
				"&launch_game_id=" + game_id +
				"&pos=" + pos +
                "&ad_id=" + NowisStat.getInstance().getMShowAd() +
				"&channel_id=" + NowisStat.getInstance().getMChannelId() +
				"&version=" + NowisStat.getInstance().getMVersion() +
				"&timeSinceFirstLaunch=" + NowisStat.getInstance().getMTimeSinceFirstLaunch();
    
    	String url = "http://ad.vendor-one.example/AndroidGameMP/ad" + urlFile;
    	// The same path on a second host is passed to sendHttpRequest as the backup URL, together
    	// with the tag "game".
    	String backupUrl = "http://www.vendor-two.example/AndroidGameMP/ad" + urlFile;
    
		httpClient.setResponseHandler(handler);
		httpClient.sendHttpRequest(url, data, backupUrl, "game");
    }

    private String mGameListJson;
	private Handler loadGameListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
	        	android.util.Log.d("VendorLog", "mGameListJson=" + mGameListJson);

	        	// A response that starts, in any letter case, with {"gameurl": is an object naming
	        	// one game; its URL is opened in a browser and this screen finishes without
	        	// showing a list.
	        	if(mGameListJson.toLowerCase().startsWith("{\"gameurl\":")) {
	        		JSONObject jo = new JSONObject(mGameListJson);
	        		String downloadUrl = jo.getString("gameurl");
		            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( downloadUrl ) );
		            startActivity( browse );
		            GameList.this.finish();
		            return;
	        	}    
	            JSONArray mGameJA = new JSONArray(mGameListJson);
		        mGameItemListView = (ListView)findViewById(R.id.gamelistview);
		        mGameItemListView.setVisibility(View.VISIBLE);
		        mGameItemLazyAdapter = new GameItemLazyAdapter(GameList.this, mGameJA); 
				mGameItemListView.setAdapter(mGameItemLazyAdapter);    
	                                        
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	        
		}
	};		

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
