/*
 * Serves a ViewPager from a fixed list of ready views, adding a page's view to the pager when it
 * is needed and removing it when it is dropped.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page per view of the list; no list gives no pages.
 */
public class MyPageAdapter extends PagerAdapter {
    private ArrayList<View> listViews;

    public MyPageAdapter(ArrayList<View> listViews, Context context) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews == null ? 0 : listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view itself is the key returned by instantiateItem, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is returned for a position each time, so it must be detached before
        // the pager asks again; destroyItem removes it.
        View view = listViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
