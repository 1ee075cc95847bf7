/*
 * Feeds a list from a JSON array whose objects carry "t" (title) and "p" (body). Each row shows
 * the title, and a tap increments the launch count stored in the "LaunchedFile" preferences,
 * copies it to Launcher.mLaunchCount, and opens WdataDetail with the row's position, title and
 * body. The detail screen then indexes WdataList.mWdataJA with that position.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WdataItemLazyAdapter extends BaseAdapter  {
	Activity mActivity;
	JSONArray mWdataJA;
	private  LayoutInflater inflater;

	public WdataItemLazyAdapter(Activity a, JSONArray wdataJA) {		
		mWdataJA = wdataJA;
		mActivity = a;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null array yields an empty list instead of an exception.
		if (mWdataJA==null) return 0;
		else return mWdataJA.length();
	}

	public Object getItem(int position) {
		// Fixed values, since getView reads the array directly by position.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A recycled row is reused as is, so the title and click listener set below replace
		// whatever its previous position left.
		if(convertView==null)
			vi = inflater.inflate(R.layout.wdataitem, null);

		try	{
			JSONObject wdataJO = mWdataJA.getJSONObject(pos); 
			final String title = wdataJO.getString("t");
			final String paragraph = wdataJO.getString("p");

			TextView tv = (TextView)vi.findViewById(R.id.title_wdataitem);
			RelativeLayout recLay = (RelativeLayout)vi.findViewById(R.id.view_wdataitem);
			tv.setText(title);
			recLay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String PREFS_NAME = "LaunchedFile";
					SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					// The count starts at 0 when absent, so the first tap stores 1; the detail
					// screen's back-key check reads it through Launcher.mLaunchCount.
					int launchCount = settings.getInt("launchCount", 0);
					launchCount++;
					Launcher.mLaunchCount = launchCount;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("launchCount", launchCount);
					editor.commit();

					Intent i = new Intent();
					i.setClass(mActivity, WdataDetail.class);
					i.putExtra("pos", pos);
					i.putExtra("title", title);
					i.putExtra("paragraph", paragraph);
					mActivity.startActivityForResult(i, 0);
				}
			});

		} catch (JSONException je) {
			je.printStackTrace();
			// An item that lacks a field gets an empty row, not the recycled one's title and click.
			vi = inflater.inflate(R.layout.wdataitem, null);
		}
		return vi;
	}
}
