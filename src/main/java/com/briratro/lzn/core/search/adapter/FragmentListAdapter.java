/*
 * Feeds a fragment pager from a list given at construction. The list is held by reference, so its
 * size and order at the moment of each call decide the page count and which fragment a position
 * returns.
 */
package com.briratro.lzn.core.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.isEmpty() ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie within 0 to size-1, because List.get throws IndexOutOfBoundsException
        // otherwise.
        return fragments.get(position);
    }
}
