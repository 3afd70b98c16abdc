package com.wellebex.gesturepasswordgmu.JSAPI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gesturepasswordgmu.R;
import com.wellebex.gesturepasswordgmu.core.FingerprintCore;
import com.wellebex.gesturepasswordgmu.gesturePwGMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.manager.PageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
    private IPluginCallback mPluginCallback = null;
    /**
     * Created lazily by initFingerprintCore and set back to null by preVerifyOpeation when no
     * fingerprint dialog is showing, so a later check can build one bound to the then-current
     * activity.
     */
    private FingerprintCore mFingerprintCore;//指纹识别辅助类
    /**
     * Failure counter for the open fingerprint dialog; it starts at 1 and is put back to 1 when a
     * dialog opens or the limit trips.
     */
    private int errorCount = 1;

    /**
     * 设置插件回调接口。
     * @param callback
     */
    public void setPluginCallback(IPluginCallback callback) {
        // Without a callback every result and error below is dropped, since each send is guarded
        // by a null check.
        this.mPluginCallback = callback;
    }

    /**
     * Answers whether the requested method can be used, sending "true" or "false" as strings under
     * result; a null params sends no reply at all.
     */
    public void preVerifyOpeation(JSONObject params) {
        String verifyType = null;
        if (params != null) {
            // getString throws when verifyType is absent, which becomes error 10001; unlike
            // verifyOpeation, an empty value passes here and ends in the 10002 branch.
            try {
                //获得验证类型
                verifyType = params.getString("verifyType");

            } catch (JSONException e) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[verifyType]参数不存在");
                }
                e.printStackTrace();
                return;
            }
            if ("FP".equalsIgnoreCase(verifyType)) {       //指纹验证

                // Built from the current activity only if no core exists yet.
                if (mFingerprintCore == null) {
                    initFingerprintCore(PageManager.getInstance().getCurrentActivity());
                }

                try {
                    // Only hardware support is checked, not whether fingerprints are enrolled, so
                    // "true" can still lead to the not-enrolled path in
                    // startFingerprintRecognitionFromJSAPI.
                    if (!mFingerprintCore.isSupport()) {
                        JSONObject result = new JSONObject();
                        result.put("result", "false");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("result", "true");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    }
                } catch (JSONException e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                    e.printStackTrace();
                }

                // The core is kept only while a fingerprint dialog is on screen, because that
                // dialog's buttons and the failure handler still use it.
                if (fingerDialog == null || !fingerDialog.isShowing()) {
                    mFingerprintCore = null;
                }
            } else if ("GL".equalsIgnoreCase(verifyType)) {

                // A gesture lock counts as available only when a non-empty password is stored;
                // null or "" gives "false".
                String password = AppConfig.getGesturePW();
                if (TextUtils.isEmpty(password)) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", "false");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", "true");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[verifyType]参数不正确");
                }
            }
        }
    }

    /**
     * Runs a verification: a missing verifyType gives 10001, a blank one after trimming gives
     * 10002, and any exception thrown in the branches becomes 10004.
     */
    public void verifyOpeation(JSONObject params) {
        if (params == null || !params.has("verifyType")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[verifyType]");
            }
            return;
        }

        try {
            if (params != null) {

                //获得验证类型
                String verifyType = params.optString("verifyType", "").trim();

                if (TextUtils.isEmpty(verifyType)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[verifyType]不能为空!");
                    }
                } else if ("FP".equalsIgnoreCase(verifyType)) {       //指纹验证
                    startFingerVerify(params);
                } else if ("GL".equalsIgnoreCase(verifyType)) {
                    // The clear operation matches "clear" exactly (case-sensitive), wipes the
                    // stored password, turns the gesture switch off, and answers "success" even
                    // when nothing was stored.
                    if (params.has("GLOpeationType") && "clear".equals(params.optString("GLOpeationType"))) {
                        String lock = AppConfig.getGesturePW();
                        if (!TextUtils.isEmpty(lock)) {
                            AppConfig.setGesturePW("");
                            AppConfig.setGestureSwitch(false);
                        }
                        JSONObject result = new JSONObject();
                        result.put("result", "success");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } else {
                        // Any other or missing GLOpeationType opens the gesture page with the full
                        // params.
                        startGesturePasswordVerify(params);
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[verifyType]参数不正确");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * 启动gmu://lock
     *
     * @param params
     */
    public void startGesturePasswordVerify(JSONObject params) {
        // The page gets the caller's params nested under paramsFromJSAPI; if that put fails, the
        // page is still opened with an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("paramsFromJSAPI", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is assigned on the activity class rather than sent with the page, so it
        // must be set before openGmu, and the most recently assigned LightJSAPI receives the
        // results.
        gesturePwGMUActivity.jsapiCallback = this.jsapiCallback;
        GmuManager.getInstance().openGmu(PageManager.getInstance().getCurrentActivity(), "gmu://lock", jsonObject, null);
    }


    /**
     * Turns gesture page events into result values. All outcomes, failures included, go through
     * sendSuccessInfoJavascript; the fail channel carries only JSON errors (10004).
     */
    private gesturePwGMUActivity.JSAPICallback jsapiCallback = new gesturePwGMUActivity.JSAPICallback() {

        @Override
        public void onGesturePasswordSet(String content) {
            try {
                String result = "fail";
                // Set, update and verify treat any non-empty content as success and null or empty
                // as fail; for example, content "" gives {"result":"fail"}.
                if (!TextUtils.isEmpty(content)) {
                    result = "success";
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", result);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordUpdate(String content) {

            try {
                String result = "fail";
                if (!TextUtils.isEmpty(content)) {
                    result = "success";
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", result);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordVerify(String content) {

            try {
                String result = "fail";
                if (!TextUtils.isEmpty(content)) {
                    result = "success";
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", result);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordClose(String content) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Close forwards content unchanged as the result, so its values come from the
                // gesture page.
                jsonObject.put("result", content);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordAdditional() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "additional");
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordOther() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "other");
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }

        @Override
        public void onGesturePasswordError() {
            try {
                JSONObject jsonObject = new JSONObject();
                // Errors report "fail", the same value an empty verify result gives, so the two
                // cannot be told apart from the result alone.
                jsonObject.put("result", "fail");
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }
    };

    /**
     * Any exception from reading the current activity, building the core or showing the dialog is
     * reported as 10004.
     */
    public void startFingerVerify(JSONObject params) {
        try {
            startFingerprintRecognitionFromJSAPI(PageManager.getInstance().getCurrentActivity(), params);
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    // ================================== start 指纹方法 start ===================================
    private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {

        // Built with the no-argument Handler constructor, so it runs on the Looper of the thread
        // that constructs this LightJSAPI; each failed attempt reaches it one second later.
        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A late message that arrives after the dialog was closed by success, cancel or
                // other is ignored and does not count.
                if (fingerDialog == null || !fingerDialog.isShowing()) {
                    return;
                }
                errorCount++;
                // Trace: the dialog opens with errorCount 1, and failures raise it to 2, 3, 4, 5
                // and then 6. The fifth failure therefore stops authentication, closes the dialog
                // and reports "fail", while the first four only show a retry toast.
                if (errorCount > 5) {
                    errorCount = 1;
                    if (mFingerprintCore.isAuthenticating()) mFingerprintCore.cancelAuthenticate();
                    if (fingerDialog != null && fingerDialog.isShowing()) {
                        fingerDialog.dismiss();
                    }

                    Toast.makeText(PageManager.getInstance().getCurrentActivity(), "指纹验证失败次数过多，关闭验证！", Toast.LENGTH_SHORT).show();
                    if (mPluginCallback != null) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("result", "fail");
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PageManager.getInstance().getCurrentActivity(), "指纹验证失败，请重试！", 800).show();
                }
            }
        };

        @Override
        public void onAuthenticateError(int errMsgId) {

        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {

        }

        @Override
        public void onAuthenticateSuccess() {
            // Drops failures still waiting out their one-second delay, so they are never counted
            // after a success.
            messageHandler.removeMessages(999);

            //关闭硬件
            mFingerprintCore.cancelAuthenticate();
            if (fingerDialog != null && fingerDialog.isShowing()) {
                fingerDialog.dismiss();
            }
            if (mPluginCallback != null) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    mPluginCallback.sendSuccessInfoJavascript(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            // Each failure is queued with what 999, the code onAuthenticateSuccess removes, and
            // delayed by 1000 ms, so a success within that second cancels the pending count.
            Message message = new Message();
            message.what = 999;
            message.setTarget(messageHandler);
            messageHandler.sendMessageDelayed(message, 1000);
        }
    };

    /**
     * Every new core gets mResultListener, so all cores made by this object share one failure
     * handler and one counter.
     */
    private void initFingerprintCore(Context context) {
        mFingerprintCore = new FingerprintCore(context, true);
        mFingerprintCore.setFingerprintManager(mResultListener);
    }

    /**
     * Package-private and shared: preVerifyOpeation and the failure handler both check whether it
     * is showing before acting.
     */
    AlertDialog fingerDialog = null;

    /**
     * 启动指纹识别sensor
     */
    public void startFingerprintRecognitionFromJSAPI(final Context context, JSONObject params) {
        // Reuses a core left by preVerifyOpeation or an earlier check; otherwise binds a new one
        // to the given context.
        if (mFingerprintCore == null) {
            initFingerprintCore(context);
        }

        // Unsupported and not-enrolled devices are reported on the success channel with a Chinese
        // message as result, not "false" or "fail".
        if (!mFingerprintCore.isSupport()) {
            if (mPluginCallback != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "手机系统不支持指纹识别");
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (!mFingerprintCore.isHasEnrolledFingerprints()) {
            Toast.makeText(PageManager.getInstance().getCurrentActivity(), "未检测到存在的指纹，请先到系统的设置中录入指纹!", Toast.LENGTH_SHORT).show();
            // Opens the general system settings screen alongside the reply, not a dedicated
            // fingerprint screen.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            PageManager.getInstance().getCurrentActivity().startActivity(intent);
            if (mPluginCallback != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "未检测到存在的指纹，请先到系统的设置中录入指纹!");
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            fingerDialog = builder.create();
            // Back presses and outside touches cannot close it, so it only goes away through
            // cancel, other, success or the fifth failure.
            fingerDialog.setCancelable(false);
            fingerDialog.setCanceledOnTouchOutside(false);

            // show comes before getWindow().setContentView because AlertDialog installs its own
            // content on first show, which would replace a layout set earlier.
            fingerDialog.show();
            // Reset before authentication starts, so failures from an earlier dialog do not carry
            // over.
            errorCount = 1;
            mFingerprintCore.startAuthenticate();
            Window window = fingerDialog.getWindow();
            window.setContentView(R.layout.dialog_finger);

            LinearLayout linearvertical = (LinearLayout) window.findViewById(R.id.linearvertical);
            TextView cancle = (TextView) window.findViewById(R.id.cancle);
            TextView text_other = (TextView) window.findViewById(R.id.text_other);

            // The second button and its layout are shown only for a non-empty otherTitle; null
            // params or a missing or empty title hide both.
            if (params != null) {
                String otherTitle = params.optString("otherTitle", "");
                if (!TextUtils.isEmpty(otherTitle)) {
                    text_other.setVisibility(View.VISIBLE);
                    linearvertical.setVisibility(View.VISIBLE);
                    text_other.setText(otherTitle);
                } else {
                    text_other.setVisibility(View.GONE);
                    linearvertical.setVisibility(View.GONE);
                    text_other.setText("");
                }
            } else {
                text_other.setVisibility(View.GONE);
                linearvertical.setVisibility(View.GONE);
                text_other.setText("");
            }

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Authentication is cancelled only if still running, and "cancel" is reported
                    // before the dialog closes.
                    if (mFingerprintCore.isAuthenticating()) mFingerprintCore.cancelAuthenticate();
                    if (mPluginCallback != null) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("result", "cancel");
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    fingerDialog.dismiss();
                }
            });

            text_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same teardown as cancel, but reports "other" so the page can offer its
                    // alternative.
                    if (mFingerprintCore.isAuthenticating()) mFingerprintCore.cancelAuthenticate();
                    if (mPluginCallback != null) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("result", "other");
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    fingerDialog.dismiss();
                }
            });
        }

    }
}
