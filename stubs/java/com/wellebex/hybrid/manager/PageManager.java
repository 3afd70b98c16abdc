package com.wellebex.hybrid.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the host framework: tracks the activity that was resumed last.
 */
public class PageManager implements Application.ActivityLifecycleCallbacks {
    private static final PageManager sInstance = new PageManager();
    private Activity mCurrentActivity;

    public static PageManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
