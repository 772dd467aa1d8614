/*
 * Drives the home screen: a header made of a banner carousel, a server-supplied HTML block in a
 * lazily inflated WebView, three campaign entry images, a rotating toutiao text line and a sign-in
 * shortcut, above a tab pager of channel lists. The fragment lifecycle injects views, configures
 * them, then fires all header requests at once, and each Volley response listener updates only its
 * own part of the header. Refreshes from pull-down, the reload layout, tab reselection or a long
 * pause all go through loadData, which uses the isLoading flag to keep rounds from overlapping.
 * The channel lists are told to refresh through an EventBus ChannelListEvent and report back with
 * ReadStatusEvent, which clears that flag, ends the spinner and lifts the content cover. A single
 * Handler carries both the headline rotation and the delayed cover removal.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.briratro.lzn.event.ChannelListEvent;
import com.briratro.lzn.event.ChannelListUpdateEvent;
import com.briratro.lzn.event.HomeReselectEvent;
import com.briratro.lzn.event.ReadStatusEvent;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.ReloadCallBack;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.IndirectHtmlActivity;
import com.briratro.lzn.core.main.request.ReadIdsProvider;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.activity.FilterActivity;
import com.briratro.lzn.core.main.adapter.BannerPagerAdapter;
import com.briratro.lzn.core.main.adapter.HomePagerAdapter;
import com.briratro.lzn.core.main.model.BannerModel;
import com.briratro.lzn.core.main.model.CampaignModel;
import com.briratro.lzn.core.main.model.CountModel;
import com.briratro.lzn.core.main.model.HomeHtmlModel;
import com.briratro.lzn.core.main.model.ToutiaoModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.core.sign.ui.SignFragment;
import com.briratro.lzn.scheme.HuimScheme;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.db.HomeCache;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.ui.AutoTextView;
import com.briratro.lzn.ui.NestedScrollView;
import com.briratro.lzn.ui.autoscrollpage.AutoScrollViewPager;
import com.briratro.lzn.ui.viewpagetab.CirclePageIndicator;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.NetworkImageView2;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as ReadIdsProvider, keeping the set of read product ids in memory and mirrored into
 * HomeCache, and as the list's refresh and load-more listener.
 */
public class HomeFragment extends BaseFragment implements ReadIdsProvider, XListViewNew.LoadMoreListener, XListViewNew.RefreshListener {

    Logger logger = new Logger("FragmentIndex");

    @ViewInject(R.id.title_left)
    private ImageView titleLeftImage;

    @ViewInject(R.id.title_middle)
    private TextView titleText;

    @ViewInject(R.id.id_sign)
    private ImageView signIcon;

    @ViewInject(R.id.make_cent)
    private ImageView signDoneIcon;

    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.the_gift)
    private NetworkImageView2 giftImage;

    @ViewInject(R.id.only_you)
    private NetworkImageView2 onlyYouImage;

    @ViewInject(R.id.touch_me)
    private NetworkImageView touchMeImage;

    @ViewInject(R.id.toutiaoAv)
    private AutoTextView toutiaoView;

    @ViewInject(R.id.viewstub_webview)
    private ViewStub webViewStub;

    @ViewInject(R.id.list_head_root)
    private LinearLayout listHeadRoot;

    @ViewInject(R.id.viewpager_index)
    private ViewPager indexViewPager;

    @ViewInject(R.id.tab_index)
    private TabLayout tabLayout;

    @ViewInject(R.id.nested_layout)
    private NestedScrollView nestedScroll;

    /**
     * Created only on the first successful HTML response by inflating webViewStub; released and
     * set to null in onDestroy.
     */
    private WebView homeWebView;

    @ViewInject(R.id.autoscroll_viewpager)
    private AutoScrollViewPager autoScrollPager;

    @ViewInject(R.id.indicator)
    private CirclePageIndicator pageIndicator;

    @ViewInject(R.id.layout_banner)
    private FrameLayout bannerLayout;

    @ViewInject(R.id.content_cover)
    private View contentCover;

    private HomePagerAdapter tabAdapter;

    /**
     * Link targets from the campaign response, one per entry image; each keeps its earlier value
     * when the matching list item is missing or has no image URL.
     */
    private String campaignUrl1 = "";
    private String campaignUrl2 = "";
    private String campaignUrl3 = "";

    /**
     * Set to true once hasReadIds has been filled from HomeCache or given through setHasReadIds,
     * so getHasReadIds reads the cache only while this is false.
     */
    private boolean hasReadFromDb = false;
    private Set<String> hasReadIds = null;

    private int selectedId;

    @Deprecated
    private int refreshCount = 0;

    @Deprecated
    private int refreshRetry = 0;

    /**
     * Formats today as month-day for comparison with the date stored under "today" in
     * updateSignState.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");


    private ImageLoader imageLoader;

    /**
     * The last HTML string loaded into homeWebView; an equal string in a later response skips
     * reloading the page.
     */
    private String lastHtml;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs here and again in onCreateView; both calls refetch the image loader and
        // the stored tag, so the second just overwrites the first.
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_new,
                container, false);
        // Injection must happen before any annotated view field is used. initViews and
        // initListeners rely on it.
        ViewUtils.inject(this, view);
        initData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load goes through reloadAll, not loadData, so it shows the loading dialog but
        // neither sets isLoading nor posts a ChannelListEvent.
        reloadAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResume(boolean init) {
        super.onFragmentResume(init);
        // Removing before posting leaves at most one pending rotation, even if resume fires twice
        // without a pause between; toutiaoRunnable stays null until a list with more than one item
        // arrives, so nothing rotates before that.
        if (toutiaoRunnable != null) {
            mHandler.removeCallbacks(toutiaoRunnable);
            mHandler.postDelayed(toutiaoRunnable, toutiaoDelay);
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Stops the rotation while hidden; tick and index are kept, so rotation continues from the
        // current headline after the delay.
        if (toutiaoRunnable != null) {
            mHandler.removeCallbacks(toutiaoRunnable);
        }
    }

    @Override
    protected void onPageTrackingReady() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes when returning from the background while visible after a pause longer than 10
        // * 60000 = 600000 in the units getPausedDuration uses.
        if (isInBackground() && isVisible() && getPausedDuration() > 10 * 60000) {
            loadData(false, false);
        }
    }

    @Override
    public void onDestroy() {
        // Dropping every pending task first keeps the rotation and cover tasks from touching views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (homeWebView != null) {
            // WebViewUtils.release is given the header root that holds the inflated WebView.
            WebViewUtils.release(homeWebView, listHeadRoot);
            homeWebView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private final int pageSize = 30;

    private String userTag = "";

    private void loadMoreContent() {

    }

    private final int spanCount = 2, columnCount = 3;

    /**
     * Pull-down and the reload callback both route to loadData; the reload path passes request
     * true after hiding the reload layout.
     */
    protected void initListeners() {
        // Pull down refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false, false);
            }
        });
        setReloadCallBack(new ReloadCallBack() {
            @Override
            public void onReload() {
                hideReloadLayout();
                loadData(true, false);
            }
        });
    }

    private boolean pendingReload = false;

    private boolean firstLoad = true;

    /**
     * Only the reload flag reaches the channel lists, through ChannelListEvent together with the
     * current tab title; init is not forwarded. isLoading is set here as well, so any caller marks
     * a round in progress until ReadStatusEvent arrives.
     */
    protected void postRefreshEvent(boolean init, boolean reload) {
        EventBus.getDefault().post(new ChannelListEvent(tabAdapter.getCurrentTitle(), reload));
        isLoading = true;
    }

    /**
     * Created on the thread that builds the fragment; carries the headline rotation and the
     * delayed cover removal, and is cleared in onDestroy.
     */
    public Handler mHandler = new Handler();

    /**
     * Milliseconds between headline changes, as used by Handler.postDelayed.
     */
    private final int toutiaoDelay = 5000;
    /**
     * toutiaoTick counts rotation steps since the last list was shown; toutiaoIndex is that count
     * modulo the list size.
     */
    private int toutiaoTick = 0;
    private int toutiaoIndex = 0;

    /**
     * GET request for the headline list; the response listener shows the list or hides the view,
     * and a network error also hides it.
     */
    private void requestToutiao() {
        GsonTypeRequest<BaseListModel<ToutiaoModel>> requestToutiao =
                new GsonTypeRequest<BaseListModel<ToutiaoModel>>(Request.Method.GET, UrlConfig.GET_TOUTIAO,
                        new TypeToken<BaseListModel<ToutiaoModel>>() {
                        }.getType(), toutiaoListener(), toutiaoErrorListener());


        executeRequest(requestToutiao, false);
    }

    private Response.Listener<BaseListModel<ToutiaoModel>> toutiaoListener() {
        return new Response.Listener<BaseListModel<ToutiaoModel>>() {
            @Override
            public void onResponse(BaseListModel<ToutiaoModel> result) {
                // A success with a null or empty list leaves the headline view as it was. Any
                // non-zero ret hides it.
                if (result != null && result.getRet() == 0) {
                    List<ToutiaoModel> list = result.getData();
                    if (list != null && !list.isEmpty()) {
                        toutiaoView.setVisibility(View.VISIBLE);
                        showToutiaoList(list);
                    }
                } else {
                    toutiaoView.setVisibility(View.GONE);
                }
            }
        };
    }

    private Response.ErrorListener toutiaoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toutiaoView.setVisibility(View.GONE);
            }
        };
    }


    private void requestBanners() {
        // screen size bucket sent to the server: s, i or l
        String spe = "l";
        // Thresholds: a width of at most 700 gives s, 701 to 800 gives i, anything wider gives l;
        // a width of 720 yields i. requestHomeHtml and requestCampaigns repeat the same rule.
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            spe = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700 && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            spe = "i";
        } else {
            spe = "l";
        }
        // Copied into a final local so the anonymous request can read it in getParams.
        final String speValue = spe;
        GsonTypeRequest<BaseListModel<BannerModel>> bannerRequest =
                new GsonTypeRequest<BaseListModel<BannerModel>>(Request.Method.POST, UrlConfig.POST_ZHUANTI_BANNER,
                        new TypeToken<BaseListModel<BannerModel>>() {
                        }.getType(), bannerListener(), silentErrorListener()) {
                    // The POST body carries only the spe bucket, built through ApiParams.
                    @Override
                    protected Map<String, String> getParams() {
                        return new ApiParams().with("spe", "" + speValue);
                    }

                    // HIGH priority lets Volley take the banner ahead of normal-priority requests
                    // queued at the same time.
                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };

        executeRequest(bannerRequest, false);
        // Auto-scroll stays stopped until showBanners restarts it on success or onResume restarts
        // it; errors are silent, so a failed request leaves the old banners visible but still.
        autoScrollPager.stopAutoScroll();
    }

    private void requestHomeHtml() {
        String spe = "l";
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            spe = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700 && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            spe = "i";
        } else {
            spe = "l";
        }
        final String speValue = spe;
        // Unlike the banner request, this one reports failures through errorListener() instead of
        // the silent listener.
        GsonTypeRequest<BaseModel<HomeHtmlModel>> zhuantiRequest =
                new GsonTypeRequest<BaseModel<HomeHtmlModel>>(Request.Method.POST, UrlConfig.POST_HOME_HTML,
                        new TypeToken<BaseModel<HomeHtmlModel>>() {
                        }.getType(), homeHtmlListener(), errorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        return new ApiParams().with("spe", "" + speValue);
                    }

                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };
        executeRequest(zhuantiRequest, false);
    }

    private Response.Listener<BaseModel<HomeHtmlModel>> homeHtmlListener() {
        return new Response.Listener<BaseModel<HomeHtmlModel>>() {
            @Override
            public void onResponse(BaseModel<HomeHtmlModel> result) {
                // Responses that arrive after the fragment is destroyed are dropped before any
                // view is touched.
                if (isDestroyed()) {
                    return;
                }
                int delay = 0;
                if (result != null && result.getRet() == 0) {
                    String html = result.getData().html;
                    int height = result.getData().height;

                    // A ViewStub can be inflated only once, so inflation and setupWebView happen
                    // only on the first successful response; later responses reuse homeWebView.
                    if (homeWebView == null) {
                        homeWebView = (WebView) webViewStub.inflate();
                        setupWebView(height);
                    }

                    if (homeWebView.getVisibility() != View.VISIBLE) {
                        homeWebView.setVisibility(View.VISIBLE);
                    }

                    // The page is reloaded only when the HTML differs from lastHtml; an identical
                    // response leaves the current page as it is.
                    if (TextUtils.isEmpty(lastHtml) || (!lastHtml.equals(html))) {
                        homeWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        lastHtml = html;

                    }
                    // On success the cover waits 1000 ms, on failure 0 ms; onPageFinished also
                    // schedules a 200 ms removal, and whichever task runs first removes the cover.
                    delay = 1000;
                } else {
                    if (homeWebView != null) {
                        homeWebView.setVisibility(View.GONE);
                    }
                }

                showContentDelayed(delay);


            }
        };
    }


    private Response.Listener<BaseListModel<BannerModel>> bannerListener() {
        return new Response.Listener<BaseListModel<BannerModel>>() {
            @Override
            public void onResponse(BaseListModel<BannerModel> result) {
                // A null data list on success still goes to showBanners, which hides the banner
                // for null or empty.
                if (result != null && result.getRet() == 0) {
                    List<BannerModel> list = result.getData();
                    showBanners(list);
                } else {
                    hideBanner();
                }
            }
        };
    }

    /**
     * Used by the banner request, so a network error changes nothing on screen.
     */
    private Response.ErrorListener silentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * Auto-scroll is stopped together with hiding, so the pager does not keep paging while
     * invisible.
     */
    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
        autoScrollPager.stopAutoScroll();
    }


    private Response.Listener<BaseModel<CountModel>> countListener() {
        return new Response.Listener<BaseModel<CountModel>>() {
            @Override
            public void onResponse(BaseModel<CountModel> result) {

            }
        };
    }

    /**
     * runAfterLogin defers attaching SignFragment until the login step completes; both sign icons
     * and the "sign" host in the WebView come through here.
     */
    private void openSignFragment() {
        runAfterLogin(new OnCompleteListener() {
            @Override
            public void onComplete() {
                SignFragment.attachToActivity(getActivity());
            }
        });

    }

    /**
     * Returns at once if the stub has not been inflated yet.
     */
    private void setupWebView(int height) {
        if (homeWebView == null) {
            return;
        }
        WebSettings settings = homeWebView.getSettings();

        // JavaScript is on for the server HTML; wide viewport with overview mode fits the page to
        // the view width.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // TEXT_AUTOSIZING exists from API 19; older versions fall back to NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            homeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            homeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // setMixedContentMode exists from API 21; ALWAYS_ALLOW lets the page load http resources
        // inside https content.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        homeWebView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                             if (TextUtils.isEmpty(url)) {
                                                 return true;
                                             }

                                             // A link whose host is "sign" opens the sign panel;
                                             // any other goes to UrlRouter and is logged as
                                             // home_h5 with the target parsed by HuimScheme.
                                             if ("sign".equals(Uri.parse(url).getHost())) {
                                                 openSignFragment();
                                             } else {
                                                 UrlRouter.open(getActivity(), url);
                                                 AnalyticsHelper.onEventWithParam(getActivity(), "home_h5", HuimScheme.parseTarget(url));
                                             }
                                             return true;
                                         }

                                         @Override
                                         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                             // Cancelling refuses the resource that has the
                                             // certificate error.
                                             handler.cancel();
                                         }

                                         @Override
                                         public void onPageFinished(WebView view, String url) {
                                             // The cover comes off 200 ms after the page finishes,
                                             // if it is still shown.
                                             showContentDelayed(200);
                                             super.onPageFinished(view, url);
                                         }
                                     }

        );
    }

    /**
     * Shows the first item at once, then either cancels rotation for a one-item list or replaces
     * any earlier rotation with a new one over this list. The caller passes only non-empty lists,
     * which the get(0) below relies on.
     */
    private void showToutiaoList(final List<ToutiaoModel> list) {
        toutiaoIndex = 0;
        int i = toutiaoIndex;
        ToutiaoModel model = list.get(i);
        if (list.size() == 1) {
            toutiaoView.setCurrentText(model.getTitle());
            toutiaoView.setCurrentLabel(model.getLabel());
            toutiaoView.setUrl(model.getUrl());
            if (toutiaoRunnable != null) {
                mHandler.removeCallbacks(toutiaoRunnable);
                toutiaoRunnable = null;
            }
        } else {
            toutiaoView.setCurrentText(model.getTitle());
            toutiaoView.setCurrentLabel(model.getLabel());
            toutiaoView.setUrl(model.getUrl());
            if (toutiaoRunnable != null) {
                mHandler.removeCallbacks(toutiaoRunnable);
                toutiaoRunnable = null;
            }
            toutiaoTick = 0;
            // rotates the headline every toutiaoDelay ms
            toutiaoRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // With three items, successive runs give ticks 1, 2, 3 and indices 1, 2,
                        // 0, so the item shown first is not repeated at the first step.
                        toutiaoTick++;
                        toutiaoIndex = toutiaoTick % list.size();
                        // Rescheduling before touching the view keeps the loop going even when an
                        // update below throws and is caught.
                        mHandler.postDelayed(this, toutiaoDelay);
                        int j = toutiaoIndex;

                        toutiaoView.setLabel(list.get(j).getLabel());
                        toutiaoView.setText(list.get(j).getTitle());
                        toutiaoView.setUrl(list.get(j).getUrl());
                        toutiaoView.resetAnimations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mHandler.postDelayed(toutiaoRunnable, toutiaoDelay);
        }

    }

    private Runnable toutiaoRunnable;

    /**
     * Schedules cover removal only while the cover is shown; the task checks again when it runs,
     * so several pending tasks remove it once. The dialog is dismissed only when no refresh round
     * is in progress, otherwise onRefreshFinish handles it.
     */
    private void showContentDelayed(final int delay) {
        if (contentCover.getVisibility() == View.VISIBLE) {
            Runnable task1 = new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        LogUtils.debug("IndexFragment", "showContentIfNeed: " + delay);
                        if (contentCover.getVisibility() == View.VISIBLE) {
                            contentCover.setVisibility(View.GONE);
                        }
                        if (!isLoading) {
                            dismissDialog();
                        }
                    }

                }
            };
            mHandler.postDelayed(task1, delay);
        }
    }

    /**
     * A null or empty list hides the whole banner area.
     */
    private void showBanners(final List<BannerModel> list) {
        if (list == null || list.size() == 0) {
            hideBanner();
            return;
        }
        if (bannerLayout.getVisibility() != View.VISIBLE) {
            this.bannerLayout.setVisibility(View.VISIBLE);
        }

        // The adapter is built on the first non-empty list; later responses hand their lists to it
        // through setBanners.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerPagerAdapter(getCustomActivity(), list, imageLoader);
            autoScrollPager.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.setBanners(list);
        }

        // The indicator count is the real banner count, and the current pager item is passed
        // through bannerPageListener so the dot matches before any swipe.
        pageIndicator.setCount(list.size());
        bannerPageListener.onPageSelected(autoScrollPager.getCurrentItem());
        pageIndicator.setSnap(true);
        pageIndicator.refresh();
        autoScrollPager.startAutoScroll();
    }

    /**
     * Attached to the tab pager in initViews; selecting a tab triggers no action here.
     */
    private ViewPager.OnPageChangeListener emptyPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Passes the carousel position through the adapter's getRealPosition, so the indicator
     * receives that value rather than the raw pager index.
     */
    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int i) {
            if (bannerAdapter != null) {
                pageIndicator.onPageSelected(bannerAdapter.getRealPosition(i));
            }
        }
    };

    private BannerPagerAdapter bannerAdapter;

    /**
     * Sign icon tap: opens the sign panel and logs "qiandao".
     */
    @OnClick(R.id.id_sign)
    public void sign(View view) {
        openSignFragment();
        AnalyticsHelper.onEvent(getActivity(), "qiandao");
    }

    /**
     * Initial load: shows the loading dialog and fires the four header requests; the channel lists
     * and isLoading are not touched here.
     */
    private void reloadAll() {
        showLoadingDialog();

        requestBanners();
        requestHomeHtml();
        requestCampaigns();

        requestToutiao();
    }

    protected void initViews() {
        // The cover hides the content until the HTML block or a refresh result removes it through
        // showContentDelayed.
        contentCover.setVisibility(View.VISIBLE);

        titleText.setText(getText(R.string.app_name));
        titleLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.selector_ic_search));

        swipeRefresh.setColorSchemeResources(R.color.key, R.color.key, R.color.key);

        autoScrollPager.addOnPageChangeListener(bannerPageListener);

        autoScrollPager.setAutoScrollInterval(4000);
        autoScrollPager.setPageChangeDuration(800);

        // The limit equals the seven tab titles, so every channel page stays alive once created.
        indexViewPager.setOffscreenPageLimit(tabTitles.length);

        // The child fragment manager ties the tab pages to this fragment.
        tabAdapter = new HomePagerAdapter(getChildFragmentManager(), Arrays.asList(tabTitles));
        indexViewPager.setAdapter(tabAdapter);
        indexViewPager.addOnPageChangeListener(emptyPageListener);
        tabLayout.setupWithViewPager(indexViewPager);

        nestedScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * One tab per title, in this order; the ViewPager starts on the first.
     */
    private final String[] tabTitles = {"全部", "服饰穿搭", "生活百货", "美食吃货", "美容护理", "母婴儿童", "数码家电"};


    /**
     * Fetches the shared image loader and the "tag" preference, which defaults to empty.
     */
    protected void initData() {
        imageLoader = VolleyManager.getImageLoader();
        userTag = PrefsHelper.getStringOr(getCustomActivity(), "tag", "");
    }

    /**
     * Reselecting the home tab first scrolls back to the top and asks the current channel to
     * update; only when already at the top does it start a full refresh with reload true.
     */
    @Subscribe
    public void onEventMainThread(HomeReselectEvent event) {
        if (nestedScroll.isScrolledFromTop()) {
            nestedScroll.smoothScrollToTop();
            EventBus.getDefault().post(new ChannelListUpdateEvent(tabAdapter.getCurrentTitle()));
        } else {
            swipeRefresh.setRefreshing(true);
            loadData(false, true);
        }
    }

    @Subscribe
    public void onRefreshFinish(ReadStatusEvent event) {
        Log.e("IndexFragment", "onRefreshFinish: " + event);
        // Until the first successful round, each failure shows the reload layout; after it,
        // results leave the layout alone.
        if (firstLoad) {
            if (event.isSuccess()) {
                hideReloadLayout();
                firstLoad = false;
            } else {
                showReloadLayout();
            }
        }

        // The spinner ends on every result; a visible cover gets 2000 ms before removal, otherwise
        // the dialog is dismissed at once. Clearing isLoading last lets the next loadData run.
        swipeRefresh.setRefreshing(false);
        if (contentCover.isShown()) {
            showContentDelayed(2000);
        } else {
            dismissDialog();
        }
        isLoading = false;
    }

    private void showSignIcon() {
        signIcon.setVisibility(View.VISIBLE);
        signDoneIcon.setVisibility(View.GONE);
    }

    private void showSignDoneIcon() {
        signIcon.setVisibility(View.GONE);
        signDoneIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The done icon also opens the sign panel, but logs "jifen".
     */
    @OnClick(R.id.make_cent)
    public void mackCent(View view) {
        openSignFragment();
        AnalyticsHelper.onEvent(getActivity(), "jifen");
    }

    /**
     * A call during a round only stops the spinner, which makes pull-down during loading do
     * nothing. Otherwise it fires the header requests, the channel-list event and, for logged-in
     * users, the message count.
     */
    private void loadData(boolean request, boolean silence) {
        if (isLoading) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        refreshCount = 0;
        refreshRetry = 0;
        isLoading = true;

        requestBanners();
        requestHomeHtml();
        requestCampaigns();

        requestToutiao();


        postRefreshEvent(request, silence);

        if (LoginState.isLoggedIn(getCustomActivity())) {
            requestMessageCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll restarts on every resume, paired with the stop in onPause.
        autoScrollPager.startAutoScroll();
        if (LoginState.isLoggedIn(getCustomActivity())) {
            requestMessageCount();
        }
        updateSignState();
    }

    /**
     * Shows the done icon only when the "today" value in the "userInfo" preferences equals today's
     * month-day string; the default "1" never matches that format, so a missing value shows the
     * sign icon.
     */
    private void updateSignState() {
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        String markedDate = PrefsHelper.getStringIn(getCustomActivity(), "today", "1", "userInfo");
        if (!markedDate.equals(currentDate)) {
            showSignIcon();
        } else {
            showSignDoneIcon();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        autoScrollPager.stopAutoScroll();
    }

    @Override
    public void onRefresh() {
        loadData(false, false);
    }

    /**
     * Adds to the in-memory set, creating it if absent, and also writes the id to HomeCache.
     */
    public void addHasReadItem(String id) {
        if (hasReadIds == null) {
            hasReadIds = new LinkedHashSet<>();
        }
        hasReadIds.add(id);
        HomeCache.addProductId(id);
    }

    /**
     * Loads from HomeCache on the first call and marks the set loaded; returns null if a null set
     * was passed to setHasReadIds.
     */
    @Override
    public Set<String> getHasReadIds() {
        if (!hasReadFromDatabase()) {
            setHasReadIds(HomeCache.getProductIds());
        }
        return hasReadIds;
    }

    @Override
    public boolean hasReadFromDatabase() {
        return hasReadFromDb;
    }

    /**
     * Any set given here marks the ids as loaded, so getHasReadIds no longer reads the cache.
     */
    @Override
    public void setHasReadIds(Set<String> ids) {
        hasReadIds = ids;
        this.hasReadFromDb = true;
    }

    /**
     * Uses request code 2; onActivityResult passes every result to the superclass.
     */
    @Deprecated
    public void filter(View view) {
        Intent intent = new Intent(getCustomActivity(), FilterActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens DetailActivity with selectedId as a string id and isSelect true.
     */
    @Deprecated
    public void top(View view) {
        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), DetailActivity.class);
        Bundle bundleodset = new Bundle();
        bundleodset.putString("id", "" + selectedId);
        bundleodset.putBoolean("isSelect", true);
        intent.putExtras(bundleodset);
        startActivity(intent);
    }

    @Override
    public void hideFab() {
    }


    @Override
    public void onLoadMore() {
        loadMoreContent();
    }

    /**
     * Fills up to three entry images in list order: item 0 for gift, 1 for only-you, 2 for
     * touch-me. Each needs enough list items and a non-empty image URL; otherwise that image keeps
     * its previous state, so a two-item list leaves the third image as before.
     */
    public Response.Listener<BaseListModel<CampaignModel>> responseCamListener() {
        return new Response.Listener<BaseListModel<CampaignModel>>() {
            @Override
            public void onResponse(BaseListModel<CampaignModel> result) {
                if (result != null && result.getRet() == 0) {
                    List<CampaignModel> list = result.getData();


                    if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0).getImgUrl())) {
                        // The two NetworkImageView2 entries get scale 0.5 and the preload drawable
                        // for both loading and error; the third is a plain NetworkImageView and
                        // gets neither.
                        giftImage.setScale(0.5f);
                        giftImage.setDefaultImageResId(R.drawable.home_entry_preload);
                        giftImage.setErrorImageResId(R.drawable.home_entry_preload);
                        giftImage.loadImageUrl(list.get(0).getImgUrl(), imageLoader);

                        campaignUrl1 = list.get(0).getZhuanTiUrl();

                        giftImage.setVisibility(View.VISIBLE);
                    }

                    if (list != null && list.size() > 1 && !TextUtils.isEmpty(list.get(1).getImgUrl())) {
                        onlyYouImage.setScale(0.5f);
                        onlyYouImage.setDefaultImageResId(R.drawable.home_entry_preload);
                        onlyYouImage.setErrorImageResId(R.drawable.home_entry_preload);
                        onlyYouImage.loadImageUrl(list.get(1).getImgUrl(), imageLoader);

                        campaignUrl2 = list.get(1).getZhuanTiUrl();

                        onlyYouImage.setVisibility(View.VISIBLE);
                    }

                    if (list != null && list.size() > 2 && !TextUtils.isEmpty(list.get(2).getImgUrl())) {
                        touchMeImage.setImageUrl(list.get(2).getImgUrl(), imageLoader);

                        campaignUrl3 = list.get(2).getZhuanTiUrl();

                        touchMeImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Same spe rule as the banners, but default priority, so banner and HTML requests go first.
     */
    protected void requestCampaigns() {
        String spe = "l";
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            spe = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700 && DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            spe = "i";
        } else {
            spe = "l";
        }
        final String speValue = spe;
        GsonTypeRequest<BaseListModel<CampaignModel>> camRequest =
                new GsonTypeRequest<BaseListModel<CampaignModel>>(Request.Method.POST, UrlConfig.CAMPAIGN,
                        new TypeToken<BaseListModel<CampaignModel>>() {
                        }.getType(), responseCamListener(), errorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        return new ApiParams().with("spe", "" + speValue);
                    }
                };

        executeRequest(camRequest, false);
    }

    /**
     * GET for the message count, sent only for logged-in users by loadData and onResume.
     */
    protected void requestMessageCount() {
        GsonTypeRequest<BaseModel<CountModel>> request =
                new GsonTypeRequest<BaseModel<CountModel>>(Request.Method.GET, UrlConfig.GET_MESSAGE_COUNT,
                        new TypeToken<BaseModel<CountModel>>() {
                        }.getType(), countListener(), errorListener()) {

                };
        executeRequest(request, false);
    }

    /**
     * Opens the URL stored from the second campaign item; it stays "" until that item arrives.
     */
    @OnClick(R.id.only_you)
    public void topic(View view) {
        UrlRouter.open(getCustomActivity(), campaignUrl2);
    }

    /**
     * The gift image opens IndirectHtmlActivity with the fixed "lingyuanchou" key instead of
     * campaignUrl1.
     */
    @OnClick(R.id.the_gift)
    public void gift(View view) {
        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), IndirectHtmlActivity.class);
        Bundle bundleodset = new Bundle();
        bundleodset.putString("url", "lingyuanchou");
        intent.putExtras(bundleodset);
        startActivity(intent);
    }

    /**
     * Touch-me likewise opens IndirectHtmlActivity with the fixed "youhui" key instead of
     * campaignUrl3.
     */
    @OnClick(R.id.touch_me)
    public void touch(View view) {
        Intent intent = new Intent();
        intent.setClass(getCustomActivity(), IndirectHtmlActivity.class);
        Bundle bundleodset = new Bundle();
        bundleodset.putString("url", "youhui");
        intent.putExtras(bundleodset);
        startActivity(intent);
    }

    /**
     * Opens whichever URL the rotation last set, so the tap follows the headline currently shown.
     */
    @OnClick(R.id.toutiao)
    public void toutiao(View view) {
        String url = toutiaoView.getUrl();
        UrlRouter.open(getCustomActivity(), url);
    }


    /**
     * Opens the same route as iWantBuy.
     */
    @OnClick(R.id.subscription)
    public void subscription(View view) {

        UrlRouter.open(getActivity(), "huim://web?target=souquan");
    }


    /**
     * Opens search with argument 0 and logs "sousuo".
     */
    @OnClick(R.id.search)
    public void search(View view) {

        SearchActivity.start(getCustomActivity(), 0);
        AnalyticsHelper.onEvent(getActivity(), "sousuo");
    }

    @OnClick(R.id.buy)
    public void iWantBuy(View view) {
        UrlRouter.open(getActivity(), "huim://web?target=souquan");
    }
}
