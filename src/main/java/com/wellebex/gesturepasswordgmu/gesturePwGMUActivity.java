/*
 * Activity for the "lock" module that either records a new gesture pattern or checks a drawn
 * pattern against the one kept in AppConfig, with an optional fingerprint shortcut.
 * onSetContentView inflates the layout and reads the operation into funType, and onInitPage later
 * depends on that value. onInitPage applies the style config, creates the fingerprint core, binds
 * the views, and then builds either the two-step set flow (initSetView) or the check flow
 * (initVerifyView) by mode. Results go out as broadcasts through GestureCallbackHandle and through
 * the static jsapiCallback. Repeated wrong patterns start a timed lockout that a CountDownTimer
 * drives.
 */
package com.wellebex.gesturepasswordgmu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.wellebex.gesturepasswordgmu.core.FingerprintCore;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.GMUBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码界面： 1. 设置手势密码 2. 校验手势密码
 */
public class gesturePwGMUActivity extends GMUBaseActivity implements View.OnClickListener {

    /**
     * Log tag that onClick and forgetGesturePwdClick use with LogUtils.
     */
    private static final String TAG = gesturePwGMUActivity.class.getSimpleName();

    /**
     * Static handle to the live screen. onInitPage sets it, and onDestroy clears it only if it
     * still points at this activity, so an older screen being destroyed does not wipe a newer one.
     */
    public static gesturePwGMUActivity instance;

    public static String getGMUName(){
        return "lock";
    }

    /**
     * Finishes whichever screen instance last ran onInitPage. Once onDestroy has cleared instance,
     * calling this dereferences null, so callers must only use it while a screen is live.
     */
    public static void fininsh(){
        instance.finish();
    }

    /* intentExtre 用的keys */
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";

    /**
     * Outcome listener for a JS-side caller. In the code here, onGesturePasswordSet fires after a
     * confirmed new pattern, onGesturePasswordVerify and onGesturePasswordClose fire after a
     * correct pattern, onGesturePasswordError fires once per lockout, onGesturePasswordAdditional
     * fires from the additional-title text, and onGesturePasswordOther fires from the forgot/reset
     * text.
     */
    public interface JSAPICallback {
        void onGesturePasswordSet(String password);

        void onGesturePasswordUpdate(String password);

        void onGesturePasswordError();

        void onGesturePasswordAdditional();

        void onGesturePasswordVerify(String password);

        void onGesturePasswordClose(String password);

        void onGesturePasswordOther();
    }

    /**
     * Static, so it outlives any single screen. Every call site checks it for null before use.
     */
    public static JSAPICallback jsapiCallback = null;
    /**
     * Operation mode taken from the "type" input and replaced by paramsFromJSAPI's GLOpeationType
     * when that is non-empty. "set" builds the set flow, and "update", "close" or anything else
     * builds the check flow.
     */
    private String funType;

    /** 手机号码 */
    private String mParamPhoneNumber;
    /** 上一个界面传入的标识 */
    private String mParamSetUpcode = null;
    /** 意图判断标识码 */
    private int mParamIntentCode;
    /** 首次提示绘制的界面UI */
    private TextView mTextTip;
    /**
     * Bound in initView to either text_reset or text_reset_2, depending on whether an
     * additionalTitle row is shown. onClick treats both ids the same way.
     */
    private TextView mTextReset ;
    /** mGestureContainer: 手势绘制容器; */
    private FrameLayout mGestureContainer;
    /** mGestureContent: 手势绘制view */
    private GestureContentView mGestureContentView;

    /**
     * Root view inflated in onSetContentView. initView paints it with mBackgroundColor and may
     * later swap in a background image.
     */
    private RelativeLayout mMainLayout;

    /** 第一次手势绘制 */
    private boolean mIsFirstInput = true;
    /**
     * Row holding text_reset_2 and the additional text. It is shown only when a non-empty
     * additionalTitle arrives outside set mode.
     */
    private LinearLayout rela;
    private TextView text_additional;
    /** 放置用户logo的图标 */
    private ImageView mImgUserLogo;
    /** 显示指示器 */
    private LockIndicator mLockIndicator;
    /** 当前操作类型：set、update、close、verify */
    private String verify;
    /** 第一次输入的用来对比的 */
    private String mFirstPassword = null;
    /** 确认输入的 */
    private String mConfirmPassword = null;
    /** 提示按钮 */
    private TextView mCustomBottom;
    /** 是否显示快捷按钮 */
    private boolean mShowCustomBtn = false;
    /** 密码输入错误次数 */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /** 解锁的handler */
    private Handler mhandler = new Handler();

    /** 倒计时 */
    public CountDownTimer mCountdownTimer = null;

    /** 广播注册 */
    private GestureCallbackHandle mGestureCallback;

    /**背景颜色*/
    private int mBackgroundColor = Color.WHITE;
    /** 头颜色色 */
    private int mHeaderColor = Color.WHITE;
    /** 成功颜色 */
    private int mCorrectSelectColor = Color.parseColor("#FFCEAD89");
    /** 默认颜色 */
    private int mDefaultColor = Color.parseColor("#FFCECECE");
    /**失败颜色 */
    private int mErrorColor = Color.parseColor("#ffc70c1e");
    /**提示文字的颜色*/
    private int mNoticeTxtColor = Color.DKGRAY;
    //头文字颜色
    private int mHeaderTextColor = Color.BLACK;

    private Toast mToast;

    //画线颜色
    private int mLineColor = mCorrectSelectColor;

    /**
     * Set only in parserGmuConfig: style lineWidth, or 3 when that is missing or not positive. If
     * mGmuConfig is null, it keeps the int default of 0.
     */
    private int mLineWidth;

    /**
     * Fingerprint error counter. It starts at 1 and is incremented before the "> 5" test, so the
     * fifth onAuthenticateError call (value 6) is the one that gives up and closes the screen.
     */
    private int errorCount = 1;
    //最大错误次数，默认是5次
    private int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    //最小的连接点
    private int mMinSelectNodes = 4;

    //锁定的时间，默认是30秒
    private int mFreeztime = 30;
    /**
     * Static lockout length in ms, recomputed as (freezeTime + 2) * 1000; the default 30 s gives
     * 32000. Because it is static, the last config parsed stays in effect for later instances.
     */
    public static long FAILED_ATTEMPT_TIMEOUT_MS = 32 * 1000L;

   /**
    * Ensures onGesturePasswordError fires only on the first countdown tick of a lockout. It is set
    * back to true when the countdown reaches its final ticks.
    */
   private Boolean flagforCallback = true;

    /**
     * Created in initFingerprintCore, which onInitPage runs before initVerifyView or
     * startFingerprintRecognition can query or start it.
     */
    private FingerprintCore mFingerprintCore;

    /**
     * Order matters here. Config colours must be parsed before initView applies them, the
     * fingerprint core must exist before initVerifyView may start authentication, and
     * setUpListeners needs the mTextReset that initView chose.
     */
    @Override
    protected void onInitPage() {

        instance = this;

        //获取样式的配置文件
        parserGmuConfig();

        //初始化指纹　core
        initFingerprintCore();

        initView();

        if("set".equals(funType)){

            // In set mode, verify comes from the "extras" input. The update flow passes "update"
            // here, so backHandle can report EDIT_BACK_ACTION with that value.
            verify = mInputParam.optString("extras","");
            initSetView();
        }else if("update".equals(funType)){

            verify = "update";
            initVerifyView();
        }else if("close".equals(funType)){
            verify = "close";
            initVerifyView();

        }else {
            verify = "verify";
            initVerifyView();
        }

        setUpListeners();
        // Broadcast helper that receives registration here. finish and onDestroy each destroy it
        // and null the field.
        mGestureCallback = GestureCallbackHandle.getInstace(getApplicationContext());
        mGestureCallback.registReciever();

        // The optional bottom button only forwards its view id to the broadcast helper. It does
        // not close the screen.
        if (mShowCustomBtn){

            mCustomBottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mGestureCallback.setBottomBtnPress(v.getId());
                }
            });

        }
    }

    /**
     * Fingerprint result handling. Success repeats the same close/update/verify branching as the
     * pattern checker in initGestureContentView, minus the jsapiCallback calls. A failure only
     * schedules a delayed toast.
     */
    private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {

        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(getActivity(), "指纹验证失败，请重试！", 800).show();

            }
        };

        //验证成功
        @Override
        public void onAuthenticateSuccess() {
            // Drops a pending failure toast, so a failed read followed within a second by a
            // success shows only the success message.
            messageHandler.removeMessages(999);
            mFingerprintCore.cancelAuthenticate();

            Toast.makeText(getActivity(), "指纹验证成功", Toast.LENGTH_SHORT).show();

            // In set mode, a fingerprint success just closes the screen, because the pattern was
            // already stored before the dialog was offered.
            if ("set".equals(funType)) {

            } else {

                String lock = AppConfig.getGesturePW();
                mGestureContentView.clearDrawlineState(0L);

                // Close mode wipes the stored pattern and turns the switch off, but only if a
                // pattern exists. It broadcasts SET_SUCCESS_ACTION either way.
                if (!TextUtils.isEmpty(verify) && "close".equals(verify)) {
                    if (!TextUtils.isEmpty(lock)) {
                        AppConfig.setGesturePW("");
                        AppConfig.setGestureSwitch(false);
                    }
                    mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", verify);

                } else if (!TextUtils.isEmpty(verify) && "update".equals(verify)) {
                    // Update mode reopens the lock module in set mode. It passes extras "update"
                    // so that screen's verify becomes "update", and "updateShowTitle" "show" so it
                    // shows the new-pattern prompts.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", "设置手势密码");
                        jsonObject.put("extras", verify);
                        jsonObject.put("type", "set");
                        jsonObject.put("updateShowTitle", "show");
                        GmuManager.getInstance().openGmu(getActivity(), "gmu://lock", jsonObject, null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {

                    mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_SUCCESS_ACTION", verify);

                }

            }

            finish();

        }

        //验证失败
        @Override
        public void onAuthenticateFailed(int helpId) {
            // The message is tagged 999 and targeted at messageHandler, so onAuthenticateSuccess
            // can cancel it with removeMessages(999) during the 1000 ms delay.
            Message message = new Message();
            message.what = 999;
            message.setTarget(messageHandler);
            messageHandler.sendMessageDelayed(message, 1000);

        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            errorCount++;
            if (errorCount > 5) {
                // Recording "cancelfinger" stops initVerifyView from starting fingerprint
                // authentication automatically on later screens.
                AppConfig.setOpenFinger("cancelfinger");

                if (mFingerprintCore.isAuthenticating()) {
                    mFingerprintCore.cancelAuthenticate();
                }
                finish();
                Toast.makeText(getActivity(), "指纹验证失败！", Toast.LENGTH_SHORT).show();

            }

        }

        //是否开启认证成功
        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {

        }
    };

    /**
     * Builds the core and attaches mResultListener, so every later authentication result ends up
     * in that listener.
     */
    private void initFingerprintCore() {
        mFingerprintCore = new FingerprintCore(this, false);
        mFingerprintCore.setFingerprintManager(mResultListener);

    }

    /**
     * Offered after a new pattern is confirmed when the screen was not opened from the JS API.
     * Without hardware or enrolled fingerprints, the screen just closes. Otherwise a dialog asks
     * to enable fingerprints: "cancel" records "cancelfinger" and closes, while "enable" records
     * "openfinger", starts authentication and shows a second dialog whose cancel stops it. A
     * successful read finishes through mResultListener.
     */
    public void startFingerprintRecognition() {

        //如果没有指纹，就直接关闭
        if (!mFingerprintCore.isSupport() || !mFingerprintCore.isHasEnrolledFingerprints()) {
            finish();
        } else {
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("是否开启使用指纹");

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppConfig.setOpenFinger("cancelfinger");
                    finish();
                }
            });
            builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppConfig.setOpenFinger("openfinger");

                    mFingerprintCore.startAuthenticate();

                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    builder.setTitle(getApplicationName()+" 的 Touch ID");
                    builder.setMessage("验证已有手机指纹");

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.setOpenFinger("cancelfinger");

                            if (mFingerprintCore.isAuthenticating()) {
                                mFingerprintCore.cancelAuthenticate();
                            }
                            finish();
                        }
                    });

                    builder.show();


                }
            });

            builder.show();
        }

    }


    /**
     * Reads the app label for the fingerprint dialog title. If the package lookup throws
     * NameNotFoundException, the exception is swallowed and applicationInfo stays null when passed
     * to getApplicationLabel.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Adds the inflated layout to the base content at full size, then reads the mode and button
     * flags that onInitPage later relies on.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup root) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mMainLayout = (RelativeLayout) View.inflate(context, R.layout.activity_gesture_edit, null);
        mLayout.getContent().addView(mMainLayout, lp);
        try {

            //获取操作类型
            funType =  mInputParam.optString("type","");
            // The presence of paramsFromJSAPI is used throughout this class to tell a JS-API
            // launch apart from a direct one. It changes the label layout, automatic fingerprint
            // use, the fingerprint offer and back handling.
            JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");

            if (paramsFromJSAPI != null){
                String GLOpeationType = paramsFromJSAPI.optString("GLOpeationType");

                if (!TextUtils.isEmpty(GLOpeationType)){
                    funType = GLOpeationType;
                }

            }

            // getBoolean throws JSONException for a non-boolean value. The catch below then leaves
            // mShowCustomBtn at its initial false.
            if(mInputParam.has("gescustombtn")){
                mShowCustomBtn = mInputParam.getBoolean("gescustombtn");
            }else {
                mShowCustomBtn = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * getStyleColor returns Integer.MIN_VALUE to mean "not configured", so a colour replaces its
     * default only when a real value comes back. "correctColor" goes into mHeaderColor. mLineColor
     * copied mCorrectSelectColor when the object was built, so a "selectedColor" override alone
     * leaves the line colour unchanged.
     */
    public void parserGmuConfig(){

        int tmpc;

        if (mGmuConfig != null){

            tmpc = mGmuConfig.getStyleColor("backgroundColor");
            if (tmpc != Integer.MIN_VALUE)
                mBackgroundColor = tmpc;

            tmpc = mGmuConfig.getStyleColor("correctColor");
            if (tmpc != Integer.MIN_VALUE)
                mHeaderColor = tmpc;


            tmpc = mGmuConfig.getStyleColor("inCorrectColor");
            if (tmpc != Integer.MIN_VALUE)
                mErrorColor = tmpc;

            tmpc = mGmuConfig.getStyleColor("defaultColor");
            if (tmpc != Integer.MIN_VALUE)
                mDefaultColor = tmpc;

            tmpc = mGmuConfig.getStyleColor("hintTextColor");
            if (tmpc != Integer.MIN_VALUE)
                mNoticeTxtColor = tmpc;

            tmpc = mGmuConfig.getStyleColor("headerTextColor");
            if (tmpc != Integer.MIN_VALUE)
                mHeaderTextColor = tmpc;


            tmpc = mGmuConfig.getStyleColor("lineColor");
            if (tmpc != Integer.MIN_VALUE)
                mLineColor = tmpc;

            tmpc = mGmuConfig.getStyleColor("selectedColor");
            if (tmpc != Integer.MIN_VALUE)
                mCorrectSelectColor = tmpc;

            // optInt yields 0 for a missing key, so "missing" and "zero or negative" both fall
            // back to the default. The same applies to the three config values below.
            tmpc = mGmuConfig.getStyle().optInt("lineWidth");
            if (tmpc <=0){
                mLineWidth = 3;
            }else {
                mLineWidth = tmpc;
            }

            tmpc = mGmuConfig.getConfig().optInt("maxNumberOfRetries");
            if (tmpc <=0){
                FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
            }else {
                FAILED_ATTEMPTS_BEFORE_TIMEOUT = tmpc;
            }

            tmpc = mGmuConfig.getConfig().optInt("minNumberOfNodes");
            if (tmpc <=0){
                mMinSelectNodes = 4;
            }else {
                mMinSelectNodes = tmpc;
            }

            tmpc = mGmuConfig.getConfig().optInt("freezeTime");
            if (tmpc <=0){
                mFreeztime = 30;
            }else {
                mFreeztime = tmpc;
            }

            // For example, freezeTime 10 gives (10 + 2) * 1000 = 12000 ms. The two extra seconds
            // cover the countdown showing one second less than the time left and stopping its
            // display at the final tick.
            FAILED_ATTEMPT_TIMEOUT_MS =  (mFreeztime + 2) * 1000;

        }

    }

    /**
     * Binds the views, picks which reset label is live, applies colours and the optional
     * background image. It runs after parserGmuConfig and before either mode-specific setup.
     */
    public void initView() {

        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        text_additional = (TextView) findViewById(R.id.text_additional);
        rela = (LinearLayout) findViewById(R.id.rela);
        JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");

        if (paramsFromJSAPI != null){

            // With a non-empty additionalTitle outside set mode, the reset label lives in the rela
            // row with the additional text, and the standalone text_reset is hidden. Set mode
            // keeps the standalone label.
            if (paramsFromJSAPI.has("additionalTitle") && (!TextUtils.isEmpty(paramsFromJSAPI.optString("additionalTitle","")))){

                if (!"set".equals(funType)){

                    mTextReset = (TextView) findViewById(R.id.text_reset_2);
                    rela.setVisibility(View.VISIBLE);
                    TextView mTextResetGone = (TextView) findViewById(R.id.text_reset);
                    mTextResetGone.setVisibility(View.GONE);

                }else {

                    mTextReset = (TextView) findViewById(R.id.text_reset);
                    rela.setVisibility(View.GONE);
                    mTextReset.setVisibility(View.VISIBLE);
                }
            }else {
                mTextReset = (TextView) findViewById(R.id.text_reset);
                rela.setVisibility(View.GONE);
                mTextReset.setVisibility(View.VISIBLE);

            }
        }else {

            // With no paramsFromJSAPI, only the reference is bound. The visibility of rela and
            // text_reset stays as the layout defines it.
            mTextReset = (TextView) findViewById(R.id.text_reset);

        }

        mCustomBottom = (TextView) findViewById(R.id.custom_bottom);

        if(mShowCustomBtn){
            mCustomBottom.setVisibility(View.VISIBLE);

        }else {
            mCustomBottom.setVisibility(View.GONE);
        }

        // The plain colour is applied first, and an image that loads later replaces it.
        mMainLayout.setBackgroundColor(mBackgroundColor);

        if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("backgroundImage")){

            try {
                String gifPath;
                // Names already containing ".png" or ".jpg" are used as given. Any other name gets
                // ".png" appended, so "bg" loads bg.png from the gmu/gmu_icon asset folder.
                if (mGmuConfig.getConfig().getString("backgroundImage").contains(".png") || mGmuConfig.getConfig().getString("backgroundImage").contains(".jpg")){
                    gifPath = "file:///android_asset/gmu/gmu_icon/"+mGmuConfig.getConfig().getString("backgroundImage");
                }else {
                    gifPath = "file:///android_asset/gmu/gmu_icon/"+mGmuConfig.getConfig().getString("backgroundImage") + ".png";
                }

                Glide.with(this).load(gifPath).into(new ViewTarget<View, GlideDrawable>(mMainLayout) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mMainLayout.setBackgroundDrawable(resource.getCurrent());
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //设置字体颜色
        mTextTip.setTextColor(mNoticeTxtColor);
        text_additional.setTextColor(mNoticeTxtColor);
        mTextReset.setTextColor(mNoticeTxtColor);

        if (mShowCustomBtn){

            mCustomBottom.setTextColor(mNoticeTxtColor);
        }

        // The indicator uses the same default/selected/error colours as the gesture grid.
        mLockIndicator.setCircleColor(mDefaultColor,mCorrectSelectColor,mErrorColor);
    }

    /** 初始化设置ui */
    private void initSetView() {


        // "updateShowTitle" = "show" marks the set screen opened by the update flow, which uses
        // its own prompt texts.
        if ("show".equals(mInputParam.optString("updateShowTitle",""))){
            mTextTip.setText("请设置新手势密码");
        }

        // The reset and additional texts stay inert until the first pattern is accepted. The first
        // input then re-enables the reset text.
        text_additional.setClickable(false);
        mTextReset.setClickable(false);
        mImgUserLogo.setVisibility(View.GONE);
        mLockIndicator.setVisibility(View.VISIBLE);

        //计算手势的宽度
        int itemwidth = (getResources().getDisplayMetrics().widthPixels - (int)(40 * getResources().getDisplayMetrics().density) * 2) / 3;
        // Built with false and an empty code, unlike the check view, which passes true and the
        // stored pattern. Here every result comes back through onGestureCodeInput.
        mGestureContentView = new GestureContentView(
                this, false, "", mGestureContainer ,itemwidth,
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                        // Rejects codes shorter than mMinSelectNodes characters; with the default
                        // 4, a three-character code is refused and the drawing is cleared without
                        // advancing the step.
                        if (!isInputPassValidate(inputCode)) {
                            mTextTip.setText("最少链接" + mMinSelectNodes + "个点, 请重新输入");
                            mTextTip.setTextColor(mErrorColor);
                            mGestureContentView.clearDrawlineState(0L);
                            return;
                        }

                        // Two-step flow. The first valid draw is stored in mFirstPassword and
                        // shown on the indicator, and the second draw must match it exactly.
                        if (mIsFirstInput) {
                            mFirstPassword = inputCode;
                            updateCodeList(inputCode);
                            mGestureContentView.clearDrawlineState(0L);

                            mTextReset.setClickable(true);
                            mTextReset.setTextColor(mNoticeTxtColor);

                            mTextReset.setText(R.string.reset_gesture_code);

                            if ("show".equals(mInputParam.optString("updateShowTitle", ""))) {
                                mTextTip.setText("请再次确认");
                            } else {
                                mTextTip.setText(R.string.set_gesture_pattern_second);
                            }
                            mTextTip.setTextColor(mNoticeTxtColor);
                            mIsFirstInput = false;

                        } else {
                            // On a match, the pattern is saved and the switch turned on before the
                            // broadcast, so listeners see the new state.
                            if (inputCode.equals(mFirstPassword)) {
                                updateCodeList(inputCode);
                                AppConfig.setGesturePW(inputCode);
                                AppConfig.setGestureSwitch(true);
                                Toast toast = Toast.makeText(gesturePwGMUActivity.this, "设置成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                mGestureContentView.clearDrawlineState(0L);

                                //观察者模式发送广播
                                mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", inputCode);

                                //判断操作是哪个JSAPI，进行指纹操作的弹出框弹出
                                JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                                boolean resutl = mInputParam.optBoolean("fromJSAPI", false);

                                // The fingerprint offer is skipped when either paramsFromJSAPI or
                                // the "fromJSAPI" flag is present. The update flow sets that flag
                                // for JS-API launches.
                                if (paramsFromJSAPI == null && !resutl) {
                                    startFingerprintRecognition();
                                } else {
                                    finish();
                                }

                                //回调成功
                                if (jsapiCallback != null) {
                                    jsapiCallback.onGesturePasswordSet(inputCode);
                                }

                                mIsFirstInput = false;

                            } else {
                                // A mismatch returns to the first step, clears any stored pattern
                                // and the switch, and empties the indicator.
                                mIsFirstInput = true;
                                // 两次不一致，清空后重新绘制
                                AppConfig.setGesturePW("");
                                AppConfig.setGestureSwitch(false);
                                updateCodeList("");
                                mTextTip.setTextColor(mErrorColor);
                                mTextTip.setText("您两次绘制的手势不一致，请重新绘制");

                                // Shake effect: a 10 px leftward move over 100 ms, repeated 3
                                // times in reverse, so the text runs 4 legs in total.
                                TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                                animation.setInterpolator(new OvershootInterpolator());
                                animation.setDuration(100);
                                animation.setRepeatCount(3);
                                animation.setRepeatMode(Animation.REVERSE);
                                mTextTip.startAnimation(animation);
                                mLockIndicator.onError(true);
                                // Error colouring on the indicator is turned off again after one
                                // second.
                                mLockIndicator.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLockIndicator.onError(false);
                                    }
                                }, 1000);
                                // The clear is delayed 1300 ms so the error drawing stays visible
                                // slightly longer than the indicator's 1 s error state.
                                mGestureContentView.clearDrawlineState(1300L);
                            }
                        }
                    }

                    @Override
                    public void checkedSuccess() {
                        System.out.println("");
                    }

                    @Override
                    public void checkedFail() {
                        System.out.println("");
                    }
                });

        // Colours and line width are applied after construction, using the values parserGmuConfig
        // resolved.
        mGestureContentView.setCircleColor(mDefaultColor, mCorrectSelectColor, mErrorColor);
        mGestureContentView.setLineColor(mLineColor, mErrorColor);
        mGestureContentView.setLineWidth(mLineWidth);

        updateCodeList("");
    }

    /**
     * Must run after initView, because mTextReset is only bound there.
     */
    private void setUpListeners() {
        mTextReset.setOnClickListener(this);
        text_additional.setOnClickListener(this);

    }

    /** 更新状态 */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);

    }

    @Override
    public void onClick(View v) {
        // Both reset ids act the same way. In set mode they restart the two-step input, and in the
        // check modes they report "forgot".
        int i = v.getId();
        if (i == R.id.text_reset) {
            if ("set".equals(funType)) {

                mIsFirstInput = true;
                updateCodeList("");
                mTextTip.setText(R.string.set_gesture_pattern);

            } else {
                //调用JSAPI
                forgetGesturePwdClick(v);

            }
        } else if (i == R.id.text_reset_2) {
            if ("set".equals(funType)) {

                // Going back to the first step only resets the flag, the indicator and the prompt.
                // mFirstPassword is overwritten by the next valid draw.
                mIsFirstInput = true;
                updateCodeList("");
                mTextTip.setText(R.string.set_gesture_pattern);

            } else {
                //调用JSAPI
                forgetGesturePwdClick(v);

            }
        } else if (i == R.id.text_additional) {
            // Switching to another account notifies the callback and closes without any broadcast.
            LogUtils.d(TAG, "更换其他账号" + v.getId());
            if (jsapiCallback != null) {
                jsapiCallback.onGesturePasswordAdditional();
            }
            finish();
        }
    }

    /** 忘记手势密码 */
    public void forgetGesturePwdClick(View v) {
        // Sends FORGET_ACTION with an empty value, notifies the callback, then closes.
        LogUtils.d(TAG, "点击了忘记密码按钮" + v.getId());
        mGestureCallback.sendBroadcast(getApplicationContext(), "FORGET_ACTION", "");
        if (jsapiCallback != null) {
            jsapiCallback.onGesturePasswordOther();
        }
        finish();


    }


    /** 检查用户的手势密码是否合法，最少连接 mMinSelectNodes 个点 */
    private boolean isInputPassValidate(String inputPassword) {

         // Validity is measured by the length of the code string, so an empty or null code always
         // fails.
         return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= mMinSelectNodes;
    }

    /**
     * Returns true only in verify mode, meaning "consume back and stay"; that mode also hides the
     * header back button in onResume. Every other mode broadcasts its back action and returns
     * false so the caller can proceed.
     */
    public Boolean backHandle(){

        if ("set".equals(funType)) {

            if ("update".equals(verify)) {

                mGestureCallback.sendBroadcast(getApplicationContext(), "EDIT_BACK_ACTION", verify);

            } else {
                mGestureCallback.sendBroadcast(getApplicationContext(), "EDIT_BACK_ACTION", "");

            }
        } else {
            //是验证手势密码
            if ("verify".equals(funType)){
                return true;
            }else if ("update".equals(funType)) {

                mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_BACK_ACTION", funType);

            } else if ("close".equals(funType)) {

                mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_BACK_ACTION", funType);
            }
        }

        return false;
    }

    @Override
    public void onBackButtonClicked(View v) {
        // Screens launched from the JS API only finish here. Other launches also run the base
        // handler after finish.
        if (!backHandle()) {
            finish();
            if (mInputParam != null) {
                JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                boolean resutl = mInputParam.optBoolean("fromJSAPI", false);
                if (paramsFromJSAPI == null && !resutl) {
                    super.onBackButtonClicked(v);
                }
            } else {
                super.onBackButtonClicked(v);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In verify mode the back key is swallowed. Other modes have already broadcast in
            // backHandle and fall through to the default key handling.
            if (backHandle()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 初始化某些不需要改变的操作 */
    public void initVerifyView() {

        // The check flow has no progress indicator or logo.
        mImgUserLogo.setVisibility(View.GONE);
        mLockIndicator.setVisibility(View.GONE);

        if ("update".equals(funType)) {
            mTextTip.setText("请输入原手势密码");
        } else {
            mTextTip.setText("请输入手势密码");
        }

        // The default label can be replaced below by paramsFromJSAPI's "otherTitle".
        mTextReset.setText("忘记手势密码");

        JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");

        if (paramsFromJSAPI != null){

            String otherTitle = paramsFromJSAPI.optString("otherTitle","");

            if (!TextUtils.isEmpty(otherTitle)){

                mTextReset.setText(otherTitle);
            }

            if (paramsFromJSAPI.has("additionalTitle") && (!TextUtils.isEmpty(paramsFromJSAPI.optString("additionalTitle","")))){

                text_additional.setText(paramsFromJSAPI.optString("additionalTitle",""));

            }

        }

        // The reset and additional texts are shown only in plain verify mode. Update and close
        // keep their space but hide them.
        if (!TextUtils.isEmpty(verify) && "verify".equals(verify)) {
            mTextReset.setVisibility(View.VISIBLE);
            text_additional.setVisibility(View.VISIBLE);
        } else {
            mTextReset.setVisibility(View.INVISIBLE);
            text_additional.setVisibility(View.INVISIBLE);
        }

        //手势容器
        initGestureContentView();

        // 如果直接开启指纹组件，直接传入paramsFromJSAPI为null

        if (paramsFromJSAPI == null) {
            try {
                // Automatic fingerprint use happens only on direct launches with supported
                // hardware, enrolled prints, and no earlier "cancelfinger" choice. Any exception
                // thrown during this is printed and the pattern grid still works.
                if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints() && !AppConfig.getOpenFinger().equals("cancelfinger")) {
                    mFingerprintCore.startAuthenticate();

                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    builder.setTitle(getApplicationName()+" 的 Touch ID");
                    builder.setMessage("验证已有手机指纹");

                    // Cancelling here only stops authentication. Unlike the set-mode dialog, it
                    // leaves the screen open for pattern input.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (mFingerprintCore.isAuthenticating()) {
                                mFingerprintCore.cancelAuthenticate();
                            }
                        }
                    });

                    builder.show();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * The stored pattern is read once and captured as final, so the close branch tests the value
     * present when the view was built.
     */
    public void initGestureContentView(){

        final String lock = AppConfig.getGesturePW();

        //计算手势的宽度
        int itemwidth = (getResources().getDisplayMetrics().widthPixels - (int)(40 * getResources().getDisplayMetrics().density) * 2) / 3;
        mGestureContentView = new GestureContentView(this, true, lock,mGestureContainer ,itemwidth,
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                    }

                    @Override
                    public void checkedSuccess() {

                        // Each branch below ends in finish.
                        mGestureContentView.clearDrawlineState(0L);

                        // Close mode mirrors the fingerprint path and also reports "success" to
                        // the JS callback.
                        if (!TextUtils.isEmpty(verify) && "close".equals(verify)) {
                            if (!TextUtils.isEmpty(lock)) {
                                AppConfig.setGesturePW("");
                                AppConfig.setGestureSwitch(false);
                            }
                            mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", verify);

                            if (jsapiCallback != null) {
                                jsapiCallback.onGesturePasswordClose("success");
                            }

                        } else if (!TextUtils.isEmpty(verify) && "update".equals(verify)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("title", "设置手势密码");
                                jsonObject.put("extras", verify);
                                jsonObject.put("type", "set");
                                jsonObject.put("updateShowTitle", "show");

                                // Marking fromJSAPI makes the new set screen skip the fingerprint
                                // offer after the new pattern is saved.
                                if (mInputParam != null){
                                    JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                                    if (paramsFromJSAPI != null) {
                                        jsonObject.put("fromJSAPI", true);
                                    }

                                }

                                GmuManager.getInstance().openGmu(getActivity(), "gmu://lock", jsonObject, null);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_SUCCESS_ACTION", verify);

                            if (jsapiCallback != null) {
                                // The callback receives the pattern currently stored in AppConfig.
                                jsapiCallback.onGesturePasswordVerify(AppConfig.getGesturePW());
                            }
                        }

                        finish();
                    }

                    @Override
                    public void checkedFail() {

                        // Touch is turned off during the failure feedback.
                        mGestureContentView.setEnableTouch(false);
                        mFailedPatternAttemptsSinceLastTimeout++;
                        // Remaining tries after this failure. With the default 5, the fifth wrong
                        // pattern gives 0, shows "0 more tries", and schedules the lockout 2 s
                        // later.
                        int retry = FAILED_ATTEMPTS_BEFORE_TIMEOUT - mFailedPatternAttemptsSinceLastTimeout;
                        if (retry >= 0) {
                            if (retry == 0) {
                                if (!TextUtils.isEmpty(lock)) {
                                }
                                mhandler.postDelayed(attemptLockout, 2000);
                            }
                            mGestureContentView.clearDrawlineState(1000L);
                            mTextTip.setVisibility(View.VISIBLE);
                            mTextTip.setTextColor(mErrorColor);
                            mTextTip.setText("密码错误，还可以再输入" + retry + "次");
                            TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                            animation.setInterpolator(new OvershootInterpolator());
                            animation.setDuration(100);
                            animation.setRepeatCount(3);
                            animation.setRepeatMode(Animation.REVERSE);
                            mTextTip.startAnimation(animation);
                        }
                    }
                });

        mGestureContentView.setCircleColor(mDefaultColor,mCorrectSelectColor,mErrorColor);
        mGestureContentView.setLineColor(mLineColor,mErrorColor);
        mGestureContentView.setLineWidth(mLineWidth);

    }

    /**
     * Lockout: disables the grid, its container and both texts, then runs the countdown. onDestroy
     * removes this runnable if it is still pending.
     */
    Runnable attemptLockout = new Runnable() {

        @Override
        public void run() {

            mGestureContentView.clearDrawlineState(1000L);

            disableSubControls(mGestureContentView,false);
            disableSubControls(mGestureContainer,false);

            mTextReset.setEnabled(false);
            text_additional.setEnabled(false);

            // Runs for the timeout plus 1 ms with 1 s ticks. With 32001 ms, the first tick shows
            // 32 − 1 = 31 s. Once fewer than 2000 ms remain, secondsRemaining drops to 0 or below
            // and touch is restored.
            mCountdownTimer = new CountDownTimer(FAILED_ATTEMPT_TIMEOUT_MS + 1, 1000) {

                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;

                    if (secondsRemaining > 0) {

                        if (mGestureContentView != null) {
                            mGestureContentView.setEnableTouch(false);
                        }
                        mTextTip.setTextColor(mErrorColor);
                        mTextTip.setText(secondsRemaining + " 秒后重试");
                        // Only the first tick of a lockout notifies the JS callback, and that path
                        // also closes the screen immediately.
                        if (flagforCallback) {
                            flagforCallback = false;
                            if (jsapiCallback != null) {
                                jsapiCallback.onGesturePasswordError();
                                getActivity().finish();
                            }
                        }
                    } else {

                        flagforCallback = true;
                        if (mGestureContentView != null) {
                            mGestureContentView.setEnableTouch(true);
                        }
                        mTextTip.setTextColor(mNoticeTxtColor);
                        mTextTip.setText("请绘制手势密码");
                    }
                }

                public void onFinish() {

                    // Re-enables every descendant and resets the failure count, so the next
                    // lockout needs the full number of wrong tries again.
                    disableSubControls(mGestureContentView,true);
                    disableSubControls(mGestureContainer,true);

                    mTextReset.setEnabled(true);
                    text_additional.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    /**
     * Depth-first walk that sets enabled on every descendant, handling nested groups before the
     * group itself. The group passed in is not changed.
     */
    void disableSubControls(ViewGroup viewGroup,boolean enabled){

        //在此禁止viewGroup中的元素点击
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup)
                disableSubControls((ViewGroup) v,enabled);
            v.setEnabled(enabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header and, when visible, the status bar take the configured background colour.
        getHeader().setBackgroundColor(mBackgroundColor);

        if (getBaseLayout().getStatusbarContent().getVisibility() == View.VISIBLE) {
            setStausBarColor(mBackgroundColor);
        }

        // Verify mode hides the back button, matching backHandle, which consumes back in that
        // mode.
        if ("verify".equals(funType)){

            getHeader().getBackBtn().setVisibility(View.GONE);
        }else {
            getHeader().getBackBtn().setVisibility(View.VISIBLE);
            Drawable backdrawable=getResources().getDrawable(R.drawable.top_back);
            backdrawable.clearColorFilter();
            backdrawable.setColorFilter(mHeaderTextColor, PorterDuff.Mode.SRC_IN);
            getHeader().getBackBtn().setBackgroundDrawable(backdrawable);
        }

        getHeader().getTitleView().setTitleColor(mHeaderTextColor);
    }

    /**
     * Releases the broadcast helper as soon as the screen starts closing. The null check keeps
     * onDestroy from destroying it a second time.
     */
    @Override
    public void finish() {
        super.finish();
        if (mGestureCallback != null){
            mGestureCallback.destroy();
            mGestureCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending lockout and a running countdown so neither touches views after
        // destruction.
        mhandler.removeCallbacks(attemptLockout);
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
        if (mGestureCallback != null){
            mGestureCallback.destroy();
            mGestureCallback = null;
        }
    }

}
