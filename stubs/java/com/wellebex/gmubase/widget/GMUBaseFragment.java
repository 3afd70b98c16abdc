package com.wellebex.gmubase.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * Stand-in for the host framework's fragment page: the params from its arguments, and the frame
 * with header and content.
 */
public abstract class GMUBaseFragment extends Fragment {
    protected JSONObject mInputParam;
    private GMUBaseLayout mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mInputParam = GmuManager.paramsOf(args == null ? null : args.getString(GmuManager.EXTRA_PARAMS));
        mLayout = new GMUBaseLayout(getActivity());
        mLayout.getContent().addView(onCreateContentView(inflater, mLayout.getContent(), savedInstanceState));
        onInitPage();
        return mLayout;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    protected abstract void onInitPage();

    public GMUHeader getHeader() {
        return mLayout.getHeader();
    }
}
