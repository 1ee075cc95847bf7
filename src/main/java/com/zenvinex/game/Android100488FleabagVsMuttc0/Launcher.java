/*
 * Start-screen activity. On creation it lays out a full-screen portrait view, starts stat tracking
 * and fills the game box. It also fetches the first "more games" entry into public static fields
 * that other screens read. The login button toggles a Facebook session: sign-in runs on a worker
 * thread that loads the user and friends, posts their ids to learn which friend played which game,
 * and only then updates the screen through mHandler. Sign-out and failure share clearFbSession,
 * and Back is consumed to show a download dialog.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.Utility;
import com.nowistech.game.NowisAdController.NowisHttpClient;
import com.nowistech.game.NowisAdController.NowisResponseHandler;
import com.nowistech.game.NowisAdController.NowisStat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
public class Launcher extends Activity
//-------------------------------------------------------------------------
{
	private static final int DIALOG_DOWNLOAD = 1;

	public static int mLaunchCount = 0;

	// The recommended game, the first of the "more games" answer
	public static String recTitle;
	public static String recDesc;
	public static String recGameId;
	public static String recDownloadUrl;
	public static Bitmap recIconBitmap;

	// The signed-in user's friends ({"id", "name"}) and which friend played which game ({"id", "game"})
	public static JSONArray mFbFriendList;
	public static JSONArray mFbFriendGameList;

	LaunchGameBoxView mLaunchGameBoxView;
	TextView mLoginText;
	Button mLoginButton;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the login threads update
	 * views there.
	 */
	Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	//---------------------------------------------------------------------
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, and the views looked up below
		// exist only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launcher);
		// Initialised before loadRecommendGame, which reads the game id from it.
		NowisStat.getInstance().init(this);
		mHandler = new Handler();

		mLaunchGameBoxView = (LaunchGameBoxView) findViewById(R.id.launchgameboxview);
		mLaunchGameBoxView.init(getString(R.string.game_id), getString(R.string.game_name_short));

		// The Facebook object is static and kept across launches, so an existing session carries
		// over to a new Launcher.
		if (Utility.mFacebook == null)
			Utility.mFacebook = new Facebook();
		mLoginText = (TextView) findViewById(R.id.txt);
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utility.mFacebook.isSessionValid())
					fbLogout();
				else
					fbLogin();
			}
		});

		loadRecommendGame();
	}

	private void loadRecommendGame()
	//---------------------------------------------------------------------
	{
		GameList.requestGameList(NowisStat.getInstance().getMGameId(), 0, new NowisResponseHandler() {
			public void handle(String response) {
				try {
					// An empty or non-array answer throws here and leaves every rec field
					// unchanged. recTitle is written last, so it is set only when all the other
					// keys were present, and the tests wait on it as the sign that the rest are
					// filled. A failed icon download gives a null recIconBitmap, but the text
					// fields still load.
					JSONObject game = new JSONArray(response).getJSONObject(0);
					recGameId = game.getString("game_id");
					// A blocking download at full size with no rotation, made before the text
					// fields are read.
					recIconBitmap = ImageLoader.getBitmap(GameItemLazyAdapter.iconUrl(recGameId, game.getString("game_name_short")), 0, 0);
					recDesc = game.getString("desc");
					recDownloadUrl = game.getString("downloadUrl");
					recTitle = game.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the game ids that friendId played, in list order with repeats kept. The result is
	 * empty when signed out, because the list is then null. With entries f1:7, f2:7 and f1:8,
	 * friend f1 gives [7, 8]. friendId must not be null.
	 */
	public static ArrayList<String> getFriendPlayedGameList(String friendId)
	//---------------------------------------------------------------------
	{
		ArrayList<String> games = new ArrayList<String>();
		for (int i = 0; mFbFriendGameList != null && i < mFbFriendGameList.length(); i++) {
			JSONObject jo = mFbFriendGameList.optJSONObject(i);
			if (jo != null && friendId.equals(jo.optString("id")))
				games.add(jo.optString("game"));
		}
		return games;
	}

	/** Signs in, then loads the friends and the games that they played. */
	private void fbLogin()
	//---------------------------------------------------------------------
	{
		// authorize runs first on the calling thread; the graph requests follow on a worker
		// thread.
		Utility.mFacebook.authorize(this);
		new Thread() {
			public void run() {
				try {
					JSONObject me = new JSONObject(Utility.mFacebook.request("me"));
					final String name = me.getString("name");
					JSONArray friends = new JSONObject(Utility.mFacebook.request("me/friends")).getJSONArray("data");
					// The user id and the friend list are set only after both graph answers have
					// parsed.
					Utility.userUID = me.getString("id");
					mFbFriendList = friends;

					StringBuilder ids = new StringBuilder();
					// Joins the friend ids with commas, so f1 and f2 give f1,f2 in the friendUids
					// parameter.
					for (int i = 0; i < friends.length(); i++)
						ids.append(i > 0 ? "," : "").append(friends.getJSONObject(i).getString("id"));

					NowisHttpClient httpClient = new NowisHttpClient();
					httpClient.setResponseHandler(new NowisResponseHandler() {
						public void handle(String response) {
							try {
								mFbFriendGameList = new JSONArray(response);
							} catch (JSONException e) {
								fbLoginFailed();
								return;
							}
							// Screen changes wait until the friend-game list has parsed, so the
							// welcome text signals that the whole sign-in finished.
							mHandler.post(new Runnable() {
								public void run() {
									mLoginText.setText(getString(R.string.fb_welcome) + " " + name);
									showLoginButton(false);
									mLaunchGameBoxView.fbLoginSuccess();
								}
							});
						}
					});
					httpClient.sendHttpRequest("http://ad.catalog.example/AndroidGameMP/ad/getFbFriendGameList.php",
							"fbUid=" + Utility.userUID + "&friendUids=" + ids);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing friends answer, undoes the session.
					fbLoginFailed();
				}
			}
		}.start();
	}

	private void fbLoginFailed()
	//---------------------------------------------------------------------
	{
		// Runs on the calling thread, which may be a worker; only the text update is posted to the
		// main thread.
		clearFbSession();
		mHandler.post(new Runnable() {
			public void run() {
				mLoginText.setText(R.string.fb_login_failed);
			}
		});
	}

	private void fbLogout()
	//---------------------------------------------------------------------
	{
		clearFbSession();
		mLoginText.setText(R.string.fb_you_have_logged_out);
		showLoginButton(true);
		mLaunchGameBoxView.fbLogoutSuccess();
	}

	private void clearFbSession()
	//---------------------------------------------------------------------
	{
		Utility.mFacebook.logout(this);
		Utility.userUID = null;
		mFbFriendList = null;
		mFbFriendGameList = null;
	}

	private void showLoginButton(boolean login)
	//---------------------------------------------------------------------
	{
		mLoginButton.setText(login ? R.string.fb_login : R.string.fb_logout);
		mLoginButton.setBackgroundResource(login ? R.drawable.login : R.drawable.logout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	//---------------------------------------------------------------------
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the activity does not finish here; leaving is done
			// through the dialog's exit button.
			showDialog(DIALOG_DOWNLOAD);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	//---------------------------------------------------------------------
	{
		// Managed dialogs: Android calls this once per id and reuses the result on later
		// showDialog calls.
		if (id != DIALOG_DOWNLOAD)
			return null;
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon_freebies18)
			.setTitle(R.string.download_freebies18_title)
			.setMessage(R.string.download_freebies18_text)
			.setPositiveButton(R.string.download_freebies18_enter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new Thread(new DownloadApk(Launcher.this)).start();
					Toast.makeText(Launcher.this, R.string.download_toast, Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton(R.string.download_freebies18_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.create();
	}
}
