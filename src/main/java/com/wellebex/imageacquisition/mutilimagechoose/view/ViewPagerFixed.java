/*
 * Subclasses the support ViewPager without changing its behaviour, so it can be named in layouts
 * under its own class.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support library's ViewPager, for use in layouts.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
