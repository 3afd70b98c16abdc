package com.wellebex.gmubase.manager;

import android.content.SharedPreferences;

import com.wellebex.hybrid.manager.HybridApplication;

/**
 * Stand-in for the host framework's settings: the gesture password, its switch and the
 * fingerprint choice, kept in the application's SharedPreferences.
 */
public class AppConfig {
    private static SharedPreferences prefs() {
        return HybridApplication.getInstance().getSharedPreferences("hybrid-config", 0);
    }

    public static String getGesturePW() {
        return prefs().getString("gesture.password", "");
    }

    public static void setGesturePW(String password) {
        prefs().edit().putString("gesture.password", password).commit();
    }

    public static boolean getGestureSwitch() {
        return prefs().getBoolean("gesture.switch", false);
    }

    public static void setGestureSwitch(boolean on) {
        prefs().edit().putBoolean("gesture.switch", on).commit();
    }

    public static String getOpenFinger() {
        return prefs().getString("gesture.openFinger", "");
    }

    public static void setOpenFinger(String openFinger) {
        prefs().edit().putString("gesture.openFinger", openFinger).commit();
    }
}
