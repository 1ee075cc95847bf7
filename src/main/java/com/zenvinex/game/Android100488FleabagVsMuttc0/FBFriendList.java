/*
 * Full-screen portrait screen listing the friends whose ids arrive in the "friendUidList" extra,
 * with the "title" extra as its heading. onCreate reads both extras and then builds the list
 * through FriendItemLazyAdapter, which looks up a name and played games for each id.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FBFriendList extends Activity
//-------------------------------------------------------------------------
{
	ArrayList<String> friendUidList;
    protected FriendItemLazyAdapter mFriendItemLazyAdapter;
    ListView mFriendItemListView;
    String mTitleBarText;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	//---------------------------------------------------------------------
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fbfriendlist);
        
        Bundle extras = getIntent().getExtras();

        // Without extras the list stays null, which the adapter counts as empty.
        if (extras != null)
        	friendUidList = extras.getStringArrayList("friendUidList");

        if (extras != null)
        	mTitleBarText = extras.getString("title");
        
        // Without a title extra, the layout's own title text stays.
        if (mTitleBarText != null)
        {
        	TextView titleTextView = (TextView)findViewById(R.id.titleText);
        	titleTextView.setText(mTitleBarText);
        }
        
        loadFriendList();
    }
	
	private void loadFriendList()
	//---------------------------------------------------------------------
	{
        mFriendItemListView = (ListView)this.findViewById(R.id.friendlistview);
        
        // The adapter gets this activity so its rows can launch download links.
        mFriendItemLazyAdapter = new FriendItemLazyAdapter(this, friendUidList);
        mFriendItemListView.setAdapter(mFriendItemLazyAdapter);
	}
}
