/*
 * Hosts a tabbed pager of seven category pages, each a JkjPagerFragment built for one category
 * string. It runs either inside the main activity, where the title is hidden, or alone in a
 * SingleFragmentActivity via attachToActivity, where the title acts as a back button. The adapter
 * gives each tab a label and an icon that switches between selected and normal images, and
 * setPrimaryItem records the visible page. A JkjReselectEvent then tells that page to autoRefresh;
 * EventBus registration runs from onCreate to onDestroy.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.event.JkjReselectEvent;
import com.briratro.lzn.third.baichuan.BaichuanHelper;
import com.briratro.lzn.ui.viewpagetab.TabPageIndicator;
import com.briratro.lzn.ui.viewpagetab.TabViewProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JkjFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView titleView;
    /**
     * Null until the pager first sets a primary item; afterwards always the page on screen.
     */
    private JkjPagerFragment currentPage;
    private boolean inMainActivity;

    /**
     * Order must match both icon arrays in the adapter; its length sets the page count and the
     * offscreen limit.
     */
    final String[] categories = {"精选", "居家", "食品", "服饰", "美妆", "母婴", "数码"};

    private void bindViews(View rootView) {
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        titleView = (TextView) rootView.findViewById(R.id.title_left);
    }

    /**
     * Starts a standalone activity with inMainActivity false, so the title shows as a back button.
     */
    public static void attachToActivity(Context context) {
        Intent intent = SingleFragmentActivity.createIntent(context, JkjFragment.class, createArgs(false));
        context.startActivity(intent);
    }

    private View.OnClickListener cartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the id, so only the cart view opens the cart.
            if (v.getId() == R.id.iv_cart) {
                BaichuanHelper.openMyCarts(getActivity());
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                getActivity().finish();
        }
    };

    private void setupPager(View view) {
        if (inMainActivity) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText("返回");
            titleView.setOnClickListener(backClickListener);
        }
        view.findViewById(R.id.iv_cart).setOnClickListener(cartClickListener);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        // A limit equal to the number of pages keeps every created page alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(categories.length);
        // Tab 0 is selected before the indicator is linked to the pager.
        tabIndicator.setSelectedTab(0, true);
        tabIndicator.setScrollIndicator(false);
        tabIndicator.setViewPager(viewPager);

    }

    /**
     * Uses the child fragment manager, so the pages belong to this fragment and not to the
     * activity.
     */
    class TabPagerAdapter extends FragmentPagerAdapter implements TabViewProvider {

        /**
         * Index i holds the icon for categories[i]; a shorter array would throw in bindTabView.
         */
        final int[] iconsNormal = {R.drawable.jkj_sort_ic_pick_n,
                R.drawable.jkj_sort_ic_house_n,
                R.drawable.jkj_sort_ic_food_n,
                R.drawable.jkj_sort_ic_cloth_n,
                R.drawable.jkj_sort_ic_beauty_n,
                R.drawable.jkj_sort_ic_baby_n,
                R.drawable.jkj_sort_ic_phone_n};
        final int[] iconsSelected = {R.drawable.jkj_sort_ic_pick_s,
                R.drawable.jkj_sort_ic_house_s,
                R.drawable.jkj_sort_ic_food_s,
                R.drawable.jkj_sort_ic_cloth_s,
                R.drawable.jkj_sort_ic_beauty_s,
                R.drawable.jkj_sort_ic_baby_s,
                R.drawable.jkj_sort_ic_phone_s};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public View createTabView(int position, LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.tab_jkj, container, false);
        }

        @Override
        public void bindTabView(View tabView, int position) {
            // The selected state is added before the empty state set; a state list takes the first
            // entry that matches, and the empty set matches everything, so reversing them would
            // hide the selected icon.
            StateListDrawable bg = new StateListDrawable();

            Drawable checkedBg = ContextCompat.getDrawable(getActivity(), iconsSelected[position]);
            Drawable normalBg = ContextCompat.getDrawable(getActivity(), iconsNormal[position]);

            bg.addState(new int[]{android.R.attr.state_selected},
                    checkedBg);
            bg.addState(new int[]{},
                    normalBg);

            ImageView imageView = (ImageView) tabView.findViewById(R.id.iv_image);
            imageView.setImageDrawable(bg);

            TextView textView = (TextView) tabView.findViewById(R.id.tv_title);
            textView.setText(categories[position]);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the category string at its position, e.g. position 2 gets "食品".
            return JkjPagerFragment.newInstance(categories[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Every page comes from getItem, so the cast to JkjPagerFragment holds.
            currentPage = (JkjPagerFragment) object;
        }
    }

    /**
     * Shared by attachToActivity and newInstance so both store the flag under the same key.
     */
    public static Bundle createArgs(boolean inMainActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("inMainActivity", inMainActivity);
        return bundle;
    }

    public static JkjFragment newInstance(boolean inMainActivity) {
        Bundle bundle = createArgs(inMainActivity);

        JkjFragment jkjFragment = new JkjFragment();
        jkjFragment.setArguments(bundle);

        return jkjFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Assumes arguments exist; a fragment made without newInstance or createArgs would throw
        // here.
        inMainActivity = getArguments().getBoolean("inMainActivity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jkj, container, false);
        bindViews(rootView);

        setupPager(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(JkjReselectEvent event) {
        // Does nothing if no page has become primary yet.
        if (currentPage != null) {
            currentPage.autoRefresh();
        }
    }

}
