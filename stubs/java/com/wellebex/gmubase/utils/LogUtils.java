package com.wellebex.gmubase.utils;

import android.util.Log;

/**
 * Stand-in for the host framework's logging helper.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
