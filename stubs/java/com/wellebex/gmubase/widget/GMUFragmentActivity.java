package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.wellebex.gmubase.manager.GmuManager;

/**
 * Stand-in for the host framework: the activity that shows a fragment page, named by the extra
 * EXTRA_FRAGMENT, with the params as its arguments.
 */
public class GMUFragmentActivity extends Activity {
    public static final String EXTRA_FRAGMENT = "gmu.fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(GmuManager.EXTRA_PARAMS, getIntent().getStringExtra(GmuManager.EXTRA_PARAMS));
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), args);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
