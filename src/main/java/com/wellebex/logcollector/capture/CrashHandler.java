/*
 * Captures uncaught exceptions and turns each into a crash report that is stored before the crash
 * is handed on. The constructor gathers values that stay fixed for the process, such as user name
 * and ID, launch time, device model, OS release, CPU and market channel. init registers the
 * instance as the default handler and remembers the previous one. On a crash, fomatCrashInfo
 * refreshes per-crash values, applies overrides from LogCollector's map and builds a JSON report.
 * handleException saves it and the stack trace through LogFileStorage, then uncaughtException
 * passes control to the earlier handler or kills the process.
 */
package com.wellebex.logcollector.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellebex.logcollector.LogCollector;
import com.wellebex.logcollector.utils.CollectorParams;
import com.wellebex.logcollector.utils.Utility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler sInstance;
    private final static String TAG = CrashHandler.class.getName();
    private static final String CHARSET = "UTF-8";

    private Context mContext;
    /**
     * The handler installed before this one; it stays null until init registers, or when none
     * existed, and then a crash ends by killing the process.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private String BuildNo;     // 版本号
    private String AppName;     // 应用名称
    private String Model;       // 手机型号
    private String SysInfo;     // 手机的操作系统版本号
    private String startTime;   // 应用的启动时间 time_t类型
    private String CrashTime;   // 崩溃的时间 time_t类型
    private String AppVersion;  // 应用版本信息：包括应用的主版本号、辅版本号和补丁号
    private String FWVersion;   // 框架版本号
    private String Channel;     // App的下载渠道
    private String Platform;    // 平台信息
    private String UserName;    // 用户昵称
    private String UserID;      // 用户编号
    private String AppID;       // 应用的唯一标识，Android应用是AndroidManifest.xml中定义的包名
    private String UDID;        // 设备唯一标识
    private String IMEI;        // 手机的imei

    private JSONObject jsonObject;  // 上传的崩溃日志信息内容的jsonobject对象

    private String CPU;             // cpu信息
    private JSONArray Components;   // 组件信息

    /**
     * Runs once, through getInstance. Values read here, startTime included, are fixed at first
     * creation, which is why LogCollector.init writes startTime before creating this object.
     */
    private CrashHandler(Context c) {
        mContext = c.getApplicationContext();

        SharedPreferences sp = mContext.getSharedPreferences("gmu", 0);
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("hybrid-config", 0);
        UserName = mSharedPreferences.getString("user.nickname","");//用户昵称
        UserID = mSharedPreferences.getString("user.uid","");//用户id
        Platform = "Android";
        BuildNo = getVersionCode(mContext); //版本号
        startTime = sp.getString("startTime","");//应用的启动时间 time_t类型
        Model = getSystemModel();//手机型号
        SysInfo = getSystemVersion();// 手机的操作系统版本号
        AppVersion = getVersionName(mContext);  //应用版本信息：包括应用的主版本号、辅版本号和补丁号
        AppID = mContext.getPackageName();//应用的唯一标识，Android应用是AndroidManifest.xml中定义的包名
        CPU = getCpuName(); //获得Cpu信息
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Any failure, including an app with no meta-data where metaData is null, leaves
            // Channel as an empty string.
            Channel = ai.metaData.getString("MARKET_ID");
        } catch (Exception e) {
            Channel = "";
        }
    }

    /**
     * A null context yields null instead of an instance; later calls return the first instance and
     * ignore their context.
     */
    public static CrashHandler getInstance(Context c) {
        if (c == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new CrashHandler(c);
        }

        return sInstance;
    }

    /**
     * CrashHandler初始化
     */
    public void init() {
        if (mContext != null) {
            // The handler is registered only when Utility.hasPermission agrees; otherwise crashes
            // go straight to whatever handler was already set.
            if (Utility.hasPermission(mContext)) {
                mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before the previous handler runs, because that handler normally
        // ends the process.
        handleException(ex);
        ex.printStackTrace();

        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 对崩溃信息进行处理
     *
     * @param ex
     */
    private void handleException(Throwable ex) {
        // Must run first, because it sets CrashTime, which both saves below use as their key.
        JSONObject s = fomatCrashInfo(ex);
        LogFileStorage.getInstance(mContext).saveLogFile2Internal(CrashTime, s);
        String info;

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        info = writer.toString();
        printWriter.close();
        // The second copy holds the plain stack trace text, saved under the same CrashTime as the
        // JSON report.
        LogFileStorage.getInstance(mContext).saveLogFile(CrashTime, info);
    }


    /**
     * 格式化数据
     *
     * @param ex
     */
    private JSONObject fomatCrashInfo(Throwable ex) {

        jsonObject = new JSONObject();
        Components = new JSONArray();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();

        CrashTime = System.currentTimeMillis()+"";
        try {
            // When the AppConfig class is present, the name comes from the non-localized label. If
            // the class is absent, or the label is null so toString throws, getAppName loads the
            // name instead.
            Class<?> clazz = Class.forName("com.wellebex.gmubase.manager.AppConfig");
            clazz.getDeclaredClasses();
            AppName = mContext.getApplicationInfo().nonLocalizedLabel.toString();
        } catch (ClassNotFoundException e) {
            AppName = getAppName(mContext);
            e.printStackTrace();
        } catch (Exception e) {
            AppName = getAppName(mContext);
            e.printStackTrace();
        }

        // gmu 模块来源
        try {
            String[] gmuFilesName = mContext.getAssets().list("gmu");
            if (gmuFilesName.length > 0) {
                for (int i = 0; i < gmuFilesName.length; i++) {
                    // Each asset under gmu that ends in .gmu becomes a component name without the
                    // extension, so camera.gmu is reported as camera; other files are ignored.
                    if (gmuFilesName[i].endsWith(".gmu")) {
                        Components.put(gmuFilesName[i].substring(
                                0, gmuFilesName[i].length() - 4));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // On JSONException, UDID keeps its value from an earlier crash, or null on the first
            // one.
            UDID = CollectorParams.getHSUDID(mContext).getString("UDID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Class clazz = Class.forName("com.wellebex.gmubase.manager.ModuleVersion");
            Field field = clazz.getField("version");
            // Reads the public version field by reflection; for a static field the object passed
            // to get is ignored, and any failure sets FWVersion to an empty string.
            FWVersion = (String) field.get(clazz);
        } catch (ClassNotFoundException e) {
            FWVersion = "";
            e.printStackTrace();
        } catch (Exception e){
            FWVersion = "";
            e.printStackTrace();
        }

        // Overrides from LogCollector's map are applied after the computed values, so a key
        // present in the map always wins.
        if (LogCollector.getMap().containsKey("UDID")) {
            UDID = LogCollector.getMap().get("UDID");
        }
        if (LogCollector.getMap().containsKey("FWVersion")) {
            FWVersion = LogCollector.getMap().get("FWVersion");
        }
        if (LogCollector.getMap().containsKey("UserName")) {
            UserName = LogCollector.getMap().get("UserName");
        }
        if (LogCollector.getMap().containsKey("UserID")) {
            UserID = LogCollector.getMap().get("UserID");
        }
        try {

            // BuildNo and both timestamps are stored as numbers, so they must hold decimal digits
            // for parseInt and parseLong.
            jsonObject.put("BuildNo", Integer.parseInt(BuildNo));
            jsonObject.put("AppName", AppName);
            jsonObject.put("Model", Model);
            jsonObject.put("SysInfo", SysInfo);
            jsonObject.put("StartTime", Long.parseLong(startTime));
            jsonObject.put("CrashTime", Long.parseLong(CrashTime));
            jsonObject.put("AppVersion", AppVersion);
            jsonObject.put("AppID", AppID);

            jsonObject.put("FWVersion", FWVersion);
            jsonObject.put("Components", Components);
            jsonObject.put("UDID", UDID);

            jsonObject.put("CPU", CPU);
            jsonObject.put("IMEI", IMEI);
            jsonObject.put("Channel", Channel);
            jsonObject.put("Platform", Platform);

            // JSONObject.put with a null value removes the key, so null or empty user values are
            // written as an empty string to keep the key in the report.
            if (TextUtils.isEmpty(UserName)) {
                jsonObject.put("UserName", "");
            } else {
                jsonObject.put("UserName", UserName);
            }
            if (TextUtils.isEmpty(UserID)) {
                jsonObject.put("UserID", "");
            } else {
                jsonObject.put("UserID", UserID);
            }

            jsonObject.put("CrashFile","");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 根据包名，获取版本号 String类型
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取系统默认的Model(型号)
     *
     * @return Model
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统默认的version 版本
     *
     * @return Version 版本

     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得Cpu信息
     *
     * @return CpuName
     */
    private static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            // Splits only at the first colon followed by whitespace and returns the text after it,
            // so a first line such as model name : X yields X; if the file cannot be read, null is
            // returned.
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据包名，获取 VersionCode
     *
     * @param context
     * @return versionCode
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        PackageInfo packageInfo;
        String HopeVERSIONCODE = getMetaDataByKey(context, "VERSIONCODE");
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode + "";
            if ("VERSIONCODE".equals(HopeVERSIONCODE)) {
                // When the meta-data VERSIONCODE holds the literal text VERSIONCODE, 2000 is
                // subtracted, so a versionCode of 2105 is reported as 105.
                versionCode = String.valueOf(Integer.parseInt(versionCode) - 2000);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string if the package lookup fails.
        return versionCode;
    }

    public static String getMetaDataByKey(Context context, String keyname) {
        String value = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key yields null from getString; no meta-data at all leaves "".
            if (applicationInfo.metaData != null) {
                value = applicationInfo.metaData.getString(keyname);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 获得应用的名称
     *
     * @param context
     * @return AppName
     */
    public static String getAppName(Context context) {

        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            appName = packInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null if the package lookup fails.
        return appName;
    }

}
