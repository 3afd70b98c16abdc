/*
 * Gathers device and app details on a background handler thread, posts them as a launch record,
 * then uploads each saved crash log. getInstance creates one manager bound to the application
 * context and starts its thread. uploadLogFile queues one message, and handleMessage runs the
 * whole pass on that thread. isRunning makes uploadLogFile return early while a pass is under way,
 * and it is cleared when the pass ends. For each log, the matching .txt file is uploaded, the
 * returned "data" is added to the .log JSON as CrashFile, and that record is saved.
 */
package com.wellebex.logcollector.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellebex.logcollector.LogCollector;
import com.wellebex.logcollector.R;
import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logcollector.capture.LogFileStorage;
import com.wellebex.logcollector.utils.CollectorParams;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogManager {

	/**
	 * Sole instance, created lazily under the class lock in getInstance.
	 */
	private static UploadLogManager sInstance = null;
	private Context mContext;

	private static final String TAG = UploadLogManager.class.getName();

	private String AppID;
	private String AppName;
	private String UDID;
	private String Platform;
	private String AppVersion;
	private String Model;
	private String SysInfo;
	private String BuildNo;
	private String FWVersion;
	private JSONObject jsonObject;

	private HandlerThread mHandlerThread;
	private volatile Looper mLooper;
	private static volatile MyLogColloctorHandler mHandler;
	private volatile boolean isRunning = false;

	private UploadLogManager(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold an
		// Activity.
		mContext = context.getApplicationContext();

		mHandlerThread = new HandlerThread(TAG + ":HandlerThread");
		// The thread starts here so it has a looper when uploadLogFile asks for it;
		// HandlerThread.getLooper waits until the looper is prepared.
		mHandlerThread.start();
	}

	/**
	 * The context from the first call is the one kept; contexts passed on later calls are ignored.
	 */
	public static synchronized UploadLogManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UploadLogManager(context);
		}
		return sInstance;
	}

	/**
	 * Queues one collection-and-upload pass on the background thread and returns at once without
	 * waiting for it.
	 */
	public void uploadLogFile() {
		mLooper = mHandlerThread.getLooper();
		mHandler = new MyLogColloctorHandler(mLooper);
		// isRunning is cleared only in handleMessage's finally block, so calls made during a pass
		// queue nothing.
		if (mHandlerThread == null || isRunning) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage());
		isRunning = true;

	}

	/**
	 * Reads the app's label, from its resources or given as plain text. Returns null if the package
	 * lookup fails.
	 */
	public static String getAppName(Context context) {
		return CrashHandler.getAppName(context);
	}

	private final class MyLogColloctorHandler extends Handler {
		public MyLogColloctorHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs the whole pass on the handler thread: collect the fields, post the launch info,
		 * then upload the logs one by one.
		 */
		@Override
		public void handleMessage(Message msg) {
			AppID = mContext.getPackageName();

			AppVersion = CrashHandler.getVersionName(mContext);
			BuildNo = CrashHandler.getVersionCode(mContext);
			Model = CrashHandler.getSystemModel();
			Platform = "Android";

			Model = CrashHandler.getSystemModel();
			SysInfo = CrashHandler.getSystemVersion();
				
			try {
				// getHSUDID returns an object without "UDID" when its lookup fails, so getString
				// throws here and UDID keeps its earlier value, which is null on the first pass.
				UDID = CollectorParams.getHSUDID(mContext).getString("UDID");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// When the AppConfig class loads, the non-localized label is used; a missing class
				// or a null label falls back to getAppName.
				Class<?> hsConfig = Class.forName("com.wellebex.gmubase.manager.AppConfig");
				hsConfig.getDeclaredClasses();
				AppName = mContext.getApplicationInfo().nonLocalizedLabel.toString();

			} catch (ClassNotFoundException e) {
				AppName = getAppName(mContext);
				e.printStackTrace();
			} catch (Exception e) {
				AppName = getAppName(mContext);
				e.printStackTrace();
			}

			try {
				Class hz_module_version = Class.forName("com.wellebex.gmubase.manager.ModuleVersion");
				Field field = hz_module_version.getField("version");
				// The field is read as a static field, so the object passed to get is ignored; a
				// missing class or field leaves FWVersion empty.
				FWVersion = (String) field.get(hz_module_version);
			} catch (ClassNotFoundException e) {
				FWVersion = "";
				e.printStackTrace();
			} catch (Exception e) {
				FWVersion = "";
				e.printStackTrace();
			}

			// Values set in LogCollector's map override the detected UDID and FWVersion.
			if (LogCollector.getMap().containsKey("UDID")) {
				UDID = LogCollector.getMap().get("UDID");
			}

			if (LogCollector.getMap().containsKey("FWVersion")) {
				FWVersion = LogCollector.getMap().get("FWVersion");
			}

			jsonObject = new JSONObject();
			try {
				jsonObject.put("BuildNo", Integer.parseInt(BuildNo));
				jsonObject.put("AppName", AppName);
				jsonObject.put("Model", Model);
				jsonObject.put("SysInfo", SysInfo);
				jsonObject.put("AppVersion", AppVersion);
				jsonObject.put("AppID", AppID);
				jsonObject.put("FWVersion", FWVersion);
				jsonObject.put("UDID", UDID);
				jsonObject.put("Platform", Platform);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Report the device info
			HttpManager.sendJsonRequestToService(mContext,
					mContext.getResources().getString(R.string.applogColloctor)
							+ "/flatservice/applog/save_applaunch_info", null, null, jsonObject, null);
			// Lists the .log files under files/logs; a null list ends the pass without uploading
			// anything.
			try {
				if (LogFileStorage.getInstance(mContext)
						.FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log") == null) {
					return;
				} else {
					int size = LogFileStorage.getInstance(mContext)
							.FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log").size();
					ArrayList<String> fileNames = LogFileStorage.getInstance(mContext)
							.FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log");
					for (int i = 0; i < size; i++) {

						String filename = fileNames.get(i);
						// Each .log name maps to a .txt with the same base name, e.g. "a.log"
						// becomes "a.txt", and the .txt is the file that is uploaded.
						filename = filename.substring(0, filename.lastIndexOf(".")) + ".txt";

						File file = LogFileStorage.getInstance(mContext).getLogFile(filename);

						if (file == null) {
							// A missing .txt ends the loop, so any later logs wait for the next
							// pass.
							return;
						} else {
							String response = HttpManager.uploadFile(mContext, filename,
									mContext.getResources().getString(R.string.applogColloctor)
											+ "/flatservice/applog/file/upload/txt");

							if (response != null) {
								// The upload response must be JSON with a string "data", which
								// becomes the CrashFile field of the .log record.
								JSONObject resultobj = new JSONObject(response);

								String jsonStr = LogFileStorage.getInstance(mContext).fileRead(fileNames.get(i));
								JSONObject obj = new JSONObject(jsonStr);
								obj.put("CrashFile", resultobj.getString("data"));
								Log.d("CrashFile", resultobj.toString());
								response = HttpManager.sendJsonRequestToService(mContext,
										mContext.getResources().getString(R.string.applogColloctor)
												+ "/flatservice/applog/save_applog_info",
										null, null, obj, null);
								// A network or parse failure in this loop jumps to the catch
								// below, and the remaining files wait for a later pass.
								JSONObject responsejsn = new JSONObject(response);

								// The .txt and .log are removed only after the log's info is saved, so a
								// failed save keeps both for a later pass.
								if (responsejsn != null && responsejsn.has("data")) {
									// Delete the .txt and .log files once the info has been saved
									LogFileStorage.getInstance(mContext).deleteUploadLogFile(filename);
									LogFileStorage.getInstance(mContext).deleteUploadLogFile(fileNames.get(i));
								}
							}
						}
					}
				}

			} catch (Exception e) {

				e.printStackTrace();

			} finally {
				// Cleared in finally so that a failed pass still lets the next uploadLogFile call
				// start.
				isRunning = false;
			}

		}
	}

}
