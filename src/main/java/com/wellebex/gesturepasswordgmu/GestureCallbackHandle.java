/*
 * Links the lock page with the host app through broadcasts. One shared instance, bound to the
 * application context, registers a receiver that finishes the lock page on FINISH_ACTION. It also
 * sends in-app broadcasts carrying a string under EXTRA_CONTENT, including bottom-button presses
 * with the view id. registReciever and destroy pair up, and destroy allows registering again.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 手势密码页与原生应用之间的广播：页面的结果以广播发给原生应用，
 * 原生应用发送 FINISH_ACTION 广播关闭手势密码页
 */
public class GestureCallbackHandle {

    /** 广播内容的 key */
    public static final String EXTRA_CONTENT = "content";
    /** 关闭手势密码页 */
    public static final String FINISH_ACTION = "FINISH_ACTION";
    /** 点击了自定义的底部按钮，内容为按钮的 id */
    public static final String BOTTOM_BTN_ACTION = "BOTTOM_BTN_ACTION";

    private static GestureCallbackHandle instance;

    private Context mContext;
    private BroadcastReceiver mReceiver;

    private GestureCallbackHandle(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass, and the application context is kept so no activity is held.
     */
    public static GestureCallbackHandle getInstace(Context context) {
        if (instance == null) {
            instance = new GestureCallbackHandle(context.getApplicationContext());
        }
        return instance;
    }

    /** 注册关闭手势密码页的广播 */
    public void registReciever() {
        // Returns early when already registered, so repeated calls don't register a second
        // receiver.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                gesturePwGMUActivity.fininsh();
            }
        };
        IntentFilter filter = new IntentFilter(FINISH_ACTION);
        // From Android 13 the export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering FINISH_ACTION here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /** 发送应用内广播给原生应用 */
    public void sendBroadcast(Context context, String action, String content) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }

    /** 自定义底部按钮的点击 */
    public void setBottomBtnPress(int viewId) {
        sendBroadcast(mContext, BOTTOM_BTN_ACTION, String.valueOf(viewId));
    }

    /** 注销广播 */
    public void destroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Cleared so registReciever can register again after destroy, and a second destroy
            // does nothing.
            mReceiver = null;
        }
    }
}
