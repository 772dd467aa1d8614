/*
 * Hosts two tabs in a ViewPager with a tab strip: a recommend list at position 0 and a broke list
 * at position 1. Tab changes are logged to analytics and remembered in currentTab. A
 * TabSelectEvent from the host is turned into a reselect event for whichever tab is current. The
 * starting tab is taken from MainActivity.initialTopTab, which is then reset to 0. The search icon
 * opens search with the current tab as a 1-based number.
 */
package com.briratro.lzn.core.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.ui.PagerSlidingTabStrip;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.event.BrokeTabEvent;
import com.briratro.lzn.event.RecommendReselectEvent;
import com.briratro.lzn.event.TabSelectEvent;
import com.briratro.lzn.third.stats.AnalyticsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class LiveFragment extends BaseFragment {
    /**
     * Two titles, so getCount always gives 2 and pages 0 and 1.
     */
    private static final String[] titles = {"推荐", "爆料"};
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private LivePagerAdapter pagerAdapter;
    private ImageView searchIcon;
    private int tabTextSize = 18;
    private MainActivity mainActivity;
    /**
     * Written by selectTab and read by onEventMainThread to route reselect events.
     */
    private int currentTab = 0;

    public LiveFragment() {
    }

    /**
     * Stores the index first, then logs "tj" for 0 and "bl" for 1. Other indexes are stored
     * without a log.
     */
    private void selectTab(int i) {
        currentTab = i;
        switch (i) {
            case 0:
                AnalyticsHelper.onEventWithParam(getActivity(), "broke_tab", "tj");
                break;
            case 1:
                AnalyticsHelper.onEventWithParam(getActivity(), "broke_tab", "bl");
                break;
            default:
                return;
        }

    }

    private void bindListeners() {
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                selectTab(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedPage = pager.getCurrentItem();
                // Search gets a 1-based page: tab 0 sends 1 and tab 1 sends 2.
                SearchActivity.start(getActivity(), selectedPage + 1);

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw. onViewCreated
        // later reads initialTopTab through it.
        mainActivity = (MainActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // destroyed but the fragment lives.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, null);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Forwards a tab-select to the current page's own event: RecommendReselectEvent for 0 and
     * BrokeTabEvent for 1.
     */
    @Subscribe
    public void onEventMainThread(TabSelectEvent tabSelectEvent) {
        switch (currentTab) {
            case 0:

                EventBus.getDefault().post(new RecommendReselectEvent());
                break;
            case 1:
                EventBus.getDefault().post(new BrokeTabEvent());
                break;
            default:
                return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        tabs.setUnderlineColorResource(R.color.transparent);
        tabs.setIndicatorColorResource(R.color.white);
        tabs.setTextColorResource(R.color.textcolor_fbc5c6);
        tabs.setTextPreColorResource(R.color.white);
        tabs.setTextSize(tabTextSize);
        // A limit of 2 covers both pages, so neither page's fragment view is torn down when
        // switching.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new LivePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The page listener is not yet bound, so the first tab is recorded and logged directly
        // here.
        selectTab(0);
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        // Bound before the switch below, so opening on another tab records it in currentTab.
        bindListeners();
        // Uses the host's requested tab once and then resets it, so later views start on tab 0
        // unless the host sets it again.
        pager.setCurrentItem(mainActivity.initialTopTab);
        mainActivity.initialTopTab = 0;

    }

    public class LivePagerAdapter extends FragmentPagerAdapter {

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gives the broke list, and every other position gives a recommend list
            // created with false. FragmentPagerAdapter calls this only when it has no fragment for
            // that position yet.
            switch (position) {
                case 1:
                    return new BrokeFragment();
                default:
                    return RecommendFragment.newInstance(false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
