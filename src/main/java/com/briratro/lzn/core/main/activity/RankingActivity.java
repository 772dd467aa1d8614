/*
 * Shows a two-tab ranking screen in a ViewPager: tab 0 holds PopularCouponFragmentNew and tab 1
 * holds Rank24Fragment. The starting tab comes from the "tabIndex" intent extra, or from saved
 * state after recreation. The adapter's setPrimaryItem keeps currentTab and currentFragment
 * pointing at the visible page, so the share button acts on that page and the saved index matches
 * it. Each tab selection logs analytics event "phb" with "mq" for tab 0 and "rm" otherwise.
 */
package com.briratro.lzn.core.main.activity;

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
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.core.main.fragment.PopularCouponFragmentNew;
import com.briratro.lzn.core.main.fragment.Rank24Fragment;
import com.briratro.lzn.core.share.Shareable;
import com.briratro.lzn.support.ui.TitleBar;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.viewpagetab.TabPageIndicator;
import com.briratro.lzn.ui.viewpagetab.TabViewProvider;
import com.briratro.lzn.util.ViewUtil;

/**
 * 排行榜页面
 */
public class RankingActivity extends SimpleFragActivity {

    private TitleBar titleBar;

    private ViewPager viewPager;

    private TabPageIndicator tabIndicator;

    /**
     * Indexed by page position; its length must match getCount, which returns 2.
     */
    private final String[] tabTitles = {"喵券", "快报"};

    /**
     * tabIndex picks the starting page: 0 for the first tab, 1 for the second.
     */
    public static void start(Context context, int tabIndex) {
        Intent intent = new Intent(context, RankingActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        context.startActivity(intent);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            onTabSelected(position);
        }
    };

    /**
     * notifyDataSetChanged re-binds the tab views so the bold title follows the selection.
     */
    private void onTabSelected(int index) {
        tabIndicator.notifyDataSetChanged();
        AnalyticsHelper.onEventWithParam(this, "phb", index == 0 ? "mq" : "rm");
    }

    /**
     * Set by the adapter when the pager makes a page primary; until then it is null and share does
     * nothing.
     */
    private Shareable currentFragment;
    private int currentTab;

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(android.view.View v) {

            if (v.getId() == titleBar.getLeftId()) {
                finish();
            } else if (v.getId() == titleBar.getRightIconId()) {
                shareCurrent();
            }
        }
    };

    private void shareCurrent() {
        if (currentFragment != null) {
            currentFragment.share();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_viewpager);
        initView();
        // Saved state takes priority over the intent; with neither, tab 0 is shown.
        currentTab = savedInstanceState == null
                ? getIntent().getIntExtra("tabIndex", 0)
                : savedInstanceState.getInt("tabIndex");
        initListener();
        initState();
    }

    @Override
    protected void initView() {
        titleBar = new TitleBar(findViewById(R.id.title));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabs);
    }

    @Override
    protected void initListener() {
        titleBar.setMiddleText("排行榜");
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // The starting tab is logged here as well as on later page changes.
        onTabSelected(currentTab);
        tabIndicator.setBottomLineHeight(1, false);
        tabIndicator.setmBottomLineColor(getResources().getColor(R.color.divider_color));
        tabIndicator.setIndicatorHeight(2, true);
        tabIndicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        // Opens the pager on currentTab.
        tabIndicator.setViewPager(viewPager, currentTab);
        tabIndicator.setOnPageChangeListener(pageListener);
        tabIndicator.notifyDataSetChanged();
    }

    @Override
    protected void initState() {
        titleBar.setOnClickListener(titleClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTab follows setPrimaryItem, so this stores the page on screen, not only the
        // starting one.
        outState.putInt("tabIndex", currentTab);
    }

    class TabAdapter extends FragmentPagerAdapter implements TabViewProvider {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public View createTabView(int position, LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.tab_ranking, parent, false);
        }

        @Override
        public void bindTabView(View view, int position) {
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(tabTitles[position]);

            // Bold marks the selected tab's title, normal weight the rest.
            if (textView.isSelected()) {
                ViewUtil.setBold(textView);
            } else {
                ViewUtil.setNormal(textView);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the coupon ranking and 1 the 24-hour ranking; any other position
            // gets null, which getCount of 2 rules out.
            if (position == 0) {
                return PopularCouponFragmentNew.newInstance(true);
            } else if (position == 1) {
                return Rank24Fragment.newInstance(true);
            } else {
                return null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof Shareable) {
                currentFragment = (Shareable) object;
            }
            currentTab = position;
        }

    }

}
