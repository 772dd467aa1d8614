/*
 * Hosts seven category tabs, each an InventoryPageFragment created with its tab title, in a
 * ViewPager driven by a TabPageIndicator that draws an icon and a title per tab. Each page
 * selection is logged with its tab title. The fragment is registered on the default EventBus from
 * onCreate until onDestroy, and every InventoryEvent makes the page currently shown as primary
 * call autoRefresh. A back button that finishes the activity is shown only when the
 * "rootInActivity" argument is true, as attachToActivity sets it.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.event.InventoryEvent;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.support.ThrottledClickListener;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.viewpagetab.TabPageIndicator;
import com.briratro.lzn.ui.viewpagetab.TabViewProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class InventoryFragment extends BaseFragment {

    /**
     * The order here sets page order, the analytics parameter and the index into tabIconResIds.
     * The two arrays must keep the same length, currently seven.
     */
    final String[] tabTitles = { "精选", "种草机", "生活家", "吃货党", "穿搭志", "数码控", "育婴园" };

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView titleLeft;

    private boolean showBackButton;
    /**
     * Set by PageAdapter.setPrimaryItem. It stays null until the pager has chosen a primary page,
     * and until then events are ignored.
     */
    private InventoryPageFragment currentPageFragment;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            trackTabSelected(position);
        }
    };

    private void trackTabSelected(int position) {
        // The position indexes tabTitles, so it must lie between 0 and 6.
        AnalyticsHelper.onEventWithParam(getActivity(), "qingdan_fl", tabTitles[position]);
    }

    /**
     * An inner class, so it can read tabTitles and write currentPageFragment on the outer
     * fragment.
     */
    class PageAdapter extends FragmentPagerAdapter implements TabViewProvider {
        final int[] tabIconResIds = new int[] { R.drawable.display_ic_home, R.drawable.display_ic_seeding, R.drawable.display_ic_house, R.drawable.display_ic_food,
                R.drawable.display_ic_clothes, R.drawable.display_ic_digital, R.drawable.display_ic_baby };

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for that position is already
            // held by the manager. Each page gets its category title.
            return InventoryPageFragment.newInstance(tabTitles[position]);
        }

        @Override
        public View createView(int index, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.inventory_sort_header_item, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, int index) {
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            // Icons are picked by the same index as the titles.
            ivImage.setImageResource(tabIconResIds[index]);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(tabTitles[index]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only ever creates InventoryPageFragment pages.
            currentPageFragment = (InventoryPageFragment) object;
        }
    }

    private void initViews(View view) {
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        titleLeft = (TextView) view.findViewById(R.id.title_left);
        // The child fragment manager keeps the pages nested inside this fragment's lifecycle.
        PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pageAdapter);

        // The first tab is logged explicitly because the page listener reports changes only.
        trackTabSelected(0);

        tabIndicator.setCurrentItem(2, true);
        tabIndicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageListener);
        tabIndicator.setScrollIndicator(false);

        // The back arrow finishes the hosting activity, with rapid repeat taps filtered by
        // ThrottledClickListener.
        if (showBackButton) {
            titleLeft.setVisibility(View.VISIBLE);
            titleLeft.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            titleLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Launches a SingleFragmentActivity hosting this fragment with the back button enabled.
     */
    public static void attachToActivity(Context activity) {
        Intent i = SingleFragmentActivity.createIntent(activity, InventoryFragment.class, createBundle(true));
        activity.startActivity(i);
    }

    public static Bundle createBundle(boolean showBackButton) {
        Bundle b = new Bundle();
        // The flag is stored under "rootInActivity" and read back in onCreate as showBackButton.
        b.putBoolean("rootInActivity", showBackButton);
        return b;
    }

    public static InventoryFragment newInstance(boolean showBackButton) {
        InventoryFragment f = new InventoryFragment();
        f.setArguments(createBundle(showBackButton));
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton = getArguments().getBoolean("rootInActivity");
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, even while it has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(InventoryEvent event) {
        if (currentPageFragment != null) {
            currentPageFragment.autoRefresh();
        }
    }
}
