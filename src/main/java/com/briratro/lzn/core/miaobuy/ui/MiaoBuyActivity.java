/*
 * Hosts a two-tab pager of MiaoBuyFragment pages for channels "0" and "1", under a title bar with
 * back and share buttons. The launching intent's channel and tag extras default to "0" and "new".
 * The channel picks the tab shown first, and only that channel's fragment gets the tag as its sort
 * order. Selecting a page calls onPageSelected on the stored fragment so it can post its first
 * load; this happens through the pager listener, or when the adapter builds the launch channel's
 * fragment. Share details are fetched by POST during setup, and again when a fragment reports in
 * while none are held, and fragments push their totals back through updateTabTitles.
 */
package com.briratro.lzn.core.miaobuy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.share.ShareHelper;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.model.ShareModel;
import com.briratro.lzn.ui.viewpagetab.CustomTabProvider;
import com.briratro.lzn.ui.viewpagetab.TabPageIndicator;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.Map;

/**
 * 秒杀页面:正在抢购/抢购预告
 */
public class MiaoBuyActivity extends BaseFragActivity {

    //TabPageIndicator对应的tab的标题
    private String[] tabTitles = new String[]{"正在抢购", "抢购预告"};

    /**
     * descript:正在抢购-0 抢购预告-1
     */
    private String channel;
    /**
     * Sort tag from the intent, or defaultTag when empty; it is handed only to the fragment whose
     * channel matches channel.
     */
    private String tag;
    /**
     * descript:当进入页面时,没有任何channel指向的话,此项为默认channel
     */
    private final String defaultChannel = "0";

    /**
     * descript:默认排序标签(price/hot/new)
     */
    private final String defaultTag = "new";

    /**
     * descript:各tab对应的fragment
     */
    private MiaoBuyFragment[] fragments = new MiaoBuyFragment[2];

    /**
     * title_left 返回
     * title_middle 标题
     * rightIcon 分享
     * favoritesIcon 收藏夹
     */
    private TextView titleLeftView;
    private TextView titleMiddleView;
    private ImageView titleRightIcon;
    private ImageView favoritesIcon;

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * Null until a share-info response with ret 0 arrives; share() does nothing while it is null.
     */
    private ShareModel shareModel;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.title_right_iv:
                    share();
                    break;
            }
        }
    };

    /**
     * Null or empty extras are replaced by defaultChannel and defaultTag in onCreate.
     */
    public static void start(Context context, String channel, String tag) {
        Intent intent = new Intent(context, MiaoBuyActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Stores the data only when ret is 0, so a failed or non-zero response leaves shareModel
     * unchanged and onFragmentAttached can request it again.
     */
    Response.Listener<BaseModel<ShareModel>> shareListener = new Response.Listener<BaseModel<ShareModel>>() {
        @Override
        public void onResponse(BaseModel<ShareModel> response) {
            if (response != null && response.getRet() == 0) {
                shareModel = response.getData();
            }
        }
    };

    /**
     * Posts pf=mqg; the TypeToken carries the generic BaseModel<ShareModel> type so the response
     * parses into that shape.
     */
    private void requestShareInfo() {
        executeRequest(new GsonTypeRequest<BaseModel<ShareModel>>(Request.Method.POST, UrlConfig.POST_SHARE, new TypeToken<BaseModel<ShareModel>>() {
        }.getType(), shareListener, createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("pf", "mqg");
            }
        }, false);
    }

    private void share() {
        if (shareModel != null) {
            String title = shareModel.getTitle();
            String text = shareModel.getContent();
            String shareUrl = shareModel.getLink();
            String image = shareModel.getImg_link();
            ShareHelper.showShareDialog(this, title, text, image, shareUrl, shareCallback);
        }
    }

    /**
     * Errors and cancels are ignored; only completion triggers the server report.
     */
    private ShareHelper.ShareResultCallback shareCallback = new ShareHelper.ShareResultCallback() {
        @Override
        public void onError(String type) {

        }

        @Override
        public void onComplete(String type) {
            // The successful share is reported to SUCCESS_SHARE only for logged-in users.
            if (LoginState.isLoggedIn(MiaoBuyActivity.this)) {
                reportShareSuccess();
            }
        }

        @Override
        public void onCancel(String type) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            notifyPageSelected(position);
        }
    };

    /**
     * position indexes fragments, so it must be 0 or 1; a slot that has not been filled yet is
     * skipped.
     */
    private void notifyPageSelected(int position) {
        Log.e("Base2Activity", "onPageSelectedOrSet: " + position);
        MiaoBuyFragment fragment = fragments[position];
        if (fragment != null) fragment.onPageSelected();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
     * position, so fragments recreated by the system reach this activity through setPrimaryItem
     * instead.
     */
    class TabPagerAdapter extends FragmentPagerAdapter implements CustomTabProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Building the launch channel's fragment is where the intent's sort tag is applied and
            // its first load is requested; the other tab keeps its own default sort.
            // notifyPageSelected runs before the fragment is returned, and the fragment's
            // onPageSelected only posts its load to a handler.
            if (position == 0) {
                fragments[0] = MiaoBuyFragment.newInstance("0");
                if ("0".equals(channel)) {
                    fragments[0].setTag(tag);
                    notifyPageSelected(0);
                }
                return fragments[0];
            }
            if (position == 1) {
                fragments[1] = MiaoBuyFragment.newInstance("1");
                if ("1".equals(channel)) {
                    fragments[1].setTag(tag);
                    notifyPageSelected(1);
                }
                return fragments[1];
            }
            // getCount keeps position in 0..1, so this is not reached by the pager.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Re-stores the current page's fragment so fragments[] also holds instances that were
            // restored without getItem.
            if (object instanceof MiaoBuyFragment) {
                fragments[position] = (MiaoBuyFragment) object;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public View getCustomTabView(int position, LayoutInflater inflater, ViewGroup container) {
            // Position 0 gets image0 and every other position gets image1.
            View view = inflater.inflate(R.layout.tab_miaobuy, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            imageView.setImageResource(position == 0 ? R.drawable.tab_miaobuy_image0 : R.drawable.tab_miaobuy_image1);
            return view;
        }

        @Override
        public void updateTabView(View view, int position) {
            // Reads the current tabTitles entry, so titles changed by updateTabTitles show
            // whenever the indicator rebuilds this view.
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(tabTitles[position]);
        }
    }

    /**
     * Each tab title is the string resource formatted with that tab's count; for example, total0 =
     * 12 puts 12 into the tab_miaobuying format for tab 0. The array is changed in place, then the
     * indicator is told to rebuild.
     */
    public void updateTabTitles(int total0, int total1) {
        tabTitles[0] = String.format(getString(R.string.tab_miaobuying), total0 > 0 ? (Object) total0 : total0);
        tabTitles[1] = String.format(getString(R.string.tab_forenotice), total1 > 0 ? (Object) total1 : total1);
        tabIndicator.notifyDataSetChanged();
    }

    /**
     * Requests share info only if none is held, so a first request that failed or returned
     * non-zero gets another try.
     */
    public void onFragmentAttached(Fragment fragment) {
        if (shareModel == null) {
            requestShareInfo();
        }
    }

    /**
     * Runs after initData in onCreate and only starts the share-info request.
     */
    @Override
    protected void initView() {
        requestShareInfo();
    }

    /**
     * Looks up every view field; it must run before initListener and initState, which dereference
     * them.
     */
    @Override
    protected void initData() {
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleMiddleView = (TextView) findViewById(R.id.title_middle);
        titleRightIcon = (ImageView) findViewById(R.id.title_right_iv);
        favoritesIcon = (ImageView) findViewById(R.id.title_favorites_iv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabs);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(R.string.back);
        titleMiddleView.setText(getResources().getString(R.string.miao_buy));
        titleRightIcon.setVisibility(View.VISIBLE);
        favoritesIcon.setVisibility(View.GONE);
        // The adapter is set before the indicator is bound. Channel "1" opens on the second tab,
        // and any other value opens on the first.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        if ("1".equals(channel))
            tabIndicator.setViewPager(viewPager, 1);
        else
            tabIndicator.setViewPager(viewPager);
        tabIndicator.setIndicatorHeight(1, false);
        tabIndicator.setmBottomLineColor(getResources().getColor(R.color.divider_color));
        tabIndicator.setUnderlineHeight(2, true);
        tabIndicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        // Page changes are observed through the indicator so every selection reaches
        // notifyPageSelected.
        tabIndicator.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initState() {
        // Back finishes the activity and the right icon opens the share dialog, both through
        // clickListener.
        findViewById(R.id.title_left).setOnClickListener(clickListener);
        titleRightIcon.setOnClickListener(clickListener);
    }

    /**
     * Posts fixed parameters with the default success listener; synchronized serialises concurrent
     * callers on this activity instance.
     */
    protected synchronized void reportShareSuccess() {
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.SUCCESS_SHARE, BaseModel.class, DefaultListeners.getSuccessListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("type", "other").with("data", "");
            }
        }, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read and defaulted before setContentView and the init calls, because
        // initListener picks the start tab from channel and getItem compares against channel and
        // tag.
        channel = getIntent().getStringExtra("channel");
        tag = getIntent().getStringExtra("tag");
        if (TextUtils.isEmpty(channel)) channel = defaultChannel;
        if (TextUtils.isEmpty(tag)) tag = defaultTag;
        setContentView(R.layout.activity_tab_viewpager);
        initData();
        initView();
        initListener();
        initState();
    }
}
