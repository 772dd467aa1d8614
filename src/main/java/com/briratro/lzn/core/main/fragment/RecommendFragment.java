/*
 * Shows a recommendation feed in a list whose header holds an HTML banner in a web view, paging
 * with cursors returned by the server. The inherited list code calls requestData, which requests
 * from id 0 with way "back" or from forwardPage with way "forward"; each call also fetches the
 * banner HTML. The recommend listener stores the returned cursors, then replaces or appends rows
 * according to reloadFromStart. Tapping a row opens DetailActivity, sends a click statistic and
 * records the item as read in hasReadIds and ReadRecordCache. The request reads these ids back
 * through the ReadIdsProvider methods.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.adapter.PickAdapter2;
import com.briratro.lzn.core.main.adapter.RecommendModel;
import com.briratro.lzn.core.main.request.ReadIdsProvider;
import com.briratro.lzn.core.main.request.RecommendRequest;
import com.briratro.lzn.core.main.model.HomeHtmlModel;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.db.ReadRecordCache;
import com.briratro.lzn.event.RecommendReselectEvent;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.support.statistics.StatItems;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendFragment extends BaseListFragment implements ReadIdsProvider {
    private ViewGroup toolbar;
    private boolean showToolbar;
    private int backPage = 0;
    /**
     * Cursor for the next forward page, taken from the last response; requestData sends it as the
     * id for a load-more.
     */
    private int forwardPage = 0;
    private PickAdapter2 adapter;
    /**
     * Set once a reload fills the adapter with at least one row; it decides whether a failed
     * request shows the reload layout.
     */
    private boolean hasData = false;
    /**
     * True once hasReadIds came from the cache or from setHasReadIds, so getHasReadIds reads
     * ReadRecordCache at most once.
     */
    private boolean hasReadFromDb = false;
    private Set<String> hasReadIds = null;
    private WebView webView;
    private Handler handler = new Handler();

    /**
     * Builds a POST (Volley method 1) with the cursor as id and the way, at NORMAL priority, and
     * passes this fragment as the ReadIdsProvider.
     */
    private void requestRecommend(final int pid, final String way, final boolean isPullDown) {

        RecommendRequest request = new RecommendRequest(1, UrlConfig.GET_PICK,
                new TypeToken<RecommendModel>() {
                }.getType(), createRecommendListener(), errorMoreListener(), this) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams p = new ApiParams();
                return p.with("id", pid + "")
                        .with("way", way);
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.NORMAL;
            }
        };
        // Delivery is delayed 800 ms on a reload from the start, 1500 ms for a pull-down reload
        // and 200 ms for a load-more; every call in this class passes isPullDown false.
        request.setDelayDelivery(handler, reloadFromStart ? (isPullDown ? 1500 : 800) : 200);

        // showReloadLayout is true while nothing is shown yet. If the request is not executed and
        // the list already has data, the load is closed right away with the error flag false.
        boolean showReloadLayout = !hasData;
        if (!executeRequest(request, showReloadLayout) && !showReloadLayout) {
            handleLoadResult(reloadFromStart, false);
        }

        // The banner HTML is requested with every feed request, whatever executeRequest returned.
        requestHtml();
    }

    /**
     * Hash of the HTML last loaded into the current web view; 0 means nothing has been loaded into
     * it yet.
     */
    private int lastHtmlHash;

    /**
     * Loads the HTML only when its hash differs from the last one, so an unchanged banner is not
     * reloaded on every refresh. Non-empty HTML with the same hash leaves the web view as it is,
     * and missing or empty HTML hides it.
     */
    private void showHtml(BaseModel<HomeHtmlModel> response) {
        String html = null;
        if (response != null && response.getData() != null) {
            html = response.getData().html;
        }
        boolean notEmpty = !TextUtils.isEmpty(html);
        boolean performLoading = false;
        if (notEmpty) {
            ViewUtil.setVisibilityIfChanged(webView, View.VISIBLE);
            int htmlHash = html.hashCode();
            if (lastHtmlHash == 0 || lastHtmlHash != htmlHash) {
                performLoading = true;
                lastHtmlHash = htmlHash;
            }
        }
        if (performLoading) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!notEmpty) {
            ViewUtil.setVisibilityIfChanged(webView, View.GONE);
        }
    }

    /**
     * Wraps sendStat so that any exception thrown while building or sending the statistic, such as
     * one from getItem, never reaches the click path.
     */
    private void statClick(int[] positions) {
        try {
            sendStat(positions, "click");
        } catch (Exception e) {
            // statistics failures are ignored
        }
    }

    /**
     * Collects the index and item id for each position and posts them as a JSON list with the
     * given action and the position "detail". The request goes out without the reload layout and
     * uses the default listeners.
     */
    private void sendStat(int[] positions, final String action) {
        final StatItems statItems = new StatItems();
        List<StatItems.Item> list = new ArrayList<StatItems.Item>();
        for (int position : positions) {
            StatItems.Item item = new StatItems.Item();
            item.setIndex(String.valueOf(position));
            item.setItemid(adapter.getItem(position).getId());
            list.add(item);
        }
        statItems.setList(list);
        executeRequest(new GsonRequest<BaseModel>(1, UrlConfig.Statistics.POST_STAT, BaseModel.class,
                DefaultListeners.getSuccessListener(), DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams params = ApiParams.create("action", action);
                params.with("position", "detail");
                params.with("items", statItems.list2JsonString());
                return params;
            }
        }, false);
    }

    /**
     * onCreate reads showToolbar back from these arguments, so the fragment has to be created here
     * or given the same key.
     */
    public static RecommendFragment newInstance(boolean showToolbar) {
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("showToolbar", showToolbar);
        recommendFragment.setArguments(arguments);
        return recommendFragment;
    }

    /**
     * Passes the tapped image's measured size, or 0 by 0 when the row has no index_item_img view,
     * together with the row's data and position to DetailActivity under request code 2000.
     */
    private void openDetail(View view, int position) {
        final PickModel m = adapter.getItem(position);
        View v = view.findViewById(R.id.index_item_img);
        int width = 0, height = 0;
        if (v != null) {
            width = v.getWidth();
            height = v.getHeight();
        }

        startActivityForResult(DetailActivity.createIntent(getCustomActivity(),
                String.valueOf(m.getId()),
                m.getTitle(),
                m.getTitle1(),
                m.getPic(),
                m.getMall(),
                m.getRead(),
                m.getTime(), width, height, position, true), 2000);

        // 统计事件
        AnalyticsHelper.onEvent(getActivity(), "recommend_detail");
        statClick(new int[]{position});

        // 200 ms later the item is flagged as read, the list is redrawn and its id is recorded in
        // memory and in ReadRecordCache.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m.setHasRead(true);
                adapter.notifyDataSetChanged();
                addHasReadItem(m.getId());
            }
        }, 200);
    }

    private ClickAdapter.OnItemClickListener itemClickListener = new ClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final View view, final int position) {
            // Opens the detail 80 ms after the tap, and not at all if the fragment was destroyed
            // in between.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }

                    openDetail(view, position);
                }
            }, 80);
        }
    };

    @Override
    protected void initListView() {
        super.initListView();
        listView.setHeaderDividersEnabled(true);
    }

    @Override
    protected void onListViewReady(ListView listView) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_recommend, listView, false);
        if (webView != null) {
            WebViewUtils.destroy(webView);
        }
        webView = (WebView) header.findViewById(R.id.webview);
        lastHtmlHash = 0;
        listView.addHeaderView(header);
        WebViewUtils.init(webView);

        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.setVisibility(View.GONE);
    }

    @Override
    protected void requestData(boolean isInitial,
                               boolean isReload,
                               boolean fromStart) {
        // The initial load and every other load from the start request from id 0 with way
        // "back". Only load-more pages forward from the stored forwardPage.
        if (isInitial || fromStart) {
            requestRecommend(0, "back", false);
        } else {
            requestRecommend(forwardPage, "forward", false);
        }
    }

    private Response.Listener<BaseModel<HomeHtmlModel>> createHtmlListener() {
        return new Response.Listener<BaseModel<HomeHtmlModel>>() {
            @Override
            public void onResponse(BaseModel<HomeHtmlModel> response) {
                if (isDestroyed())
                    return;

                showHtml(response);
            }
        };
    }

    private Response.Listener<RecommendModel> createRecommendListener() {
        return new Response.Listener<RecommendModel>() {
            @Override
            public void onResponse(RecommendModel response) {
                // Ignores a response that arrives after the fragment is destroyed.
                if (isDestroyed())
                    return;

                dismissDialog();
                isLoading = false;

                // The cursors are taken from every response, so the next load-more continues from
                // the latest one.
                forwardPage = response.getForward();
                backPage = response.getBack();

                // A reload from the start replaces the rows and stops the refresh spinner, while
                // other loads append to the list.
                if (reloadFromStart) {
                    dismissDialog();
                    swipeRefresh.setRefreshing(false);

                    ListUtils.setData(listView, response.getData(), adapter);
                    if (adapter.getCount() > 0)
                        hasData = true;
                } else {
                    ListUtils.appendData(listView, response.getData(), getActivity(), adapter);
                }
            }
        };
    }

    private void requestHtml() {
        String type;
        // Picks the banner variant by screen width: up to 700 gives "s", 701 to 800 gives "i" and
        // anything wider gives "l"; a width of 720 sends spe "i".
        if (DensityUtils.getScreenWidth(getCustomActivity()) <= 700) {
            type = "s";
        } else if (DensityUtils.getScreenWidth(getCustomActivity()) > 700 &&
                DensityUtils.getScreenWidth(getCustomActivity()) <= 800) {
            type = "i";
        } else {
            type = "l";
        }
        final String spe = type;
        GsonTypeRequest<BaseModel<HomeHtmlModel>> request = new GsonTypeRequest<BaseModel<HomeHtmlModel>>(1,
                UrlConfig.POST_RECOMMEND_HTML, new TypeToken<BaseModel<HomeHtmlModel>>() {
        }.getType(), createHtmlListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams p = new ApiParams();
                return p.with("spe", spe + "");
            }

            @Override
            public Request.Priority getPriority() {
                // HIGH priority lets Volley dispatch this ahead of the NORMAL feed request when
                // both are waiting in the queue.
                return Request.Priority.HIGH;
            }
        };
        executeRequest(request, false);
    }

    /**
     * Creates the set on first use, keeps insertion order, and stores the id in the cache
     * asynchronously.
     */
    public void addHasReadItem(String id) {
        if (hasReadIds == null)
            hasReadIds = new LinkedHashSet<String>();
        hasReadIds.add(id);
        ReadRecordCache.addRecommendIdAsync(id);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the pending load with the error flag set before the base error handling
                // runs.
                handleLoadResult(reloadFromStart, true);
                RecommendFragment.super.onErrorResponse(error);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        showToolbar = getArguments().getBoolean("showToolbar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        bindViews(view);
        // The toolbar is found here and shown or hidden in onViewCreated.
        toolbar = (ViewGroup) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the base class finishes, and the field is cleared so it
        // is not destroyed twice.
        if (webView != null) {
            WebViewUtils.destroy(webView);
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar and its search button are active only when showToolbar is true.
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.start(getActivity(), 1);
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration follows onResume and onPause, so reselect events arrive only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void setHasReadIds(Set<String> hasReadIds) {
        this.hasReadIds = hasReadIds;
        this.hasReadFromDb = true;
    }

    @Override
    public boolean hasReadFromDatabase() {
        return hasReadFromDb;
    }

    @Override
    public Set<String> getHasReadIds() {
        // Loads the read ids from ReadRecordCache on the first call, unless setHasReadIds has
        // already supplied them.
        if (!hasReadFromDatabase()) {
            setHasReadIds(ReadRecordCache.getRecommendProductIds());
        }
        return this.hasReadIds;
    }

    @Override
    protected ListAdapter createAdapter() {
        // Starts with no data; rows arrive through ListUtils in the recommend listener.
        adapter = new PickAdapter2(getActivity(), null, imageLoader);
        adapter.setOnItemClickListener(itemClickListener);
        return adapter;
    }

    @Subscribe
    public void onEventMainThread(RecommendReselectEvent e) {
        // Shows the spinner and scrolls to the top right away, but starts a reload only when no
        // load is running. The reload runs 400 ms later as a request from the start and is skipped
        // if the fragment was destroyed in the meantime.
        swipeRefresh.setRefreshing(true);
        listView.setSelection(0);
        if (isLoading)
            return;
        isLoading = true;
        reloadFromStart = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed())
                    return;
                requestData(false, false, true);
            }
        }, 400);
    }
}
