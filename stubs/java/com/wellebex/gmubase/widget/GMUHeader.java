package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the host framework: a page's header, a back button and a title.
 */
public class GMUHeader extends LinearLayout {
    private final ImageButton mBackBtn;
    private final TitleView mTitleView;

    public GMUHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        mBackBtn = new ImageButton(context);
        addView(mBackBtn, new LayoutParams(height, height));
        mTitleView = new TitleView(context);
        addView(mTitleView, new LayoutParams(0, height, 1));
    }

    public ImageButton getBackBtn() {
        return mBackBtn;
    }

    public TitleView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public static class TitleView extends TextView {
        public TitleView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(18);
        }

        public void setTitleColor(int color) {
            setTextColor(color);
        }
    }
}
