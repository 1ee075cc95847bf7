// Small working replacement of the ad library's settings and statistics (the library is not served by
// any registry). It reads the application's meta-data, version and first launch; the statistics that
// the ad network would receive are only logged.
package com.nowistech.game.NowisAdController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class NowisStat {
	public static final String action_start_game = "start_game";
	public static final String action_rateus = "rateus";
	public static final String action_download_exit = "download_exit";
	public static final String action_download_more_games = "download_more_games";
	public static final String action_view_more_games = "view_more_games";
	public static final String action_view_friend_favourite = "view_friend_favourite";
	public static final String action_download_friend_favourite = "download_friend_favourite";
	public static final String action_view_friend_list = "view_friend_list";
	public static final String action_download_friend_list = "download_friend_list";

	private static NowisStat sInstance;

	private Bundle mMetaData;
	private String mGameId;
	private String mChannelId;
	private String mShowAd;
	private String mVersion;
	private long mFirstLaunch;

	public static synchronized NowisStat getInstance() {
		if (sInstance == null)
			sInstance = new NowisStat();
		return sInstance;
	}

	public void init(Context context) {
		setMContext(context);
	}

	/** Reads the meta-data, the version name and the first launch time of the application. */
	public void setMContext(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			mMetaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			mVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Nowis", "no package info: " + e);
		}
		mGameId = getResourceBundle("NOWIS_GAME_ID");
		mChannelId = getResourceBundle("NOWIS_CHANNEL_ID");
		mShowAd = getResourceBundle("NOWIS_AD_PUBLISHER");

		SharedPreferences prefs = context.getSharedPreferences("NowisStat", Context.MODE_PRIVATE);
		mFirstLaunch = prefs.getLong("firstLaunch", 0);
		if (mFirstLaunch == 0) {
			mFirstLaunch = System.currentTimeMillis();
			prefs.edit().putLong("firstLaunch", mFirstLaunch).commit();
		}
	}

	public String getResourceBundle(String key) {
		return mMetaData == null ? null : mMetaData.getString(key);
	}

	public String getMGameId() {
		return mGameId;
	}

	public String getMChannelId() {
		return mChannelId;
	}

	public String getMShowAd() {
		return mShowAd;
	}

	public String getMVersion() {
		return mVersion;
	}

	/** Seconds since the first launch. */
	public long getMTimeSinceFirstLaunch() {
		return (System.currentTimeMillis() - mFirstLaunch) / 1000;
	}

	public void sendStat(String action) {
		sendStat(action, mGameId);
	}

	public void sendStat(String action, String gameId) {
		Log.d("Nowis", "stat " + action + " game " + gameId);
	}

	public void adRecordClicked(String gameId) {
		Log.d("Nowis", "ad clicked, game " + gameId);
	}
}
