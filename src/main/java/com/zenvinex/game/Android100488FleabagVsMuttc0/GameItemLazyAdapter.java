/*
 * Fills a list with one row per game from a JSON array, loading each row's icon from a URL built
 * from the game's id and short name. getView reads the game's fields, fills a recycled or newly
 * inflated gameitem row, and makes the row open the game's download link after sending click
 * statistics. getCount follows the array's length. A row whose object lacks a required field is
 * shown as a blank inflated layout.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nowistech.game.NowisAdController.NowisStat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItemLazyAdapter extends BaseAdapter {

    JSONArray mGameJA = null;
    Activity mActivity;

    private LayoutInflater inflater = null;

    public GameItemLazyAdapter(Activity a, JSONArray ja) {
        mGameJA = ja;
        mActivity = a;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        // A null array counts as zero rows instead of throwing.
        return mGameJA == null ? 0 : mGameJA.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    static String iconUrl(String game_id, String gameNameShort) {
        // For game_id "12" and short name "abc" the path segment is "12_abc", giving
        // .../games/12_abc/graphics_src/icon.png on the fixed host.
        return "http://www.vendor-one.example/AndroidGameMP/games/" +
        		game_id + "_" + gameNameShort + "/graphics_src/icon.png";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            JSONObject gameJO = mGameJA.getJSONObject(position);
            
            final String game_id = gameJO.getString("game_id");  
            final String gameNameShort = gameJO.getString("game_name_short");  
            final String title = gameJO.getString("title"); 
            // The download value is read only to require it, as are packageName and desc below:
            // getString throws JSONException for a missing key, which sends the row to the
            // blank-layout fallback at the end.
            gameJO.getString("download");  
            final String rating = gameJO.getString("stars");                                     
            gameJO.getString("packageName");
            gameJO.getString("desc"); 
            final String author = gameJO.getString("author"); 
            String iconStr = iconUrl(game_id, gameNameShort);
            final String downloadUrl = gameJO.getString("downloadUrl"); 
 
            // A recycled row is reused as is; its text, rating, icon and click listener are all
            // overwritten below, so nothing from the previously shown game stays on it.
            if (convertView == null) {
                /****** Inflate gameitem.xml file for each row ( Defined below ) *******/
                vi = inflater.inflate(R.layout.gameitem, null);
            }

            final ImageView recIcon            = (ImageView) vi.findViewById(R.id.icon_gameitem);
            final TextView  recTitle           = (TextView)  vi.findViewById(R.id.title_gameitem);
            final TextView  recAuthor          = (TextView)  vi.findViewById(R.id.author_gameitem);
            final RatingBar recBar             = (RatingBar) vi.findViewById(R.id.rating_rec); 
            final RelativeLayout recLayout = (RelativeLayout) vi.findViewById(R.id.view_gameitem);
            
            recAuthor.setText(author); 
            recTitle.setText(title); 
            // The stars field must hold an integer string, so "4" sets four stars;
            // Integer.parseInt throws on a value such as "3.5".
            recBar.setRating(Integer.parseInt(rating)); 
                      
            ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());

            /************  download image from url and set to icon  *************/
            imageLoader.DisplayImage(iconStr, recIcon);

            recLayout.setOnClickListener(new View.OnClickListener() {                           
                public void onClick(View view) {                            
                    // Statistics are sent before the browser opens, using the game_id captured
                    // when this row was last bound.
                    NowisStat.getInstance().sendStat(NowisStat.action_download_more_games, game_id);
                    NowisStat.getInstance().adRecordClicked(game_id);  
                    
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( downloadUrl ) );
                    mActivity.startActivity( browse );

                }
            }); 
 
        } catch (JSONException je) {
            je.printStackTrace();
            // A game that lacks a field gets an empty row of its own, not none or another's.
            vi = inflater.inflate(R.layout.gameitem, null);
        }
        return vi;
    }
}
