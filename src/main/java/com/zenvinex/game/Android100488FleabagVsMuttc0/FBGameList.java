/*
 * Full-screen portrait screen that asks the ad server for a list of games and shows the reply
 * through FBGameItemLazyAdapter. The request is keyed by language, the Facebook user id, the
 * launching game and several NowisStat values. NowisHttpClient sends it with a backup host; the
 * reply is stored in mGameListJson and then parsed by loadGameListHandler. If the reply is an
 * object starting with the gameurl key, that URL is opened instead and this screen closes. The
 * static isRunning flag is set in onCreate and onResume and cleared in onPause.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Utility;
import com.nowistech.game.NowisAdController.NowisHttpClient;
import com.nowistech.game.NowisAdController.NowisResponseHandler;
import com.nowistech.game.NowisAdController.NowisStat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
public class FBGameList extends Activity
//-------------------------------------------------------------------------
{
	String mTitleBarText;
	protected FBGameItemLazyAdapter mGameItemLazyAdapter;
    protected ListView mGameItemListView;
    public static boolean isRunning;
    private String mGameListJson;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	//---------------------------------------------------------------------
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fbgamelist);
        
    	// NowisStat is initialized here, before its getters supply the game id and the request
    	// values below.
    	NowisStat.getInstance().init(this);
    	
        isRunning = true;
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        	mTitleBarText = extras.getString("title");
        
        if (mTitleBarText != null)
        {
        	TextView titleTextView = (TextView)findViewById(R.id.titleText);
        	titleTextView.setText(mTitleBarText);
        }
        
    	// Position 0 is sent as the pos value of the first request.
    	loadGameList(NowisStat.getInstance().getMGameId(), 0);
    }
	
	private void loadGameList(String game_id, int pos)
	//---------------------------------------------------------------------
	{
        NowisHttpClient httpClient = new NowisHttpClient();
		String urlFile = "/getFbMoreList.php";
        // The query is key=value pairs joined by &; pos is sent as given.
        String data = "lang="+Locale.getDefault().getLanguage()+"&fbUid="+Utility.userUID+"&launch_game_id="+game_id+"&pos="+pos+
        		"&"+"ad_id="+NowisStat.getInstance().getMShowAd()+"&"+"channel_id="+NowisStat.getInstance().getMChannelId()+"&"+"version="+NowisStat.getInstance().getMVersion()+
        		"&"+"timeSinceFirstLaunch="+NowisStat.getInstance().getMTimeSinceFirstLaunch();
        String url = "http://ad.catalog.example/AndroidGameMP/ad"+urlFile;
        // Second host passed to the client, with the same path as the main URL.
        String backupUrl = "http://www.mirror.example/AndroidGameMP/ad"+urlFile;
        
        httpClient.setResponseHandler(new NowisResponseHandler()
        {
			@Override
    		public void handle(String content)
			//---------------------------------------------------------------------
    		{
				// The reply is kept in a field and only an empty message is sent; handleMessage
				// reads the field back.
				mGameListJson = content;
                loadGameListHandler.sendEmptyMessage(0);
    		}
        });
        
        mGameItemListView = (ListView) findViewById(R.id.gamelistview);
        // The list stays hidden until a parsed reply makes it visible.
        mGameItemListView.setVisibility(View.GONE);
		
		httpClient.sendHttpRequest(url, data, backupUrl, "game");
	}
	
	/**
	 * Created along with the activity on the main thread, so it is bound to the main looper and
	 * builds the list on the UI thread.
	 */
	private Handler loadGameListHandler = new Handler()
	//---------------------------------------------------------------------
	{
        public void handleMessage(Message msg)
    	//---------------------------------------------------------------------
    	{
            try 
            {
            	Log.d("Nowis", "mGameListJson=" + mGameListJson);
            	
            	// When the response carries a game URL, open it
            	if (mGameListJson.toLowerCase().startsWith("{\"gameurl\":"))
            	{
            		String url = new JSONObject(mGameListJson).getString("gameurl");
            		Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // Finishing removes this screen, so going back does not return to an empty
                    // list.
                    finish();
                    return;
            	}
            	
            	// Any other reply must be a JSON array; a parse failure leaves the list hidden.
            	JSONArray mGameJA = new JSONArray(mGameListJson);
            	
            	mGameItemListView = (ListView) findViewById(R.id.gamelistview);
                mGameItemListView.setVisibility(View.VISIBLE);
                mGameItemLazyAdapter = new FBGameItemLazyAdapter(FBGameList.this, mGameJA);
                mGameItemListView.setAdapter(mGameItemLazyAdapter);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
            catch (Exception e) 
            {
                // A null reply fails at toLowerCase and lands here, also leaving the list hidden.
                e.printStackTrace();
            }
        }
    };
	
	@Override
    public void onPause() 
	//---------------------------------------------------------------------
    {
        super.onPause();
        // Cleared whenever the screen leaves the foreground, so the static flag reflects only a
        // visible instance.
        isRunning = false;
    }
    
    @Override
    public void onResume() 
	//---------------------------------------------------------------------
    {
        super.onResume();
        isRunning = true;
    }
}
