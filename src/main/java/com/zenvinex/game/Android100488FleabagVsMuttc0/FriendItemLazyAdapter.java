/*
 * Shows one list row per friend id for FBFriendList. Each row holds the friend's name, found in
 * Launcher.mFbFriendList, followed by the played text, plus the friend's avatar and icons for up
 * to three games from Launcher.getFriendPlayedGameList. Tapping a game icon logs a stat and opens
 * a download URL built from that game's id. The name is found by a linear scan on every getView,
 * so binding a row costs time in proportion to the friend list.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nowistech.game.NowisAdController.NowisStat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
public class FriendItemLazyAdapter extends BaseAdapter
//-------------------------------------------------------------------------
{
	Activity mActivity;
	/**
	 * Friend ids from the launching intent; null counts as empty.
	 */
	ArrayList<String> mFriendUidList;
    private LayoutInflater inflater;

    public FriendItemLazyAdapter(Activity act, ArrayList<String> l)
	//---------------------------------------------------------------------
    {
    	mFriendUidList = l;
        mActivity = act;
        
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
	//---------------------------------------------------------------------
    {
        return mFriendUidList == null ? 0 : mFriendUidList.size();
    }

    public Object getItem(int position)
	//---------------------------------------------------------------------
    {
        return null;
    }

    public long getItemId(int position)
	//---------------------------------------------------------------------
    {
        return 0;
    }
    
    /**
     * Returns the name of the first friend whose id matches ignoring case. It returns an empty
     * string for a null or empty id, a missing friend list or no match; entries lacking id or name
     * are logged and skipped.
     */
    private String getFriendName(String friendId)
	//---------------------------------------------------------------------
    {
    	String ret = "";
    	
    	if (friendId==null)
    	{
    		ret = "";
    	}
    	else if (friendId.length()==0)
    	{
    		ret = "";
    	}
    	else
    	{
    		if (Launcher.mFbFriendList==null)
    		{
    			ret = "";
    		}
    		else
    		{
    			for (int i=0; i<Launcher.mFbFriendList.length(); i++)
    			{
    				try {
						JSONObject friendJO = Launcher.mFbFriendList.getJSONObject(i);
						if (friendId.compareToIgnoreCase(friendJO.getString("id"))==0)
						{
							ret = friendJO.getString("name");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	
    	return ret;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
	//---------------------------------------------------------------------
    {
        View vi = convertView;
        
        // Rows are reused; the name, avatar and icon row are set again below so a recycled row
        // shows this friend.
        if (convertView == null)
            vi = inflater.inflate(R.layout.frienditem, null);
        
        RelativeLayout fi = (RelativeLayout)vi.findViewById(R.id.frienditem);
                
        ImageView avatar = (ImageView)vi.findViewById(R.id.avatar);
                
        String friendId = mFriendUidList.get(position);
        String name = getFriendName(friendId);
        
        // Get the friend's avatar
        String avatarUrl = "http://graph.facebook.com/" + friendId + "/picture";
        
        // Set the friend's name
        TextView tv = (TextView)vi.findViewById(R.id.friendname);
        // An unknown friend still gets a row; e.g. no match gives a leading space before the
        // played text.
        tv.setText(name + " " + mActivity.getResources().getString(R.string.fb_played));

        ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());
        imageLoader.DisplayImage(avatarUrl, avatar);
        
        LinearLayout lay = (LinearLayout)vi.findViewById(R.id.gameIconLinearLayout);
        // Clearing first keeps icons from the row's earlier friend out.
        lay.removeAllViews();
        
        // Add the game icons
        ArrayList<String> playedGame = Launcher.getFriendPlayedGameList(friendId);
        // Stops after three icons or at the list's end; a null list gives none.
        for (int i=0; (playedGame!=null) && i<playedGame.size() && i<3; i++)
        {
        	ImageView imgView = new ImageView(mActivity);
        	lay.addView(imgView);
        	// Copied to a final local so each icon's listener opens its own game.
        	final String game_id = playedGame.get(i);
        	String gameIconUrl = "http://ad.catalog.example/AndroidGameMP/ad/getGameIcon.php?game_id=" + playedGame.get(i);
        	ImageLoader il = new ImageLoader(mActivity);
        	il.DisplayImage(gameIconUrl, imgView);
        	
        	// Download the game
        	imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NowisStat.getInstance().sendStat(NowisStat.action_download_friend_list);
					
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            // referrer=more_friend is sent with the captured game id for this icon.
		            String url = "http://ad.catalog.example/AndroidGameMP/ad/getGameDownloadUrl.php?game_id="+game_id+"&referrer=more_friend";
		            intent.setData(Uri.parse(url));
		            mActivity.startActivity(intent);
				}
			});
        }

        // The empty listener makes a tap on the row itself do nothing.
        fi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	
            }
		});
        
        return vi;
    }
}
