package com.wellebex.hybrid.manager;

import android.app.Application;

import com.wellebex.logcollector.LogCollector;

/**
 * Stand-in for the host framework's application: it keeps the page manager up to date and
 * starts the log collector (crash capture, then the upload of pending logs).
 */
public class HybridApplication extends Application {
    private static HybridApplication sInstance;

    public static HybridApplication getInstance() {
        return sInstance;
    }

    public PageManager getPageManager() {
        return PageManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(PageManager.getInstance());
        LogCollector.init(this);
        LogCollector.getInstance().upload();
    }
}
