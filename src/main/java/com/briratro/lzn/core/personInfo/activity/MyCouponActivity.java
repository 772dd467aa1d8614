/*
 * Shows the user's coupons on two swipeable pages, one for usable coupons and one for expired
 * ones. Each page is a MyCouponBaseFragment that learns its request URL from its arguments Bundle.
 * onCreate inflates the layout, then calls initData, initView, initListener and initState in that
 * order: it looks up the views, builds the fragment list, gives the ViewPager its adapter, and
 * finally wires the clicks. Tab headers and the pager stay in step both ways: tapping a header
 * moves the pager, and the pager's page-change callback recolours the headers through selectTab.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.coupon.fragment.MyCouponBaseFragment;
import com.briratro.lzn.core.search.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseFragActivity {
    private TextView titleLeftView;
    private TextView titleMiddleView;
    private TextView titleRightView;
    private LinearLayout usableLayout;
    private LinearLayout expireLayout;
    private TextView usableTextView;
    private TextView usableLine;
    private TextView expireTextView;
    private TextView expireLine;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private MyCouponBaseFragment usableFragment;
    private MyCouponBaseFragment expireFragment;
  
    /**
     * Colours the chosen tab's text and underline in the key colour, and greys the other tab's
     * text with a transparent underline. Index 0 is the usable tab; any other index, such as 1, is
     * treated as the expired tab.
     */
    private void selectTab(int index) {
        if (index == 0) {
            usableLine.setBackgroundColor(getResources().getColor(R.color.key));
            usableTextView.setTextColor(getResources().getColor(R.color.key));
            expireTextView.setTextColor(getResources().getColor(R.color.textcolor_757380));
            expireLine.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            usableLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            usableTextView.setTextColor(getResources().getColor(R.color.textcolor_757380));
            expireTextView.setTextColor(getResources().getColor(R.color.key));
            expireLine.setBackgroundColor(getResources().getColor(R.color.key));
        }
    }

    @Override
    protected void initView() {
        // The order of this list fixes the page positions: usable is position 0 and expired is 1,
        // matching selectTab and the header click handlers.
        fragments = new ArrayList<Fragment>();
        usableFragment = new MyCouponBaseFragment();
        expireFragment = new MyCouponBaseFragment();
        
        // The fragment reads its URL from the KEY_URL argument, so both pages share one class and
        // differ only in this Bundle.
        Bundle bundleUsable = new Bundle();
        bundleUsable.putString(MyCouponBaseFragment.KEY_URL, UrlConfig.GET_USABLE_COUPON);
        usableFragment.setArguments(bundleUsable);
        
        Bundle bundleExpire = new Bundle();
        bundleExpire.putString(MyCouponBaseFragment.KEY_URL, UrlConfig.GET_EXPIRE_COUPON);
        expireFragment.setArguments(bundleExpire);
        
        fragments.add(usableFragment);
        fragments.add(expireFragment);
        // Kept for initListener, which hands it to the pager adapter, so it must be set before
        // that call runs.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        // In onCreate this runs before initView, so these lookups cannot depend on the fragment
        // list, which does not exist yet.
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleMiddleView = (TextView) findViewById(R.id.title_middle);
        titleRightView = (TextView) findViewById(R.id.title_right);
        usableLayout = (LinearLayout) findViewById(R.id.usable_ll);
        usableTextView = (TextView) findViewById(R.id.usable_tv);
        usableLine = (TextView) findViewById(R.id.usable_line);
        expireLayout = (LinearLayout) findViewById(R.id.expire_ll);
        expireTextView = (TextView) findViewById(R.id.expire_tv);
        expireLine = (TextView) findViewById(R.id.expire_line);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(R.string.back);
        titleRightView.setVisibility(View.GONE);
        titleMiddleView.setText(getText(R.string.coupon_title));
        // A limit of one keeps the neighbouring page built, so with only two pages both fragments
        // stay alive once created.
        viewPager.setOffscreenPageLimit(1);
        // The adapter receives the fragments in list order, so pager positions line up with the
        // indices that selectTab and the header clicks use.
        viewPager.setAdapter(new FragmentListAdapter(fragmentManager, fragments));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void initState() {
        // Header clicks only move the pager; the recolouring happens afterwards, when
        // PageChangeListener sees the new page.
        usableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        expireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Only onPageSelected does anything; scroll progress and scroll-state changes are ignored.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        initData();
        initView();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
