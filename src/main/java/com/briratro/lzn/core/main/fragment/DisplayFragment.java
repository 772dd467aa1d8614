/*
 * Hosts two tabbed pages in a ViewPager under a tab strip, plus a header with an avatar and an
 * action button that both act only through LoginChecker. The avatar URL is read from the "headUrl"
 * key of the "userInfo" prefs and loaded with Volley's ImageLoader; a login success reloads it and
 * a sign-out restores the default icon. The current page and current child fragment are tracked so
 * that a TabRequestEvent becomes an InventoryEvent or a RefreshEvent2 for the visible page, and
 * activity results reach the visible child. The host must be MainActivity, whose initialTopTab
 * picks the starting page once and is then reset to 0.
 */
package com.briratro.lzn.core.main.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.display.BasePersonalSunListActivity;
import com.briratro.lzn.core.display.ImgSelectActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.core.main.ui.PagerSlidingTabStrip;
import com.briratro.lzn.core.personInfo.callback.SignOutCallback;
import com.briratro.lzn.event.InventoryEvent;
import com.briratro.lzn.event.RefreshEvent2;
import com.briratro.lzn.event.TabRequestEvent;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.VolleyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class DisplayFragment extends BaseFragment implements
        LoginActivity.LoginStateListener, SignOutCallback {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private DisplayPagerAdapter pagerAdapter;
    /**
     * The array length sets the page count, and each index matches the page built by getItem and
     * its title.
     */
    private static final String[] tabTitles = new String[] { "清单", "晒单" };
    private ImageView rightIv;
    private CircleImageView leftIv;
    private int tabTextSize = 18;
    private ImageLoader imageLoader;

    private MainActivity mainActivity;
    /**
     * Set by the adapter's setPrimaryItem; stays null until a primary page exists.
     */
    private Fragment currentFragment;

    /**
     * Follows the selected page so TabRequestEvent is routed to the page on screen.
     */
    private int currentPage = 0;

    private void bindViews(View view) {
        leftIv = (CircleImageView) view.findViewById(R.id.left_iv);
        rightIv = (ImageView) view.findViewById(R.id.right_iv);
    }

    private void initImageLoader() {
        imageLoader = VolleyManager.getImageLoader();
    }

    /**
     * The same drawable is the default and the error image, so the default icon shows while
     * loading and when the URL fails.
     */
    private void loadAvatar(View view) {

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(leftIv,
                R.drawable.display_ic_user, R.drawable.display_ic_user);
        String url = PrefsHelper.getStringIn(getCustomActivity(), "headUrl", "",
                "userInfo");
        imageLoader.get(url, listener);
    }

    private void refreshAvatar() {
        loadAvatar(leftIv);
    }

    private void setListeners() {
        leftIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The user's list is opened, with an empty string argument, only from onLoggedIn.
                new LoginChecker(getCustomActivity(), new LoginCallback() {

                    @Override
                    public void onLoggedIn() {
                        BasePersonalSunListActivity.start(getCustomActivity(), "");
                    }
                }).requireLogin();
            }
        });

        rightIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new LoginChecker(getCustomActivity(), new LoginCallback() {

                    @Override
                    public void onLoggedIn() {
                        Intent intent2 = new Intent(getCustomActivity(), ImgSelectActivity.class);
                        startActivity(intent2);
                    }
                }).requireLogin();
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void loginSuccess() {
        loadAvatar(leftIv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the visible child page; nothing is forwarded before one is set.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_display, null);
        bindViews(view);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabStrip.setUnderlineColorResource(R.color.transparent);
        tabStrip.setIndicatorColorResource(R.color.white);

        tabStrip.setTextColorResource(R.color.textcolor_fbc5c6);
        tabStrip.setTextPreColorResource(R.color.white);
        tabStrip.setTextSize(tabTextSize);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new DisplayPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With two pages and a limit of 1, both pages are kept alive while either is shown.
        viewPager.setOffscreenPageLimit(1);

        // 4 dp is converted to pixels with the display metrics before being used as the gap
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        // initialTopTab is read once here and then set back to 0, so later recreations start on
        // the first page.
        viewPager.setCurrentItem(mainActivity.initialTopTab);
        currentPage = viewPager.getCurrentItem();

        // initialize the tab
        mainActivity.initialTopTab = 0;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the header views and tab strip it wires up are already
        // bound.
        initImageLoader();
        refreshAvatar();
        setListeners();
    }

    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for a
     * position yet, so each page is built once and then reused.
     */
    public class DisplayPagerAdapter extends FragmentPagerAdapter {

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Keeps the page the pager treats as primary, which is where onActivityResult sends
            // results.
            currentFragment = (Fragment) object;
        }

        public DisplayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment frag = null;
            switch (position) {
                case 0:
                    frag = new InventoryPageFragment();
                    break;
                case 1:
                    frag = new SunListFragment();
                    break;
                default:
                    break;
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * currentPage 0 posts InventoryEvent, 1 posts RefreshEvent2; any other value posts nothing.
     */
    @Subscribe
    public void onEventMainThread(TabRequestEvent tabRequestEvent) {
        switch (currentPage) {
            case 0:
                EventBus.getDefault().post(new InventoryEvent());
                break;

            case 1:
                EventBus.getDefault().post(new RefreshEvent2());
                break;
        }
    }

    @Override
    public void signOut() {
        leftIv.setImageResource(R.drawable.display_ic_user);
    }
}
