package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the host framework: a page's frame, the status bar space, the header and the
 * content.
 */
public class GMUBaseLayout extends LinearLayout {
    private final View mStatusbarContent;
    private final GMUHeader mHeader;
    private final FrameLayout mContent;

    public GMUBaseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mStatusbarContent = new View(context);
        mStatusbarContent.setVisibility(GONE);
        addView(mStatusbarContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeader = new GMUHeader(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public View getStatusbarContent() {
        return mStatusbarContent;
    }

    public GMUHeader getHeader() {
        return mHeader;
    }

    public FrameLayout getContent() {
        return mContent;
    }
}
