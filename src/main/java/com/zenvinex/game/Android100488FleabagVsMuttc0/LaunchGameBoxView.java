/*
 * A compound view that inflates launchgamebox into itself and wires a play button and a "more"
 * button. Play counts launches in shared preferences and starts WdataList when the game_bin_type
 * string resource is "4", otherwise Main. More opens FBGameList when a Facebook session is valid,
 * otherwise GameList, and fbLoginSuccess and fbLogoutSuccess relabel that button to match. Both
 * buttons start activities for a result with request code 0 through the view's context, which must
 * be an Activity.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Utility;
import com.nowistech.game.NowisAdController.NowisStat;

public class LaunchGameBoxView extends LinearLayout {
    Button m_playbtn;
    Button m_morebtn;
    TextView m_desc;
    private int mBintype;
	private String mGameId;
	private String mGameNameShort;
	
	private Context mContext;
	private Handler mHandler;

	public LaunchGameBoxView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		mHandler = new Handler();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.launchgamebox, this);
		
		m_playbtn = (Button)findViewById(R.id.btn_play);
		m_morebtn = (Button)findViewById(R.id.btn_more);
		
		m_desc = (TextView)findViewById(R.id.desclay);  
		m_desc.setText(getResources().getString(R.string.game_description));	
		 
	    String bintype = getResources().getString(R.string.game_bin_type);

	    // Only the exact string "4" selects bin type 4; any other value, such as "04", falls back
	    // to 0.
	    if(bintype != null && bintype.compareTo("4")==0)
	    {
	     mBintype = 4;
	    }
	    else
	    {
	     mBintype = 0;
	    }
	    
		m_playbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.d("VendorLog", "m_playbtn.setOnClickListener" );	

		        String SHARED_FILE_NAME = "LaunchedFile";
                SharedPreferences settings = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
                // The count read from the LaunchedFile store is incremented, so a stored 2 becomes
                // 3; it is mirrored in Launcher.mLaunchCount and written with commit before the
                // next activity starts.
                int launchCount = settings.getInt("launchCount", 0) + 1;
                Launcher.mLaunchCount = launchCount;

                SharedPreferences.Editor preferences = settings.edit();
                preferences.putInt("launchCount", launchCount);
                preferences.commit();

                Intent intent = new Intent();
			    if(mBintype == 4)
				{
					 intent.setClass(context, WdataList.class);
				 }
				 else
				 {
				  intent.setClass(context, Main.class);
				 }
				 ((Activity)mContext).startActivityForResult(intent, 0);
         	}
		});
				
		m_morebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The session is checked at click time, so the target follows the current login
				// even if the button label has not been updated.
				if(Utility.mFacebook != null && Utility.mFacebook.isSessionValid()) {
                    NowisStat.getInstance().sendStat(NowisStat.action_view_friend_favourite);
					intent.putExtra("title", getResources().getString(R.string.fb_friend_favorite));
					intent.setClass(context, FBGameList.class);
				}
				else {
                    NowisStat.getInstance().sendStat(NowisStat.action_view_more_games);
					intent.setClass(context, GameList.class);
				}
				((Activity)mContext).startActivityForResult(intent, 0);
         	}
		});	
	}
			
	public void init(String game_id, String game_name_short) {
		this.mGameId = game_id;
		this.mGameNameShort = game_name_short;
	}
		
	public void fbLoginSuccess() {
		// The label switches to the friends' favourite text, while the click target still depends
		// on the session check above.
		m_morebtn = (Button)findViewById(R.id.btn_more);
		m_morebtn.setText(R.string.fb_friend_favorite);
	}  
	
	public void fbLogoutSuccess() {
		m_morebtn = (Button)findViewById(R.id.btn_more);
		m_morebtn.setText(R.string.btn_more);
	}  
	
}
