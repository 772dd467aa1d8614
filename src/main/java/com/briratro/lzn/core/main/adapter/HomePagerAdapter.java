/*
 * Supplies one HomePagerFragment per title to a view pager, creating each from its title with a
 * flag that is true only for the first page. setPrimaryItem records the position and fragment the
 * pager currently shows, and getCurrentTitle reads that position. Before the first call to
 * setPrimaryItem, getCurrentTitle reports the title at index 0.
 */
package com.briratro.lzn.core.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.briratro.lzn.core.main.fragment.HomePagerFragment;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    private int currentPosition;

    private HomePagerFragment currentFragment;

    public HomePagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    public String getCurrentTitle() {
        return titles.get(currentPosition);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return HomePagerFragment.newInstance(titles.get(position), (position == 0));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast assumes every page object came from getItem.
        currentFragment = (HomePagerFragment) object;
        currentPosition = position;
    }
}
