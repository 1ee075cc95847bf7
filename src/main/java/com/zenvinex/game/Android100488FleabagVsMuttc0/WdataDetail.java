/*
 * Shows one entry's title and HTML body on a full-screen portrait screen. The first entry comes
 * from the intent extras "title", "paragraph" and "pos", and the buttons then step forward or back
 * through the shared array WdataList.mWdataJA by index. displayData redraws only from mTitle and
 * mParagraph, so the stepping methods set those fields and mPos before calling it. The back key
 * may first raise a rate-us or recommend dialog, driven by the launch count and recommendation
 * fields in Launcher and by a "rated" flag kept in the "LaunchedFile" preferences.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nowistech.game.NowisAdController.NowisAdView2;
import com.nowistech.game.NowisAdController.NowisStat;

import org.json.JSONException;
import org.json.JSONObject;

public class WdataDetail extends Activity {
	/**
	 * IDs passed to showDialog and switched on in onCreateDialog; DIALOG_HELP has a builder there,
	 * but nothing in this class shows it.
	 */
	private static final int DIALOG_HELP = 1;
	private static final int DIALOG_RECOMMEND = 2;
	private static final int DIALOG_RATEUS = 3;
	
	String mTitle;
	String mParagraph;
	/**
	 * Index of the shown entry in WdataList.mWdataJA; it stays 0 when the intent carries no
	 * extras.
	 */
	int mPos;
	
	ImageView mBtnForward;
	ImageView mBtnRewind;
	Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// requestWindowFeature has to run before setContentView, which is why the window setup
		// comes before the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wdatadetail);
		// Created on the main thread so that delayMoveAd's worker thread can post its view change
		// back to it.
		mHandler = new Handler();
		
		// get wdata title and paragraph
		Bundle bundle = this.getIntent().getExtras();
		if (bundle !=null) mTitle =bundle.getString("title");
		if (bundle !=null) mParagraph =bundle.getString("paragraph");
		if (bundle !=null) mPos =bundle.getInt("pos");
		
		// Must follow setContentView, because displayData looks up the title and web views in that
		// layout.
		displayData();
		
        // Set Forward action for the button.
		mBtnForward = (ImageView) findViewById(R.id.forward);
		mBtnForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayNext();
			}
		});
		
        // Set Rewind action for the button.
		mBtnRewind = (ImageView) findViewById(R.id.rewind);
		mBtnRewind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayPrev();
			}
		});
		
		// Ad
		delayMoveAd();
	}
	
	// Resize the top ad view after a 10 second delay.
	protected void delayMoveAd() {
		// The sleep runs on a worker thread so the screen stays responsive, but views may only
		// change on the main thread, hence the handler post.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mHandler.post(new Runnable() {
					public void run() {
						NowisAdView2 nowisAdView = (NowisAdView2)findViewById(R.id.wdatadetail_top);
						float density = getResources().getDisplayMetrics().density;
						RelativeLayout.LayoutParams layoutParams = 
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(50.0f*density));
						layoutParams.setMargins(0, 0, 0, 0);
						nowisAdView.setLayoutParams(layoutParams);
					}
				});
			}
		}.start();
	}
	
	// Update the displayed data.
	protected void displayData() {
		TextView titleTv = (TextView)findViewById(R.id.wdata_title);
		titleTv.setText(mTitle);
		
	    // WebView View
		WebView webView = (WebView) findViewById(R.id.wdata_webview);
		// Enable plugins and JavaScript; local file access stays off.
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(false);
		settings.setPluginsEnabled(true);
		settings.setJavaScriptEnabled(true);
		webView.loadData(mParagraph, "text/html", null);
	}
	
	// Show next data.
	protected void displayNext() {
		// Covers a list that is not loaded or is empty; without this check, get(mPos) would throw.
		if (WdataList.mWdataJA==null || WdataList.mWdataJA.length()==0) return;
		// Stops at the last index: with 5 entries, mPos 4 stays 4 and nothing is redrawn.
		if (mPos >= WdataList.mWdataJA.length()-1) return;
		
		// The index moves before the lookup, so a missing "t" or "p" key is only logged, leaving
		// mPos at the new index with the previous text still shown.
		mPos++;
		try {
			JSONObject jo = (JSONObject) WdataList.mWdataJA.get(mPos);
			mTitle = jo.getString("t");
			mParagraph = jo.getString("p");
			
			displayData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Show previous data.
	protected void displayPrev() {
		if (WdataList.mWdataJA==null || WdataList.mWdataJA.length()==0) return;
		// Mirrors displayNext: at index 0 the rewind button does nothing.
		if (mPos <= 0) return;
		
		mPos--;
		try {
			JSONObject jo = (JSONObject) WdataList.mWdataJA.get(mPos);
			mTitle = jo.getString("t");
			mParagraph = jo.getString("p");
			
			displayData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	// Only the back key is intercepted; returning true consumes it so the screen stays open
    	// under the dialog, while every other path falls through to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// Display rate us dialog if not rated yet, otherwise show recommend box.
    		if (Launcher.mLaunchCount%3==1 && !getRated() &&
    				NowisStat.getInstance().getMChannelId().compareToIgnoreCase("tstore")!=0)
    		{
    			showDialog(DIALOG_RATEUS);
    			return true;
    		}
    		else if (Launcher.recTitle!=null) {
        		showDialog(DIALOG_RECOMMEND);
        		return true;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    } 
    
	// Cached "Rated already"
	private boolean getRated() {
		// Same file and key that setRated writes; the flag reads false until the rate dialog's OK
		// button stores true.
		String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getBoolean("rated", false);
	}
      
    // Store "Rated already"
	private void setRated(boolean rated) {
		String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("rated", rated);
		editor.commit();
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and then reused by showDialog, so the recommend
        // text from Launcher is captured the first time it is shown.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
        case DIALOG_HELP:
            builder = new AlertDialog
                .Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.menu_help)
                .setMessage(R.string.help_text)
                .setPositiveButton(R.string.alert_ok,
                                   new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton)
                        {
                        	// Nothing
                        }
                    }
                                   );
            dialog = builder.create();
            break;
		case DIALOG_RECOMMEND:
			// Icon, title, description and link all come from static fields of Launcher, yet the
			// back-key check tests only recTitle for null.
			dialog = new AlertDialog
			.Builder(this)
			.setIcon(new BitmapDrawable(Launcher.recIconBitmap))
			.setTitle(this.getResources().getString(R.string.recommend) + ": " + Launcher.recTitle)
			.setMessage(Launcher.recDesc)
			.setPositiveButton(R.string.free_download,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
					    	// The click is reported to the stat and ad-record calls before the
					    	// download link opens through a view intent.
					    	NowisStat.getInstance().sendStat(NowisStat.action_download_exit, Launcher.recGameId);
							NowisStat.getInstance().adRecordClicked(Launcher.recGameId);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(Launcher.recDownloadUrl));
							startActivity(intent);
	            		}
					}
	                )
            .setNegativeButton(R.string.download_freebies18_exit,
			 		new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog,
								int whichButton)
						{
		            		// Closes this screen, completing the back press that the dialog
		            		// intercepted.
		            		finish();
	            		}
            		}
		            )
			.create();
			break;
		case DIALOG_RATEUS:
			dialog = new AlertDialog
			.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.rate_us_title)
			.setMessage(R.string.rate_us_desc)
			.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
		            		// Market.
		            		NowisStat.getInstance().sendStat(NowisStat.action_rateus);
							// Stored before the store page opens, so later back presses skip this
							// dialog even if the user leaves without rating.
							setRated(true);
		            		Intent intent = new Intent(Intent.ACTION_VIEW);
		            		String pakName = getPackageName();
		            	   	intent.setData(Uri.parse("market://details?id="+pakName));
		            		startActivity(intent);
	            		}
					})
			.setNegativeButton(R.string.menu_exit,
					new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog,
								int whichButton)
						{
		            		finish();
	            		}
                    }
		            )
			.create();
        }
        // Null for any id not handled above.
        return dialog;
    }
	
}
