/*
 * Shows which friends have played one game: avatar images for the first three matching friends,
 * plus a line of text ending in the game title that opens the full friend list when tapped.
 * Callers must call setGameInfo and setParent before getFbGameFriend, which returns early if
 * either is missing or if Launcher.mFbFriendGameList is null. The avatar row and the text view are
 * looked up in the parent view, not in this view's own inflated layout. Each call rebuilds
 * friendUidList, and the click handler passes that list to FBFriendList.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nowistech.game.NowisAdController.NowisStat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
public class FBFriendGameView extends RelativeLayout 
//-------------------------------------------------------------------------
{
	Context mContext;
	Handler mHandler;
	String mGameId;
	String mTitle;
	/**
	 * Row view holding the playedAvatarList and playedText views that getFbGameFriend fills.
	 */
	View mParentView;
	/**
	 * Every friend id matched for mGameId on the last getFbGameFriend call, not just the three
	 * shown.
	 */
	ArrayList<String> friendUidList;
	
	public FBFriendGameView(Context context, AttributeSet attrs) 
	//---------------------------------------------------------------------
    {
		super(context, attrs);
		mContext = context;
		mHandler = new Handler();
		
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.fbfriendgame, this);
    }
	
	public void setGameInfo(String gameId, String title)
	//---------------------------------------------------------------------
	{
		mGameId = gameId;
		mTitle = title;
	}
	
	public void setParent(View parent)
	//---------------------------------------------------------------------
	{
		mParentView = parent;
	}
	
	/**
	 * Matches counted on the last getFbGameFriend call; reset to zero at its start.
	 */
	int friendCount = 0;
	private ArrayList<String> getFriendUidList()
	//---------------------------------------------------------------------
	{
		return friendUidList;
	}
	
	public void getFbGameFriend()
	//---------------------------------------------------------------------
	{
		if (mGameId==null || mParentView==null || Launcher.mFbFriendGameList==null)
			return ;
		
		LinearLayout lay = (LinearLayout)mParentView.findViewById(R.id.playedAvatarList);
		// Clearing first keeps a reused row from showing avatars added for another game.
		lay.removeAllViews();
		
		friendCount = 0;
		
		friendUidList = new ArrayList<String>();
		for (int i=0; i<Launcher.mFbFriendGameList.length(); i++)
		{
			try {
				JSONObject gameFriendJO = Launcher.mFbFriendGameList.getJSONObject(i);
				// Game ids compare ignoring case. An entry missing "game" or "id" throws, is
				// logged and skipped, and the loop goes on to the next.
				if (mGameId.compareToIgnoreCase(gameFriendJO.getString("game"))==0)
				{
					friendCount++;
					friendUidList.add(gameFriendJO.getString("id"));
					// Only the first three matches get avatars; e.g. five matches show three
					// images while all five ids are kept.
					if (friendCount <= 3)
					{
						// Add the friend's avatar
						String avatarUrl = "https://graph.facebook.com/" + gameFriendJO.getString("id") + "/picture";
						
						ImageView imgView = new ImageView(mContext);
						lay.addView(imgView);
								
						// A new loader for each avatar fills the image view just added to the row.
						ImageLoader il = new ImageLoader(mContext);
						il.DisplayImage(avatarUrl, imgView, 30, 0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String playedText = "";
		
		// With five friends this builds the "and" text, then 2, then the other-friends text; one
		// to three friends get only the played text. The title is appended below in both cases.
		if (friendCount > 3)
		{
			int otherFriendsNum = friendCount - 3;
			playedText += getResources().getString(R.string.fb_and) + 
					  " " + otherFriendsNum + " " + 
					  getResources().getString(R.string.fb_other_friends_played);
		}
		else if (friendCount > 0)
		{
			playedText += getResources().getString(R.string.fb_played);
		}
        
        if (friendCount > 0)
        {
        	// The title follows the prefix text directly, with no space added here.
        	playedText += mTitle;
        	TextView playedTextView = (TextView)mParentView.findViewById(R.id.playedText);
        	playedTextView.setText(playedText);
        	playedTextView.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				NowisStat.getInstance().sendStat(NowisStat.action_view_friend_list);
    				
    				Intent intent = new Intent();
    				// getFriendUidList is read at click time, so the ids from the most recent
    				// getFbGameFriend call are sent.
    				intent.putExtra("friendUidList", getFriendUidList());
    				intent.putExtra("title", getResources().getString(R.string.fb_friends_who_played) + " " + mTitle + " " + getResources().getString(R.string.fb_friends_who_played_last));
    				intent.setClass(mContext, FBFriendList.class);
    				((Activity)mContext).startActivityForResult(intent, 0);
    			}
    		});
        }
        else
        {
        	// no one played this game
        	TextView playedTextView = (TextView)mParentView.findViewById(R.id.playedText);
        	// Clearing the text keeps a count from an earlier game off a reused row.
        	playedTextView.setText("");
        }
	}
}
