/*
 * Runs a game page from the app's assets inside a landscape, fullscreen WebView, with two banner
 * views placed at the top and bottom of a RelativeLayout. onCreate sets up the WebView and starts
 * a thread that loads the page after two seconds. It also sends a layout-code request built from
 * manifest meta-data and device identifiers. The reply handler parses the code into mLayoutCode
 * and posts to getLayoutCodeHandler, which gives the WebView a top margin. The static isRunning
 * flag follows the create, resume and pause callbacks, and Back can open a rate or recommendation
 * dialog built in onCreateDialog instead of closing the screen.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nowistech.game.NowisAdController.NowisAdView2;
import com.nowistech.game.NowisAdController.NowisHttpClient;
import com.nowistech.game.NowisAdController.NowisResponseHandler;
import com.nowistech.game.NowisAdController.NowisStat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Main extends Activity {
	
	/**
	 * Set true in onCreate and onResume and false in onPause; being static, it is shared by every
	 * instance of this activity and can be read without one.
	 */
	public static boolean isRunning = false;
	/**
	 * Options-menu item ids; onOptionsItemSelected switches on them, so the two must stay
	 * distinct.
	 */
	private static final int EXIT_MENU_ID = Menu.FIRST;
	private static final int HELP_MENU_ID = Menu.FIRST + 1;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds a different dialog for each and returns null
	 * for any other id.
	 */
	private static final int DIALOG_HELP = 1;
	private static final int DIALOG_RECOMMEND = 2;
	private static final int DIALOG_RATEUS = 3;
	
    WebView mWebView;
    private LinearLayout mLoadingLayout;
    private Button mBtnReload;
    
    RelativeLayout base;
    
    String mRecTitle;
    String mRecDesc;
    String mRecUrl;
    Bitmap mRecIcon;
    
    NowisAdView2 nowisAdView;
    NowisAdView2 nowisAdViewBottom;
    Handler handler;
    
    /**
     * Written by the layout-code reply handler before it posts to getLayoutCodeHandler, which
     * reads it; if no valid reply arrives the handler is never triggered and the WebView keeps its
     * layout.
     */
    protected int mLayoutCode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isRunning =true;
        // requestWindowFeature must run before setContentView or the framework throws; with the
        // fullscreen flag the page gets the whole screen without a title bar.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
        setContentView(R.layout.main);
        
        // The stats singleton is set up here, ahead of the sendStat call and channel id lookup
        // below that use it.
        NowisStat.getInstance().init(this);
        
        // The hardware-acceleration flag exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);    	
	}
        
    	base = (RelativeLayout)this.findViewById(R.id.base);
        mWebView = (WebView) this.findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int progress) {
        		//Hide the loading indicator once the page is loaded
        		if (progress >= 100)
        		{
        			// The indicator is looked up on each completion, so a reload that reaches 100
        			// again hides it again and shows the WebView.
        			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        			mLoadingLayout.setVisibility(View.GONE);
        			view.setVisibility(View.VISIBLE);
        		}
        	}
        	   
        	// On API 14 and up, a FrameLayout handed over by the page for fullscreen display is
        	// added to base, filling it, and kept with its callback so onHideCustomView can undo
        	// it; the top banner is then raised above it. Other view types are not added.
        	public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
        		super.onShowCustomView(view, callback);
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        		Log.d("Nowis", "onShowCustomView");
	        		if(view instanceof FrameLayout)
	        		{
	        			base.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
	        			mCustomView = view;
	        			mCustomViewCallback = callback;
	        			base.setVisibility(View.VISIBLE);
	        			if (nowisAdView != null) {
	        				base.bringChildToFront(nowisAdView);
	        			}
	        		}
        		}
        	}

        	// Non-null only while a custom view is showing; null means onHideCustomView has
        	// nothing to remove.
        	View mCustomView;
        	CustomViewCallback mCustomViewCallback;

        	// Leaving fullscreen removes that view from base and tells the web view it is gone.
        	public void onHideCustomView() {
        		if (mCustomView != null) {
        			base.removeView(mCustomView);
        			mCustomView = null;
        			mCustomViewCallback.onCustomViewHidden();
        		}
        	}
        	
        });
        
    	mWebView.setWebViewClient(new WebViewClient() {
    		
    		// Every link is loaded inside this same WebView and true is returned, so navigation
    		// never leaves the activity.
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			view.loadUrl(url);
    			return true;
    		}
    		
            // Load errors produce no message or state change here.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    	        	    	
    	//Send Stat
        NowisStat.getInstance().sendStat(NowisStat.action_start_game);
        
        //Setup mContext
        if (NowisStat.getInstance().getMChannelId() == null) {
        	// The activity becomes the singleton's context only while no channel id has been
        	// recorded.
        	NowisStat.getInstance().setMContext(this);
        }
        
        //Load the game page after a short delay
        new Thread() {  
            public void run() {
            	try {   
            		// If the sleep is interrupted, the trace is printed and the page still loads
            		// straight away.
            		Thread.sleep(2000);                             // Wait webView.
            	} catch (InterruptedException e) {  
            		e.printStackTrace();  
                }

            	// WebView calls belong on the UI thread.
            	runOnUiThread(new Runnable() {
            		public void run() {
            			mWebView.loadUrl("file:///android_asset/game.html");
            		}
            	});
            	
            }  
        }.start(); 
           
        //Reload button
        mBtnReload = (Button) this.findViewById(R.id.btnReload);
        mBtnReload.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Reloads whatever page is current, which after link navigation may not be the
				// game page.
				mWebView.reload();
			}
		});     
        
        // Top banner
        nowisAdView = new NowisAdView2(this,null, "main_top");
        // Density converts dp to pixels: at 2.0 the 320x50 banner becomes 640x100 pixels, at 1.5
        // it becomes 480x75.
        float d = this.getResources().getDisplayMetrics().density;        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (320 * d), (int) (50 * d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	nowisAdView.setLayoutParams(layoutParams);
    	// Added to base after its other children, so the banner draws above them.
    	base.addView(nowisAdView);
    	
    	// Bottom banner
        nowisAdViewBottom = new NowisAdView2(this,null, "main_bottom");
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (320 * d), (int) (50 * d));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nowisAdViewBottom.setLayoutParams(layoutParams2);
    	base.addView(nowisAdViewBottom);
    	
    	// get layout code 
    	getLayoutCode(this.getBundleAdPublisher(), this.getBundleChannelId(), new NowisResponseHandler() {
    		
    		public void handle(String resp) {
		        // Trailing whitespace is stripped so a final newline cannot spoil the number.
		        // Example: the reply layoutCode=1&x=y splits into layoutCode=1 and x=y, the text
		        // after the first '=' is 1, and mLayoutCode becomes 1.
		        resp = resp.replaceAll("\\s+$", "");
		        Log.d("Nowis", resp);
		        
		        // Replies that do not start with layoutCode are only logged, and the WebView keeps
		        // its layout.
		        if (resp.startsWith("layoutCode")) {
		        	String[] parameters = resp.split("&");
		        	
		        	// With no '=' in the first part, indexOf gives -1, the substring starts at 0,
		        	// the whole word fails to parse, and the handler logs and returns without
		        	// posting.
		        	String layoutCode_str = parameters[0].substring(parameters[0].indexOf('=')+1);
		        	try {
		        		mLayoutCode = Integer.parseInt(layoutCode_str);
		        	}
		        	catch (NumberFormatException e){
		        		Log.d("Nowis", e.getMessage());
		        		return;
		        	}
		        	
		        	// The view change goes through getLayoutCodeHandler, which is created with the
		        	// activity and so bound to the main thread's looper; the WebView is therefore
		        	// touched there whatever thread calls handle.
		        	getLayoutCodeHandler.sendEmptyMessage(0);
		        }
    		}
    	});
    }
    
    final Handler getLayoutCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			float d = Main.this.getResources().getDisplayMetrics().density;        
			
			// Margins keep the WebView clear of the 50dp top banner. Code 1 gives 30dp on API 11
			// and up (60 pixels at density 2) and none below; any other code gives the full 50dp
			// (100 pixels at density 2). WRAP_CONTENT replaces the WebView's earlier size either
			// way.
			if (mLayoutCode == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        	layoutParams.setMargins(0, (int)(30*d), 0, 0);
		        }
		        else {
		        	layoutParams.setMargins(0, 0	, 0, 0);	  
		        }
			} else {
				layoutParams.setMargins(0, (int)(50*d), 0, 0);	  
			}
			
			mWebView.setLayoutParams(layoutParams);
		}
    };

    /**
     * Builds the query from the game, ad and channel ids, the singleton's version, the SIM country
     * and the device id, then hands it to the HTTP client with a backup address and the tag
     * layoutCode; the reply goes to the given handler. A null value is appended as the text null.
     */
    private void getLayoutCode(String ad_id, String channel_id, NowisResponseHandler handler) {
    	String game_id = this.getBundleGameId();

		NowisHttpClient httpClient = new NowisHttpClient();
		httpClient.setResponseHandler(handler);
		
		String region_id   = "";
        String device      = "";
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Both values come from TelephonyManager; getDeviceId needs the phone-state permission.
        region_id = tm.getSimCountryIso();
        device = tm.getDeviceId();

		
		String urlFile = "/getLayoutCode.php?game_id=" + game_id + "&ad_id=" + ad_id + "&channel_id=" + channel_id + "&version=" + NowisStat.getInstance().getMVersion() + "&region_id="+ region_id +  "&device=" + device;
		String url = "http://ad.adserver.example/AndroidGameMP/ad" + urlFile;
		String backupUrl = "http://www.backup-ads.example/AndroidGameMP/ad" + urlFile;

		httpClient.sendHttpRequest(url, "", backupUrl, "layoutCode");
				
    }
    
    /**
     * Reads one string from this application's manifest meta-data; on NameNotFoundException the
     * empty string is returned. The two methods below follow the same steps with a different key.
     */
    private String getBundleAdPublisher() {
    	PackageManager pm = getPackageManager();
    	String ad_id = "";
    	ApplicationInfo ai;
    	try {
    		ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle aBundle = ai.metaData;
    		ad_id = aBundle.getString("NOWIS_AD_PUBLISHER");
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return ad_id;
    }
    
    /**
     * Supplies the channel id for the layout-code request.
     */
    private String getBundleChannelId() {
    	PackageManager pm = getPackageManager();
    	String channel_id = "";
    	ApplicationInfo ai;
    	try {
    		ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle aBundle = ai.metaData;
    		channel_id = aBundle.getString("NOWIS_CHANNEL_ID");
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return channel_id;
    }
    
    /**
     * Supplies the game id that getLayoutCode puts first in its query.
     */
    private String getBundleGameId() {
    	PackageManager pm = getPackageManager();
    	String game_id = "";
    	ApplicationInfo ai;
    	try {
    		ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle aBundle = ai.metaData;
    		game_id = aBundle.getString("NOWIS_GAME_ID");
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return game_id;
    }
       
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	isRunning = false;
    	// The WebView is paused by reflection through callHiddenWebViewMethod, so a failure only
    	// prints a trace and the lifecycle continues.
    	callHiddenWebViewMethod("onPause");
    }
    
    @Override
	public void onResume() {
        super.onResume();
        
        isRunning = true;
        callHiddenWebViewMethod("onResume");	
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// Help is listed first; both items share the alphabetic shortcut z and differ only in
    	// their numeric shortcut.
    	menu.add(0, HELP_MENU_ID, 0, R.string.menu_help).setShortcut('1', 'z');
		menu.add(0, EXIT_MENU_ID, 0, R.string.menu_exit).setShortcut('2', 'z');
		
		return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown items return whatever the superclass returns.
		boolean flag = true;
		
		switch (item.getItemId()) {
		case EXIT_MENU_ID:		// Exit menu
			this.finish();
			break;
		case HELP_MENU_ID:
			showDialog(DIALOG_HELP);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		
		return flag;
    }
	
	/**
	 * The flag lives in the private LaunchedFile preferences and defaults to false, so the rate
	 * dialog stays eligible until the user presses OK in it.
	 */
	private boolean getRated() {
		String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		return settings.getBoolean("rated", false);
	}
	
	private void setRated(boolean rated) {
		String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("rated", rated);
		// commit writes synchronously, so the flag is stored before the store page is opened.
		editor.commit();
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	
	    	// Back shows the rate dialog when the launch count is a multiple of 3 (0, 3, 6...),
	    	// the user has not rated, and the channel id differs from the fixed string, ignoring
	    	// case. Otherwise the recommendation dialog is shown, but only when a title is set.
	    	// A shown dialog consumes the key; else super handles it and the screen closes.
	    	if (( Launcher.mLaunchCount%3 == 0) 
	    			&& !getRated() 
	    			&& NowisStat.getInstance().getMChannelId().compareToIgnoreCase("tstore") != 0) 
	    	{
	    		this.showDialog(DIALOG_RATEUS);
	    		return true;
	    	}
	    	else if (Launcher.recTitle != null) {
	    		showDialog(DIALOG_RECOMMEND);
	    		return true;
	    	}
	    }
	    
	 return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are built once per id and reused by later showDialog calls, so the
		// recommendation title, text and icon are read from Launcher only the first time it is
		// shown.
		Dialog dialog = null;
		AlertDialog.Builder alertDialog;
		
		switch (id) {
		case DIALOG_HELP:
			alertDialog = new AlertDialog.Builder(Main.this);
		
			dialog = alertDialog.setIcon(R.drawable.icon)
			.setTitle(R.string.menu_help)
			.setMessage(R.string.help_text)
			.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
				    //user clicked ok
				}
			})
			.create();
		
			break;
			
		case DIALOG_RECOMMEND :
			alertDialog = new AlertDialog.Builder(Main.this);
			dialog = alertDialog.setIcon( new BitmapDrawable(Launcher.recIconBitmap))
			.setTitle( getResources().getString(R.string.recommend) + ": " + Launcher.recTitle)
			.setMessage( Launcher.recDesc)
			.setPositiveButton(R.string.free_download, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					// The download stat and the click record for the recommended game are sent
					// before its download address is opened with ACTION_VIEW.
					NowisStat.getInstance().sendStat(NowisStat.action_download_exit, Launcher.recGameId);
		        	//send click record if there is
		        	NowisStat.getInstance().adRecordClicked(Launcher.recGameId);
					
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(Launcher.recDownloadUrl));
			        startActivity(intent);			       			
				}
			})
			.setNegativeButton(R.string.download_freebies18_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					// Closes this activity, so choosing this button completes the exit that Back
					// was about to perform.
					Main.this.finish();
				}
			})				
			.create();
			
			break;
			
		case DIALOG_RATEUS : 			
			alertDialog = new AlertDialog.Builder(Main.this);
			dialog = alertDialog.setIcon( R.drawable.icon)
			.setTitle( R.string.rate_us_title )
			.setMessage( R.string.rate_us_desc)
			.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					//send stat
					NowisStat.getInstance().sendStat(NowisStat.action_rateus);
					// The flag is set before the store opens, so later Back presses skip this
					// dialog even if the user leaves the store without rating.
					Main.this.setRated(true);
														
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        String packName = Main.this.getPackageName();
			        // The store link is built from this app's own package name.
			        intent.setData(Uri.parse("market://details?id=" + packName));
			        startActivity(intent);
					
				}
			})
			.setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					Main.this.finish();
				}
			})				
			.create();			
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Looks up a public no-argument WebView method by name and invokes it on mWebView, doing
	 * nothing while mWebView is null; lookup or call errors are printed, not rethrown.
	 */
	private void callHiddenWebViewMethod(String name){
        if( mWebView != null ){

            try {
                Method method = WebView.class.getMethod(name);
                method.invoke( mWebView );
            } catch (NoSuchMethodException e) {
            	e.printStackTrace();
            } catch (IllegalAccessException e) {
            	e.printStackTrace();
            } catch (InvocationTargetException e) {
            	e.printStackTrace();
            }
        }
    }
	
}
