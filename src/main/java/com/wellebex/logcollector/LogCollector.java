/*
 * Holds process-wide crash-reporting setup. init records the launch time in the gmu preferences
 * and installs the crash handler once. The static map carries values that override fields in crash
 * reports, and upload sends stored logs when a network is available.
 */
package com.wellebex.logcollector;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logcollector.upload.UploadLogManager;
import com.wellebex.logcollector.utils.Utility;

import java.util.HashMap;

public class LogCollector {
	private final static String TAG = LogCollector.class.getName();
	private static LogCollector lInstance;
	private static Context mContext;
	private static boolean isInit = false;
	/**
	 * Keys UDID, FWVersion, UserName and UserID in this map override the values CrashHandler
	 * gathers itself.
	 */
	private static HashMap<String, String> map = new HashMap<String, String>();

	public static HashMap<String, String> getMap(){
		return map;
	}
	private LogCollector(){
	}

	public static synchronized LogCollector getInstance(){
		if(lInstance == null){
			lInstance = new LogCollector();
		}
		return lInstance;
	}

	public static void setMap(HashMap<String, String> map){
		LogCollector.map = map;
	}

	public static void init(Context c){
		if(c != null && !isInit){
			mContext = c.getApplicationContext();
			SharedPreferences sp=mContext.getSharedPreferences("gmu", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Written before CrashHandler is first created, because its constructor reads
			// startTime from these preferences.
			editor.putString("startTime", System.currentTimeMillis()+"");
			editor.commit();
			CrashHandler crashHandler = CrashHandler.getInstance(c);
			crashHandler.init();
			isInit = true;
		}
	}
	public void upload(){
		if (mContext == null) {
			Log.d(TAG, "please check if init() or not");
		}else if (Utility.isNetworkConnected(mContext)) {
			boolean isWifiMode = Utility.isWifiConnected(mContext);
			boolean isWifiOnly = false;
			// With isWifiOnly false, this condition holds on any connected network.
			if ((isWifiOnly && isWifiMode) || !isWifiOnly) {
				UploadLogManager.getInstance(mContext).uploadLogFile();
			}
		}
	}
}
