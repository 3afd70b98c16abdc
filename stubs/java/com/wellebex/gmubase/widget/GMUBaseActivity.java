package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * Stand-in for the host framework's native page: the params that GmuManager passed, the page's
 * .gmu config named by its gmu:// address, and the frame with header and content.
 */
public abstract class GMUBaseActivity extends Activity {
    protected JSONObject mInputParam;
    protected GmuConfig mGmuConfig;
    protected GMUBaseLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputParam = GmuManager.paramsOf(getIntent().getStringExtra(GmuManager.EXTRA_PARAMS));
        Uri address = getIntent().getData();
        if (address != null) {
            mGmuConfig = GmuConfig.load(this, address.getHost());
        }
        mLayout = new GMUBaseLayout(this);
        mLayout.getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
        if (mInputParam.has("title")) {
            getHeader().setTitle(mInputParam.optString("title"));
        }
        setContentView(mLayout);
        onSetContentView(this, mLayout);
        onInitPage();
    }

    protected abstract void onSetContentView(Context context, ViewGroup root);

    protected abstract void onInitPage();

    public GMUHeader getHeader() {
        return mLayout.getHeader();
    }

    public GMUBaseLayout getBaseLayout() {
        return mLayout;
    }

    public void setStausBarColor(int color) {
        mLayout.getStatusbarContent().setBackgroundColor(color);
    }

    public Activity getActivity() {
        return this;
    }

    public void onBackButtonClicked(View v) {
        finish();
    }
}
