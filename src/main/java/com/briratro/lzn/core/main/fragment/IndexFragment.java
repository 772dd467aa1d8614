/*
 * Builds the home screen: a paged content list with a header whose banner carousel, HTML block,
 * campaign entry images, scrolling headline ticker and unread-count badge are each filled by a
 * separate Volley request. onCreateView inflates the layout, adds the list header, injects views
 * and calls initData; onActivityCreated then runs initView, which fires every initial request, and
 * initListeners. Refresh paths (swipe, XList callback, reselect event, reload callback, long
 * pause) all reach doRefresh, which resets the paging cursors and re-issues every request, while
 * loadMore pages forward with the cursor from the last response. The isFirstPage and isLoading
 * flags decide whether a content response replaces or appends list data and how a failure is
 * shown. mHandler carries the headline carousel, the once-per-second adapter tick and several
 * delayed callbacks, all cleared in onDestroy.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.IndirectHtmlActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.request.HomeRequest;
import com.briratro.lzn.core.main.request.ReadIdsProvider;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.activity.FilterActivity;
import com.briratro.lzn.core.main.adapter.BannerPagerAdapter;
import com.briratro.lzn.core.main.adapter.HomeItemAdapter;
import com.briratro.lzn.core.main.model.BannerModel;
import com.briratro.lzn.core.main.model.CampaignModel;
import com.briratro.lzn.core.main.model.CountModel;
import com.briratro.lzn.core.main.model.HomeHtmlModel;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.core.main.model.ToutiaoModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.core.sign.ui.SignFragment;
import com.briratro.lzn.core.siri.SiriActivity;
import com.briratro.lzn.db.HomeCache;
import com.briratro.lzn.event.HomeReselectEvent;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.scheme.HuimScheme;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.AutoTextView;
import com.briratro.lzn.ui.CustomSwipeRefreshLayout;
import com.briratro.lzn.ui.autoscrollpage.AutoScrollViewPager;
import com.briratro.lzn.ui.viewpagetab.CirclePageIndicator;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.NetworkImageView2;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Marked deprecated. It acts as the ReadIdsProvider handed to each HomeRequest, and as the list's
 * listener for fab hiding, refresh and load-more callbacks.
 */
@Deprecated
public class IndexFragment extends BaseFragment implements ReadIdsProvider, XListViewNew.HideFabListener, XListViewNew.XListViewListener {
    Logger logger = new Logger("FragmentIndex");
    /**
     * Created in initData, so it exists before initView sets it on the list and before
     * initListeners and the scroll listener use it.
     */
    private HomeItemAdapter homeAdapter;
    private ImageLoader imageLoader;

    @ViewInject(R.id.title_left)
    private ImageView titleLeft;

    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;

    @ViewInject(R.id.id_sign)
    private ImageView signIcon;

    @ViewInject(R.id.make_cent)
    private ImageView makeCentIcon;

    @ViewInject(R.id.expandablelist)
    private XListViewNew listView;
    /**
     * Read only by top(), which sends it as the detail id.
     */
    private int topId;

    @ViewInject(R.id.swipe_refresh_layout)
    private CustomSwipeRefreshLayout swipeRefresh;

    @ViewInject(R.id.fab)
    private FloatingActionButton fab;

    @ViewInject(R.id.the_gift)
    private NetworkImageView2 theGiftImage;

    @ViewInject(R.id.only_you)
    private NetworkImageView2 onlyYouImage;

    @ViewInject(R.id.touch_me)
    private NetworkImageView touchMeImage;

    @ViewInject(R.id.toutiaoAv)
    private AutoTextView toutiaoView;

    @ViewInject(R.id.tv_msg_count)
    private TextView msgCountView;

    @ViewInject(R.id.iv_tell_me)
    private TextView keywordView;

    @ViewInject(R.id.tv_subscription)
    private TextView subscriptionView;

    /**
     * Inflated at most once, on the first successful HTML response; webView stays null until then.
     */
    @ViewInject(R.id.viewstub_webview)
    private ViewStub webViewStub;

    @ViewInject(R.id.list_head_root)
    private LinearLayout listHeadRoot;

    /**
     * Null until the stub is inflated; destroyed and set back to null in onDestroy.
     */
    private WebView webView;

    @ViewInject(R.id.autoscroll_viewpager)
    private AutoScrollViewPager bannerPager;

    @ViewInject(R.id.indicator)
    private CirclePageIndicator bannerIndicator;

    @ViewInject(R.id.layout_banner)
    private FrameLayout bannerLayout;

    /**
     * Built on the first non-empty banner list and reused afterwards through setBanners.
     */
    private BannerPagerAdapter bannerAdapter;

    /**
     * Markup last handed to the WebView, kept so an identical response does not reload the page.
     */
    private String lastHtml;
    /**
     * Picks a size class from screen width and posts it as "spe": up to 700 gives "s", 701 to 800
     * gives "i", anything wider gives "l". A width of 720 sends "i"; 1080 sends "l". loadBanners
     * and loadCampaigns use the same mapping.
     */
    private void loadHomeHtml() {
        String screenPixel = "l";
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            screenPixel = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700
                && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            screenPixel = "i";
        }
        // Copied into a final local so the anonymous request subclass can capture it in getParams.
        final String spe = screenPixel;
        GsonTypeRequest<BaseModel<HomeHtmlModel>> req = new GsonTypeRequest<BaseModel<HomeHtmlModel>>(
                Request.Method.POST,
                UrlConfig.POST_HOME_HTML,
                new TypeToken<BaseModel<HomeHtmlModel>>() {
                }.getType(),
                homeHtmlListener(),
                errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("spe", "" + spe);
            }

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Sent with false, the flag that loadContent uses to ask for the reload layout, so a
        // failed header request never brings up that layout.
        executeRequest(req, false);
    }

    private Response.Listener<BaseModel<HomeHtmlModel>> homeHtmlListener() {
        return new Response.Listener<BaseModel<HomeHtmlModel>>() {
            // Returns early once the fragment is destroyed, because the response can arrive after
            // its views are gone.
            public void handleHomeHtml(BaseModel<HomeHtmlModel> homeHtmlModelBaseModel) {
                if (isDestroyed()) {
                    return;
                }
                // A ret of 0 marks success; anything else, or a null body, hides the block.
                if (homeHtmlModelBaseModel != null && homeHtmlModelBaseModel.getRet()==0) {

                    String html = homeHtmlModelBaseModel.getData().html;
                    int height = homeHtmlModelBaseModel.getData().height;

                    // The stub is inflated and the WebView configured only on the first success.
                    if (webView == null) {
                        webView = (WebView) webViewStub.inflate();
                        setupWebView(height);
                    }

                    // Makes the block visible again if an earlier failed response hid it.
                    if (webView.getVisibility() != View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }

                    // When a refresh returns the same markup, the page already shown is kept
                    // instead of being reloaded.
                    if (!TextUtils.isEmpty(lastHtml) && lastHtml.equals(html)) {
                        return;
                    }
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                    // Recorded only after the load call, so the next call compares against what is
                    // actually on screen.
                    lastHtml = html;
                } else {
                    // If the WebView was never inflated there is nothing to hide.
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponse(BaseModel<HomeHtmlModel> homeHtmlModelBaseModel) {
                handleHomeHtml(homeHtmlModelBaseModel);
            }
        };
    }

    /**
     * Stops auto-scroll while the request is in flight; showBanners restarts it when a non-empty
     * list arrives, and hideBanner keeps it stopped otherwise.
     */
    private void loadBanners() {

        String screenPixel = "l";
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            screenPixel = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700
                && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            screenPixel = "i";
        }
        final String spe = screenPixel;
        GsonTypeRequest<BaseListModel<BannerModel>> req = new GsonTypeRequest<BaseListModel<BannerModel>>(
                Request.Method.POST,
                UrlConfig.POST_ZHUANTI_BANNER,
                new TypeToken<BaseListModel<BannerModel>>() {
                }.getType(),
                bannerListener(),
                bannerErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("spe", "" + spe);
            }

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        executeRequest(req, false);

        bannerPager.stopAutoScroll();
    }

    private Response.Listener<BaseListModel<BannerModel>> bannerListener() {
        return new Response.Listener<BaseListModel<BannerModel>>() {
            // A successful response goes to showBanners, which itself hides the banner on a null
            // or empty list; any other ret hides it directly.
            public void handleBanners(BaseListModel<BannerModel> bannerModelBaseListModel) {
                if (bannerModelBaseListModel != null && bannerModelBaseListModel.getRet()==0) {
                    List<BannerModel> banners = bannerModelBaseListModel.getData();
                    showBanners(banners);
                } else {
                    hideBanner();
                }
            }

            @Override
            public void onResponse(BaseListModel<BannerModel> bannerModelBaseListModel) {
                handleBanners(bannerModelBaseListModel);
            }
        };
    }

    /**
     * Network errors leave the banner area exactly as it was, including a previously loaded set.
     */
    private Response.ErrorListener bannerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
    }

    /**
     * For a list of 3 banners the indicator gets count 3 and highlights the dot for the pager's
     * current item mapped through the adapter's real position; the pager then resumes
     * auto-scrolling.
     */
    private void showBanners(List<BannerModel> banners) {
        if (banners != null && banners.size() != 0) {
            if (bannerLayout.getVisibility() != View.VISIBLE) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter(getCustomActivity(), banners, imageLoader);
                bannerPager.setAdapter(bannerAdapter);
            } else {
                bannerAdapter.setBanners(banners);
            }
            bannerIndicator.setCount(banners.size());
            // Calls the page-change listener directly so the indicator reflects the current item
            // right after the count changes.
            pageChangeListener.onPageSelected(bannerPager.getCurrentItem());
            bannerIndicator.setSnap(true);
            bannerIndicator.refresh();
            bannerPager.startAutoScroll();
            return;
        }
        // Reached for a null or empty list.
        hideBanner();
    }

    /**
     * Also stops auto-scroll so the hidden pager stops paging.
     */
    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
        bannerPager.stopAutoScroll();
    }

    /**
     * Replaces the keyword hint only when the server sends a non-empty one. The push count is
     * capped for display: 150 shows "99", 5 shows "5". A count of 0 or less hides the badge and
     * switches the subscription label back to its default text.
     */
    private Response.Listener<BaseModel<CountModel>> countListener() {
        return new Response.Listener<BaseModel<CountModel>>() {
            public void handleCount(BaseModel<CountModel> countModelBaseListModel) {
                if (countModelBaseListModel != null && countModelBaseListModel.getRet()==0) {
                    CountModel countModel = countModelBaseListModel.getData();
                    if (countModel == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(countModel.getKeyword())) {
                        keywordView.setText(countModel.getKeyword());
                    }

                    int pushCount = countModel.getPushs();
                    if (pushCount > 0) {
                        if (pushCount > 99) {
                            pushCount = 99;
                        }
                        msgCountView.setVisibility(View.VISIBLE);
                        msgCountView.setText(String.valueOf(pushCount));
                        subscriptionView.setText("未读订阅");
                    } else {
                        // INVISIBLE rather than GONE, so the badge keeps its layout space.
                        msgCountView.setVisibility(View.INVISIBLE);
                        subscriptionView.setText("惠喵订阅");
                    }

                    countModel.getShoplists();
                }
            }

            @Override
            public void onResponse(BaseModel<CountModel> countModelBaseListModel) {
                handleCount(countModelBaseListModel);
            }
        };
    }

    /**
     * Drives a once-per-second refresh of the adapter's ticket states while the fragment is
     * resumed.
     */
    private Timer refreshTimer;
    /**
     * Cancels any earlier timer first, so repeated onResume calls leave one timer running. The
     * task fires immediately and then every 1000 ms; it runs on the timer thread, so it only posts
     * adapterTick to mHandler, which runs it on the main thread where the adapter may be touched.
     */
    private void startTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(adapterTick);
            }
        }, 0, 1000);
    }
    /**
     * The field keeps the cancelled timer; startTimer cancels it again, which has no effect on an
     * already cancelled Timer.
     */
    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Enables JavaScript, wide viewport and overview mode, and picks TEXT_AUTOSIZING layout on API
     * 19 and above, NORMAL below.
     */
    private void setupWebView(int height) {
        if (webView == null) {
            return;
        }

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(0);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            // Every navigation is routed through UrlRouter and then logged with the parsed scheme;
            // returning true keeps the WebView from navigating itself. An empty URL is swallowed
            // with no routing and no analytics event.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                UrlRouter.open(getActivity(), url);

                AnalyticsHelper.onEventWithParam(getActivity(), "home_h5", HuimScheme.parse(url));
                return true;
            }
        });
    }

    /**
     * Loaded from preferences in initData, with an empty string as the fallback.
     */
    private String tag = "";
    public Handler mHandler = new Handler();
    private boolean autoRefresh = true;  ///是否自动刷新

    /** 幻灯轮播间隔(ms) **/
    private final int carouselIntervalMs = 5000;
    /**
     * toutiaoCounter counts carousel ticks; toutiaoIndex is that count modulo the list size.
     */
    private int toutiaoCounter = 0, toutiaoIndex = 0;
    /**
     * The single pending headline carousel task, removed from mHandler whenever a new list is
     * shown.
     */
    private Runnable toutiaoRunnable;
    /**
     * Becomes true once a first-page response fills the adapter with at least one item; from then
     * on loadContent stops asking executeRequest for the reload layout.
     */
    private boolean hasListLoaded = false;
    /**
     * While canShowLoadingDialog is false, a request to show the dialog is remembered in
     * loadingDialogPending instead of being shown.
     */
    private boolean canShowLoadingDialog = true, loadingDialogPending = false;
    /**
     * Pauses the adapter during a fling and resumes it on any other scroll state; it is passed to
     * the fab when the fab is attached to the list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == SCROLL_STATE_FLING) {
                homeAdapter.paused = true;
            } else {
                homeAdapter.paused = false;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    /**
     * Registered in initData before any banner arrives, so the null check covers selections that
     * happen before the adapter exists. Pager positions go through getRealPosition before reaching
     * the indicator, whose count is the banner list size.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            if (bannerAdapter != null) {
                bannerIndicator.onPageSelected(bannerAdapter.getRealPosition(i));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Restarts banner auto-scroll, refreshes the unread count only when logged in, picks the sign
     * or points icon, and restarts the tick timer.
     */
    @Override
    public void onResume() {
        super.onResume();

        bannerPager.startAutoScroll();

        if (LoginState.isLoggedIn(getCustomActivity())) {
            loadMessageCount();
        }
        updateSignState();
        startTimer();
    }

    /**
     * Stops auto-scroll and the tick timer; the headline carousel on mHandler keeps its pending
     * callback.
     */
    @Override
    public void onPause() {
        super.onPause();

        bannerPager.stopAutoScroll();
        stopTimer();
    }

    private final int pageSize = 30;
    /**
     * Cursors taken from the last content response; forwardPage feeds loadMore, and both are reset
     * to 0 by doRefresh.
     */
    private int backPage = 0, forwardPage = 0;
    /**
     * Sends the same "spe" size class as the other header requests, at the request's default
     * priority.
     */
    protected void loadCampaigns() {
        String screenPixel = "l";
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            screenPixel = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700
                && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            screenPixel = "i";
        }
        final String spe = screenPixel;
        GsonTypeRequest<BaseListModel<CampaignModel>> req = new GsonTypeRequest<BaseListModel<CampaignModel>>(
                Request.Method.POST,
                UrlConfig.CAMPAIGN,
                new TypeToken<BaseListModel<CampaignModel>>() {
                }.getType(),
                responseCamListener(),
                errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("spe", "" + spe);
            }
        };

        executeRequest(req, false);
    }

    /**
     * A parameterless GET whose result feeds the keyword hint and unread badge.
     */
    protected void loadMessageCount() {
        GsonTypeRequest<BaseModel<CountModel>> req = new GsonTypeRequest<BaseModel<CountModel>>(
                Request.Method.GET,
                UrlConfig.GET_MESSAGE_COUNT,
                new TypeToken<BaseModel<CountModel>>() {}.getType(),
                countListener(),
                errorListener()) {

        };
        executeRequest(req, false);
    }

    /**
     * A GET with no parameters; a network error hides the ticker through toutiaoErrorListener.
     */
    private void loadToutiao() {
        GsonTypeRequest<BaseListModel<ToutiaoModel>> req = new GsonTypeRequest<BaseListModel<ToutiaoModel>>(
                Request.Method.GET,
                UrlConfig.GET_TOUTIAO,
                new TypeToken<BaseListModel<ToutiaoModel>>() {}.getType(),
                toutiaoListener(),
                toutiaoErrorListener());
        executeRequest(req, false);
    }

    private Response.Listener<BaseListModel<ToutiaoModel>> toutiaoListener() {
        return new Response.Listener<BaseListModel<ToutiaoModel>>() {
            // A successful but null or empty list leaves the ticker as it was; a non-zero ret
            // hides it.
            public void handleToutiao(BaseListModel<ToutiaoModel> toutiaoModelBaseListModel) {
                if (toutiaoModelBaseListModel != null && toutiaoModelBaseListModel.getRet()==0) {
                    if (toutiaoModelBaseListModel.getData() != null && !toutiaoModelBaseListModel.getData().isEmpty()) {
                        toutiaoView.setVisibility(View.VISIBLE);
                        showToutiao(toutiaoModelBaseListModel.getData());
                    }
                } else {
                    toutiaoView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(BaseListModel<ToutiaoModel> toutiaoModelBaseListModel) {
                handleToutiao(toutiaoModelBaseListModel);
            }
        };
    }

    /**
     * Expects a non-empty list, since it reads item 0 at once. One item is shown statically and
     * any running carousel is removed. With more items, item 0 is shown and a task swaps items
     * every 5000 ms: with 3 items the counter goes 1, 2, 3 and the index goes 1, 2, 0.
     */
    private void showToutiao(final List<ToutiaoModel> toutiaoList) {
        ///设置默认第一条滚动
        toutiaoIndex = 0;
        ToutiaoModel toutiaoModel = toutiaoList.get(toutiaoIndex);
        if (toutiaoList.size() == 1) {
            toutiaoView.setCurrentText(toutiaoModel.getTitle());
            toutiaoView.setCurrentLabel(toutiaoModel.getLabel());
            toutiaoView.setUrl(toutiaoModel.getUrl());
            if (toutiaoRunnable != null) {
                mHandler.removeCallbacks(toutiaoRunnable);
                toutiaoRunnable = null;
            }
        } else {
            toutiaoView.setCurrentText(toutiaoModel.getTitle());
            toutiaoView.setCurrentLabel(toutiaoModel.getLabel());
            toutiaoView.setUrl(toutiaoModel.getUrl());
            if (toutiaoRunnable != null) {
                mHandler.removeCallbacks(toutiaoRunnable);
                toutiaoRunnable = null;
            }
            toutiaoCounter = 0;
            toutiaoRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        toutiaoCounter++;
                        toutiaoIndex = toutiaoCounter % toutiaoList.size();
                        // Re-posts itself before touching the view, so an exception caught below
                        // does not end the rotation.
                        mHandler.postDelayed(this, carouselIntervalMs);
                        toutiaoView.setLabel(toutiaoList.get(toutiaoIndex).getLabel());
                        toutiaoView.setText(toutiaoList.get(toutiaoIndex).getTitle());
                        toutiaoView.setUrl(toutiaoList.get(toutiaoIndex).getUrl());
                        toutiaoView.resetAnimations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // The first swap waits a full interval because item 0 is already on screen.
            mHandler.postDelayed(toutiaoRunnable, carouselIntervalMs);
        }
    }

    private Response.ErrorListener toutiaoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toutiaoView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Runs from onCreateView after view injection, so bannerPager is bound. Banners page every
     * 4000 ms with an 800 ms transition.
     */
    protected void initData() {
        imageLoader = VolleyManager.getImageLoader();
        homeAdapter = new HomeItemAdapter(getActivity(), null, imageLoader);
        tag = PrefsHelper.getStringOr(getCustomActivity(), "tag", "");

        bannerPager.addOnPageChangeListener(pageChangeListener);
        bannerPager.setAutoScrollInterval(4000);
        bannerPager.setPageChangeDuration(800);
    }

    /**
     * Clears any deferred show request before dismissing.
     */
    @Override
    public void dismissDialog() {
        loadingDialogPending = false;
        super.dismissDialog();
    }

    @Override
    public void showLoadingDialog() {
        if (canShowLoadingDialog) {
            super.showLoadingDialog();
        } else {
            loadingDialogPending = true;
        }
    }

    /**
     * A deferred request is shown as soon as this is called, whatever value is passed.
     */
    @Override
    public void setCanShowLoadingDialog(boolean willShow) {
        canShowLoadingDialog = willShow;
        if (loadingDialogPending) {
            loadingDialogPending = false;
            super.showLoadingDialog();
        }
    }

    /**
     * Runs on the main thread each second via refreshTimer and mHandler.
     */
    private Runnable adapterTick = new Runnable() {
        @Override
        public void run() {
            homeAdapter.refreshAllTicketStates();
        }
    };
    /**
     * Set true by doRefresh and false by loadMore. It chooses between replacing and appending list
     * data, the delivery delay, and whether a failure shows a toast or a footer error.
     */
    private boolean isFirstPage = true;

    /**
     * With immediate false it re-posts itself with immediate true after 400 ms. The parameter
     * shadows the field, so the delayed call uses the page kind captured at the first call. A
     * first-page failure shows a toast and stops the swipe spinner; a later page shows the footer
     * error. Either way isLoading is cleared so the next refresh or load can start.
     */
    private void onLoadFailed(boolean isFirstPage, boolean immediate) {
        if (isDestroyed()) {
            return;
        }
        if (!immediate) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFailed(isFirstPage, true);
                }
            }, 400);
            return;
        }
        if (isFirstPage) {
            ToastUtil.showUpdatingToast(getCustomActivity(), getString(R.string.load_error));
            swipeRefresh.setRefreshing(false);
        } else {
            listView.showFooterError(getString(R.string.load_error));
        }
        isLoading = false;
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
    }

    /**
     * backId is sent as "id" and way as "way" ("back" for a fresh first page, "forward" for the
     * next page); currLabel is not sent. The HomeRequest also receives this fragment as its
     * read-ids provider. Delivery is held on mHandler for 1500 ms on a first page with the swipe
     * spinner shown, 800 ms on a first page without it, and 200 ms for later pages.
     */
    protected void loadContent(final int backId, String currLabel, final String way, boolean swipeShown) {
        HomeRequest req = new HomeRequest(
                Request.Method.POST,
                UrlConfig.POST_GETCONTENT,
                new TypeToken<HomeModel>() {
                }.getType(),
                homeListener(),
                errorMoreListener(), this) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("id", String.valueOf(backId)).with("way", way);
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };

        if (isFirstPage) {
            req.setDelayDelivery(mHandler, swipeShown ? 1500 : 800);
        } else {
            req.setDelayDelivery(mHandler, 200);
        }

        // Before any list has loaded, executeRequest is asked to show the reload layout. After
        // that, if executeRequest returns false, the failure goes through onLoadFailed after a 400
        // ms delay; with the list already loaded and a later page, the user then sees the footer
        // error.
        boolean showReloadLayout = !hasListLoaded;
        boolean newRequest = executeRequest(req, showReloadLayout);
        if (!showReloadLayout && !newRequest) {
            onLoadFailed(isFirstPage, false);
        }
    }

    /**
     * Stores both cursors from every response. A first page dismisses the loading dialog, stops
     * the spinner and replaces the list data; later pages append. hasListLoaded is set only when
     * the replaced data leaves the adapter non-empty.
     */
    private Response.Listener<HomeModel> homeListener() {
        return new Response.Listener<HomeModel>() {

            public void handleHome(HomeModel homeModels) {
                if (isDestroyed()) {
                    return;
                }
                isLoading = false;
                forwardPage = homeModels.getForward();
                backPage = homeModels.getBack();
                if (isFirstPage) {
                    dismissDialog();
                    swipeRefresh.setRefreshing(false);
                    ListUtils.setListData(listView, homeModels.getData(), homeAdapter);
                    if (homeAdapter.getCount() > 0) {
                        hasListLoaded = true;
                    }
                } else {
                    ListUtils.appendListData(listView, homeModels.getData(), getActivity(), homeAdapter);
                }
            }

            @Override
            public void onResponse(HomeModel homeModels) {
                handleHome(homeModels);
            }
        };
    }

    /**
     * isFirstPage is cleared before the isLoading check. With items present it pages forward from
     * forwardPage; with an empty adapter it starts again from id 0 going "back".
     */
    private void loadMore() {
        isFirstPage = false;
        if (!isLoading) {
            isLoading = true;
            if (homeAdapter.getCount() >= 1) {
                loadContent(forwardPage, "", "forward", false);
            } else {
                loadContent(0, "", "back", false);
            }
        }
    }

    /**
     * Turns off the list's own pull refresh and pull load, wires the reload callback to
     * refresh(false), shows the loading dialog and fires every initial request. The header was
     * added in onCreateView, before setAdapter runs here.
     */
    protected void initView() {
        titleMiddle.setText(getText(R.string.app_name));
        titleLeft.setImageDrawable(getResources().getDrawable(R.drawable.selector_ic_search));

        fab.hide();
        listView.setHideFab(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        swipeRefresh.setColorSchemeResources(R.color.key, R.color.key, R.color.key);

        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                refresh(false);
            }
        });

        // Dismissed when the first content page arrives or by errorMoreListener.
        showLoadingDialog();

        loadBanners();
        loadHomeHtml();
        // Same arguments doRefresh uses: start at id 0 going "back", with no swipe spinner delay.
        loadContent(0, "", "back", false);
        listView.setAdapter(homeAdapter);
        fab.attachToListView(listView, null, scrollListener);

        loadCampaigns();

        // 加载主页头条
        loadToutiao();
    }


    @Override
    protected void onPageTrackingReady() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, bracketing delivery of HomeReselectEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View injection and initData have already run in onCreateView, so initView and
        // initListeners can use the bound views and the adapter.
        initView();
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_index, container, false);
        listView = (XListViewNew) view.findViewById(R.id.expandablelist);
        addListHeader();
        ViewUtils.inject(this, view);
        initData();
        return view;
    }

    /**
     * Shows the spinner and jumps to the top; passing true makes the first-page response wait 1500
     * ms instead of 800.
     */
    @Subscribe
    public void onEventMainThread(HomeReselectEvent event) {
        swipeRefresh.setRefreshing(true);
        listView.setSelection(0);
        refresh(true);
    }

    private void refresh(boolean showSwipeProgress) {
        doRefresh(showSwipeProgress);
    }

    /**
     * If a load is already running it only stops the spinner. Otherwise it resets both cursors,
     * marks loading and re-issues every header request plus the first content page; the unread
     * count is requested only when logged in.
     */
    private void doRefresh(boolean showSwipeProgress) {
        isFirstPage = true;
        if (!isLoading) {
            backPage = forwardPage = 0;
            isLoading = true;
            loadBanners();
            loadHomeHtml();
            loadCampaigns();
            loadToutiao();
            loadContent(0, "", "back", showSwipeProgress);
            if (LoginState.isLoggedIn(getCustomActivity())) {
                loadMessageCount();
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * After more than 10 minutes paused, while the host is flagged as in the background and this
     * fragment is visible, the content is refreshed: a 12-minute pause triggers refresh(false), a
     * 5-minute pause does not.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isInBackground() && this.isVisible()) { // Activity不在前台
            long timeoutMillis = 10 * 60 * 1000; // 10min
            if (getPausedDuration() > timeoutMillis) {
                refresh(false);
            }
        }
    }

    private void addListHeader() {
        // Inflated with a null parent, so the header's root layout parameters are not applied from
        // a parent.
        View header = LayoutInflater.from(getCustomActivity()).inflate(R.layout.listview_head, null);
        listView.addHeaderView(header);
    }
    /**
     * 签到框活动入口
     */
    @OnClick(R.id.id_sign)
    public void sign(View view) {

        // The sign panel opens only after login succeeds, while the analytics event below is
        // logged on every tap.
        runAfterLogin(new OnCompleteListener() {
            @Override
            public void onComplete() {

                SignFragment.attachToActivity(getActivity());

            }
        });

        AnalyticsHelper.onEvent(getActivity(), "qiandao");
    }

    /**
     * Formats month and day only, so the comparison in updateSignState ignores the year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    /**
     * Compares the "today" value stored in the userInfo preferences with the current month-day.
     * Equal values show the points icon; anything else, including the fallback "1" when nothing is
     * stored, shows the sign icon.
     */
    private void updateSignState() {

        Date date = new Date();

        String currentDate = dateFormat.format(date);

        String today = PrefsHelper.getStringIn(getCustomActivity(), "today", "1", "userInfo");

        if (!today.equals(currentDate)) {
            showSignIcon();
        } else {
            showMakeCentIcon();
        }
    }

    /**
     * XList callbacks: refresh runs without the swipe spinner delay, and load-more pages forward.
     */
    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    /**
     * 主页title的左侧按钮,进行搜索
     */
    @OnClick(R.id.title_left)
    public void search(View view) {

        SearchActivity.start(getCustomActivity(), 0);

        AnalyticsHelper.onEvent(getActivity(), "sousuo");

    }

    @OnClick(R.id.make_cent)
    public void mackCent(View view) {
        runAfterLogin(new OnCompleteListener() {
            @Override
            public void onComplete() {
                SignFragment.attachToActivity(getActivity());
            }
        });
        AnalyticsHelper.onEvent(getActivity(), "jifen");
    }

    @OnClick(R.id.the_gift)
    public void gift(View view) {
        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), IndirectHtmlActivity.class);
        Bundle bundle = new Bundle();
        // Passes a fixed key under "url" for IndirectHtmlActivity to resolve.
        bundle.putString("url", "lingyuanchou");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.only_you)
    public void topic(View view) {
        // topicUrl1 comes from campaign slot 1 and stays empty until that slot loads with an
        // image.
        UrlRouter.open(getCustomActivity(), topicUrl1);
    }

    @OnClick(R.id.touch_me)
    public void touch(View view) {

        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), IndirectHtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "youhui");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @OnClick(R.id.fab)
    public void fab(View view) {
        ListUtils.scrollToTop(listView);
        fab.hide();
    }

    @OnClick(R.id.toutiaoAv)
    public void toutiao(View view) {
        // The URL of whichever headline the carousel last displayed.
        String url = toutiaoView.getUrl();
        UrlRouter.open(getCustomActivity(), url);
    }

    @OnClick(R.id.iv_i_want_buy)
    public void iWantBuy(View view) {
        // After login, opens SiriActivity with isFromIWantBuy set to true; subscription opens the
        // same screen with false.
        runAfterLogin(new OnCompleteListener() {
            @Override
            public void onComplete() {
                Intent intent = new Intent(getCustomActivity(), SiriActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromIWantBuy", true);
                intent.putExtras(bundle);
                startActivity(intent);
                AnalyticsHelper.onEvent(getActivity(), "temp");
            }
        });
    }

    /**
     * The sign and points icons are shown one at a time: each helper shows one and hides the
     * other.
     */
    private void showSignIcon() {

        signIcon.setVisibility(View.VISIBLE);
        makeCentIcon.setVisibility(View.GONE);
    }

    private void showMakeCentIcon() {

        signIcon.setVisibility(View.GONE);
        makeCentIcon.setVisibility(View.VISIBLE);
    }

    @Deprecated
    public void top(View view) {
        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + topId);
        bundle.putBoolean("isSelect", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private final int FILTER_REQUEST_CODE = 2;
    private final int TOP_REQUEST_CODE = 3;

    @Deprecated
    public void filter(View view) {
        startActivityForResult(new Intent(getCustomActivity(), FilterActivity.class), FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Item clicks are handled 80 ms later and dropped if the fragment is destroyed by then. The
     * swipe layout refreshes without the longer spinner delay.
     */
    protected void initListeners() {


        homeAdapter.setOnItemClickListener(new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        IndexFragment.this.onItemClick(view, position);
                    }
                }, 80);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

    }

    /**
     * Opens the item's URL first; 200 ms later it marks the bean read, redraws the list and
     * records the sid in memory and in HomeCache.
     */
    private void onItemClick(View view, final int position) {

        final HomeModel.DataBean bean = homeAdapter.getItem(position);

        UrlRouter.open(getActivity(), bean.getUrl());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bean.setHasRead(true);
                homeAdapter.notifyDataSetChanged();
                addHasReadItem(bean.getSid());
            }
        }, 200);

        AnalyticsHelper.onEvent(getActivity(), "detail");
    }

    @Override
    public void onDestroy() {
        // Removes every pending mHandler task, including the carousel, ticks, delayed failures and
        // delayed clicks, so none runs against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);

        if (webView != null) {
            // The WebView is torn down through WebViewUtils together with the header root it sits
            // in, then the field is cleared so later code sees no WebView.
            WebViewUtils.destroyWebView(webView, listHeadRoot);
            webView = null;
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String topicUrl0 = "";
    private String topicUrl1 = "";
    private String topicUrl2 = "";

    /**
     * Dismisses the dialog and reports the failure at once. A 401 response also sets is_login to
     * false, clears the userInfo preferences, opens the login screen and finishes the host
     * activity.
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                onLoadFailed(isFirstPage, true);
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();
                }
            }
        };
    }

    /**
     * Campaign slots 0, 1 and 2 feed the three entry images in that order. A missing slot, or one
     * with an empty image URL, leaves its view and stored URL unchanged.
     */
    public Response.Listener<BaseListModel<CampaignModel>> responseCamListener() {
        return new Response.Listener<BaseListModel<CampaignModel>>() {
            public void handleCampaigns(BaseListModel<CampaignModel> campaignModels) {
                if (campaignModels != null && campaignModels.getRet()==0) {
                    List<CampaignModel> listStatus = campaignModels.getData();
                    if (listStatus != null && listStatus.size() > 0 && !TextUtils.isEmpty(listStatus.get(0).getImgUrl())) {
                        theGiftImage.setScale(0.5f);
                        theGiftImage.setDefaultImageResId(R.drawable.home_entry_preload);
                        theGiftImage.setErrorImageResId(R.drawable.home_entry_preload);
                        theGiftImage.loadImage(listStatus.get(0).getImgUrl(), imageLoader);
                        topicUrl0 = listStatus.get(0).getZhuanTiUrl();

                        theGiftImage.setVisibility(View.VISIBLE);
                    }
                    if (listStatus != null && listStatus.size() > 1 && !TextUtils.isEmpty(listStatus.get(1).getImgUrl())) {
                        onlyYouImage.setScale(0.5f);
                        onlyYouImage.setDefaultImageResId(R.drawable.home_entry_preload);
                        onlyYouImage.setErrorImageResId(R.drawable.home_entry_preload);
                        onlyYouImage.loadImage(listStatus.get(1).getImgUrl(), imageLoader);
                        topicUrl1 = listStatus.get(1).getZhuanTiUrl();

                        onlyYouImage.setVisibility(View.VISIBLE);
                    }
                    if (listStatus != null && listStatus.size() > 2 && !TextUtils.isEmpty(listStatus.get(2).getImgUrl())) {
                        // The third slot uses a plain NetworkImageView, so it gets no scale or
                        // placeholder setup before the URL is set.
                        touchMeImage.setImageUrl(listStatus.get(2).getImgUrl(), imageLoader);
                        topicUrl2 = listStatus.get(2).getZhuanTiUrl();

                        touchMeImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResponse(BaseListModel<CampaignModel> campaignModels) {
                handleCampaigns(campaignModels);
            }
        };
    }

    /**
     * Becomes true on the first setHasReadIds call and then stays true.
     */
    private boolean readFromDatabase = false;
    private Set<String> hasReadIds = null;

    /**
     * The first call loads the ids from HomeCache; later calls return the in-memory set, which may
     * be null if the cache returned null.
     */
    @Override
    public Set<String> getHasReadIds() {
        if (!hasReadFromDatabase()) {
            setHasReadIds(HomeCache.getProductIds());
        }
        return hasReadIds;
    }

    /**
     * Creates the set on first use, adds the sid in memory and persists it through HomeCache
     * asynchronously.
     */
    public void addHasReadItem(String sid) {
        if (hasReadIds == null) {
            hasReadIds = new LinkedHashSet<>();
        }
        hasReadIds.add(sid);

        HomeCache.addProductIdAsync(sid);
    }

    @Override
    public boolean hasReadFromDatabase() {
        return readFromDatabase;
    }

    /**
     * Replaces the set reference and marks the ids as loaded, so getHasReadIds stops querying
     * HomeCache.
     */
    @Override
    public void setHasReadIds(Set<String> readIds) {
        hasReadIds = readIds;
        readFromDatabase = true;
    }

    @OnClick(R.id.rl_subscription)
    public void subscription(View view) {
        runAfterLogin(new OnCompleteListener() {
            @Override
            public void onComplete() {
                Intent intent = new Intent(getCustomActivity(), SiriActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromIWantBuy", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
