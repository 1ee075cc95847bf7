/*
 * Turns a JSON array of recommended games into list rows. Each row has a title, rating, download
 * count, description, icon, two screenshots, a download button and a more-games button. The image
 * URLs are built from each game's game_id and game_name_short fields on a fixed catalog path. When
 * the Facebook session is valid, the row's FBFriendGameView is given the game and the row so it
 * can show friends who played it. getItem and getItemId return fixed placeholders, so only
 * getCount and getView carry data.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.android.Utility;
import com.nowistech.game.NowisAdController.NowisStat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
public class FBGameItemLazyAdapter extends BaseAdapter
//-------------------------------------------------------------------------
{
	Activity mActivity;
    /**
     * Game objects as parsed by FBGameList; null counts as an empty list.
     */
    JSONArray mGameJA;
    private LayoutInflater inflater;

    public FBGameItemLazyAdapter(Activity act, JSONArray ja)
	//---------------------------------------------------------------------
    {
        mGameJA = ja;
        mActivity = act;
        
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
	//---------------------------------------------------------------------
    {
        return mGameJA == null ? 0 : mGameJA.length();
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

    public View getView(final int position, View convertView, ViewGroup parent)
	//---------------------------------------------------------------------
    {
        View vi = convertView;
        
        try
        {
            // Every field is read before any view is touched, so a missing field throws before the
            // row is changed.
            JSONObject json = mGameJA.getJSONObject(position);

            final String game_id     = json.getString("game_id");
            String  game_name_short  = json.getString("game_name_short");
            String  title            = json.getString("title");
            String  downloadCount    = json.getString("download");
            String  rating           = json.getString("stars");
            // packageName and author are read but not kept, so a game missing either still takes
            // the JSONException path.
            json.getString("packageName");
            String  desc             = json.getString("desc");
            json.getString("author");
            String  icon_url         = "http://www.catalog.example/AndroidGameMP/games/"+game_id+"_"+game_name_short+"/graphics_src/icon.png";

            final String downloadUrl = json.getString("downloadUrl");
            
            // A recycled row is reused. The title, rating, download count, description and images
            // below are set again, so those parts show the current game.
            if (convertView == null)
                vi = inflater.inflate(R.layout.fbrecommendgameitem, null);

            ImageView  recIcon = (ImageView)vi.findViewById(R.id.icon);
            TextView   recTitle = (TextView)vi.findViewById(R.id.game_name);
            RatingBar  recBar  = (RatingBar)vi.findViewById(R.id.rating);
            TextView   recDownload = (TextView)vi.findViewById(R.id.download);
            TextView   recDesc = (TextView)vi.findViewById(R.id.desclay);
            ImageView  screen1ImageView = (ImageView)vi.findViewById(R.id.screen1);
            ImageView  screen2ImageView = (ImageView)vi.findViewById(R.id.screen2);
            
            recTitle.setText(title);
            // stars must parse as an integer; e.g. "4" gives four stars.
            recBar.setRating(Integer.parseInt(rating));
            // e.g. a download value of "1200" shows 1200 followed by the localized download word.
            recDownload.setText(downloadCount+" "+mActivity.getResources().getString(R.string.download));
            recDesc.setText(desc);
            ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());
            imageLoader.DisplayImage(icon_url, recIcon, 60, 0);
            
            // One loader instance fills both screenshot views.
            ImageLoader screenImageLoader = new ImageLoader(mActivity.getApplicationContext());
            String screen1_url = "http://www.catalog.example/AndroidGameMP/games/"+game_id+"_"+game_name_short+"/graphics_src/screen1.png";
            screenImageLoader.DisplayImage(screen1_url, screen1ImageView, 100, 270);
            
            String screen2_url = "http://www.catalog.example/AndroidGameMP/games/"+game_id+"_"+game_name_short+"/graphics_src/screen2.png";
            screenImageLoader.DisplayImage(screen2_url, screen2ImageView, 100, 270);
            
            Button download = (Button) vi.findViewById(R.id.btn_download);
            // game_id and downloadUrl are final locals captured per row, so each button opens its
            // own game's link.
            download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedDownload(game_id, downloadUrl);
				}
			});
            
            Button more = (Button) vi.findViewById(R.id.btn_more);
            // Logs the view-more stat, then opens GameList for a result.
            more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NowisStat.getInstance().sendStat(NowisStat.action_view_more_games);
			        Intent intent = new Intent();
					intent.setClass(mActivity, GameList.class);
					mActivity.startActivityForResult(intent, 0);
				}
			});

            FBFriendGameView fbFriendGameView = (FBFriendGameView)vi.findViewById(R.id.recommendgamebox_fbfriendgameview);
            // Friend info is filled only while the Facebook session is valid.
            if (Utility.mFacebook.isSessionValid())
            {
            	fbFriendGameView.setGameInfo(game_id, title);
            	fbFriendGameView.setParent(vi);
            	fbFriendGameView.getFbGameFriend();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A game that lacks a field gets an empty row of its own, not none or another's.
            vi = inflater.inflate(R.layout.fbrecommendgameitem, null);
        }
        
        return vi;
    }
    
    /**
     * Logs the download stat and the ad click for the game, then hands downloadUrl to whichever
     * app handles ACTION_VIEW for it.
     */
    private void clickedDownload(String game_id, String downloadUrl)
	//---------------------------------------------------------------------
    {
    	NowisStat.getInstance().sendStat(NowisStat.action_download_friend_favourite, game_id);
    	NowisStat.getInstance().adRecordClicked(game_id);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        mActivity.startActivity(intent);
        return ;
    }
}
