/*
 * Shows one label's paged item list, with a WebView header filled from server HTML. The label
 * comes from the "type" argument and is sent as "tags" with each list request. A reload asks for
 * cursor "0" going "back" and also fetches the header, while later pages send the last forward
 * cursor going "forward". The response listener saves the new cursors, then either replaces the
 * list and total (when reloadFromStart is set) or appends to it. Scrolling updates a position
 * counter and a to-top control, and item clicks open the item URL and post a click report.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.JkjAdapter;
import com.briratro.lzn.core.main.model.HomeHtmlModel;
import com.briratro.lzn.core.main.model.JkjModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.support.statistics.StatItems;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JkjPagerFragment extends BaseListFragment {

    protected RelativeLayout totopLayout;
    protected TextView numText, sumText;
    protected ImageView totopImage;
    private JkjAdapter adapter2;
    private String label;
    private WebView webView;
    /**
     * Hash of the header HTML last loaded into the WebView. 0 means nothing has been loaded yet,
     * so the first non-empty HTML is always loaded.
     */
    private int htmlHash;

    @Deprecated
    private long lastForwardTime = 0;
    @Deprecated
    private long lastBackTime = 0;
    /**
     * Cursor for the next page, sent as "id" with way "forward". It starts at "0" and is replaced
     * by each successful response.
     */
    private String forwardCursor = "0";
    private String backCursor = "0";
    private boolean hasLoadedItems = false;
    /**
     * Set by onScroll once the counted position passes 10. The scroll-state listener shows the
     * count or the to-top image only while this is true.
     */
    private boolean showTotop;


    public JkjPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the label under "type", which onCreate reads back. Creating the fragment some other
     * way leaves no arguments, and onCreate then fails.
     */
    public static JkjPagerFragment newInstance(String label) {
        JkjPagerFragment fragment = new JkjPagerFragment();
        Bundle args = new Bundle();
        args.putString("type", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListView() {
        super.initListView();
        listView.setDivider(null);

    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        totopLayout = (RelativeLayout) view.findViewById(R.id.totop_layout);
        numText = (TextView) view.findViewById(R.id.num_tv);
        sumText = (TextView) view.findViewById(R.id.sum_tv);
        totopImage = (ImageView) view.findViewById(R.id.totop_iv);

    }

    /**
     * A null model, null data or empty HTML hides the header. Otherwise the header is shown, and
     * the page is loaded only when its hash differs from htmlHash. For example, two reloads
     * returning identical HTML load the WebView once.
     */
    private void renderHtml(BaseModel<HomeHtmlModel> model) {
        String html=null;
        if(model!=null&&model.getData()!=null){
            html= model.getData().html;
        }
        if (TextUtils.isEmpty(html)) {
            ViewUtil.setVisibilityIfChanged(webView, View.GONE);
            return;
        }
        // only reload the header when the html has changed
        int hash = html.hashCode();
        boolean hasChanged = htmlHash == 0 || (htmlHash != hash);
        ViewUtil.setVisibilityIfChanged(webView, View.VISIBLE);
        if (hasChanged) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            htmlHash = hash;
        }
    }

    /**
     * Runs each time the list view is ready. A WebView left from an earlier header is destroyed
     * first, so only the current header keeps one.
     */
    @Override
    protected void onListViewReady(ListView lv) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_jkj, lv, false);
        if (webView != null) {
            WebViewUtils.destroy(webView);
        }
        webView = (WebView) view.findViewById(R.id.webview);
        lv.addHeaderView(view);

        WebViewUtils.init(webView);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        // Stays hidden until renderHtml receives non-empty HTML.
        webView.setVisibility(View.GONE);


    }

    @Override
    protected void setupFab() {

    }

    @Override
    protected void loadInitial() {

        // Only shows the spinner. The first page is requested from onFragmentResume on the first
        // resume.
        swipeRefresh.setRefreshing(true);

    }

    /**
     * reload starts from cursor "0" and refreshes the header HTML. Otherwise the next page is
     * requested from forwardCursor.
     */
    @Override
    protected void requestData(boolean immediate, boolean silent, boolean reload) {
        String cursor;
        final String way;
        if (reload) {
            cursor = "0";
            way = "back";
            loadHeaderHtml();
        } else {
            cursor = forwardCursor;
            way = "forward";
        }

        // Final copies are needed because the anonymous request's getParams reads them later, when
        // Volley builds the POST body.
        final String cursorValue = cursor;
        final String wayValue = way;

        GsonTypeRequest<JkjModel> request = new GsonTypeRequest<JkjModel>(Request.Method.POST,
                UrlConfig.POST_GETMIAOXIAOWU, new TypeToken<JkjModel>() {

        }.getType(), listResponseListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                ApiParams params = ApiParams.create("id", String.valueOf(cursorValue))
                        .with("way", wayValue)
                        .with("tags", label);

                return params;
            }
        };

        // Non-immediate reloads have delivery held back 600 ms through a Handler on the calling
        // thread's looper. Immediate reloads, such as the first page, are delivered at once.
        if (!immediate && reload) {
            request.setDelayDelivery(new Handler(), 600);
        }

        // The no-network layout is used only until a reload finds items already in the list. If
        // it is not used and executeRequest returns false, the result is handled here with false.
        boolean showReloadLayout = !hasLoadedItems;
        boolean startedOnline = executeRequest(request, showReloadLayout);
        if (!startedOnline && !showReloadLayout) {
            handleLoadResult(reload, false);
        }
    }

    /**
     * Shows the spinner and jumps to the top before calling the base refresh, so new data appears
     * from the first row.
     */
    public void autoRefresh() {
        swipeRefresh.setRefreshing(true);
        listView.setSelection(0);
        refresh();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // scrollHub is installed as the list's only scroll listener. The counter listener below is
        // added through addOnScrollListener rather than replacing it.
        listView.setOnScrollListener(scrollHub);

        addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    case SCROLL_STATE_TOUCH_SCROLL://拖动
                    case SCROLL_STATE_FLING://飞快滑动
                        // While dragging or flinging, the count layout takes the image's place. At
                        // idle they swap back, but only once the counter has passed 10.
                        if(showTotop){
                            totopLayout.setVisibility(View.VISIBLE);
                            totopImage.setVisibility(View.GONE);
                        }
                        break;
                    case SCROLL_STATE_IDLE://空闲状态
                        if(showTotop){
                            totopLayout.setVisibility(View.GONE);
                            totopImage.setVisibility(View.VISIBLE);
                        }
                        break;

                }


            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts two entries per visible row past the headers, capped at the adapter's
                // base count. Example: last visible position 7 with one header gives (7 - 1 + 1) *
                // 2 = 14, so "14" is shown and showTotop becomes true.
                int numIndex = (listView.getLastVisiblePosition() - listView.getHeaderViewsCount() + 1) * 2;
                if (numIndex >= adapter2.getBaseCount()) {
                    numIndex = adapter2.getBaseCount();
                }
                if (numIndex > 10) {
                    numText.setText(numIndex + "");
                    showTotop=true;
                }else{
                    showTotop=false;
                    totopLayout.setVisibility(View.GONE);
                    totopImage.setVisibility(View.GONE);
                }

            }
        });
        totopImage.setOnClickListener(totopClickListener);
        // Opens the item's URL when an item exists at that position. The click is reported for the
        // position either way.
        adapter2.setOnItemClickListener(new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JkjModel.DataBean item = adapter2.getItem(position);
                if (item != null) {
                    UrlRouter.open(getActivity(), item.getUrl());
                }
                reportClick(new int[]{position});
            }
        });
    }

    private View.OnClickListener totopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ListUtils.scrollToTop(listView);
        }
    };

    @Override
    protected ListAdapter createAdapter() {
        // Starts with no data. adapter2 is kept because the scroll counter, the click handler,
        // reportItems and the response listener all use it.
        adapter2 = new JkjAdapter(getActivity(), null, imageLoader);

        return adapter2;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the label before any request can use it as "tags" or as the stats label.
        label = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jkj_list, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        if (webView != null) {
            WebViewUtils.destroy(webView);
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Resets the paging, header and loading state so a recreated view begins again from cursor "0"
     * and reloads the header. The WebView itself is kept until onDestroy, or until onListViewReady
     * replaces it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoadedItems = false;
        isLoading = false;
        htmlHash = 0;
        lastForwardTime = 0;
        lastBackTime = 0;
        forwardCursor = "0";
        backCursor = "0";
    }

    @Override
    protected void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);
        if (firstResume) {
            // The first resume replaces the list with a fresh first page.
            reloadFirstPage();
        }
    }

    /**
     * isLoading and reloadFromStart are set before the request, so the response listener replaces
     * the list instead of appending.
     */
    private void reloadFirstPage() {
        isLoading = true;
        reloadFromStart = true;
        requestData(true, false, true);
    }

    private Response.Listener<JkjModel> listResponseListener() {
        return new Response.Listener<JkjModel>() {
            @Override
            public void onResponse(JkjModel model) {
                // Responses that arrive after the fragment is destroyed are dropped, so no views
                // are touched.
                if (isDestroyed()) {
                    return;
                }
                // A null body counts as a failed load, which clears isLoading and the indicator.
                if (model == null) {
                    dismissDialog();
                    handleLoadResult(reloadFromStart, true);
                    return;
                }
                isLoading = false;
                // Both cursors come from the response strings. Only forwardCursor is read by later
                // requests.
                forwardCursor = model.getForwardstr();
                backCursor = model.getBackstr();
                swipeRefresh.setRefreshing(false);
                dismissDialog();
                if (reloadFromStart) {
                    sumText.setText(model.getTotal() + "");

                    // The count is checked before setData replaces the items. For example, the
                    // first reload into an empty adapter leaves hasLoadedItems false, and a later
                    // reload over 20 shown items sets it true. From then on, requestData stops
                    // using the no-network layout.
                    if (adapter2.getCount() > 0) {
                        hasLoadedItems = true;
                    }
                    ListUtils.setData(listView, model.getData(), 0, adapter2);
                } else {
                    // Appends the page, passing ListUtils the end-of-list text to use.
                    ListUtils.appendData(listView, model.getData(), "喵~已经到底了", adapter2);
                }

            }
        };
    }

    /**
     * Any exception from building or sending the report is swallowed, so a failed report never
     * disturbs the click that triggered it.
     */
    private void reportClick(int[] visibleItems) {
        try {
            reportItems(visibleItems, "click");
        } catch (Exception ignored) {

        }
    }

    /**
     * Picks the size code from the screen width: at most 700 gives "s", 701 to 800 gives "i", and
     * anything wider gives "l". For example, a width of 720 sends "spe" = "i".
     */
    private void loadHeaderHtml() {
        final String speValue;
        if(DensityUtils.getScreenWidth(getCustomActivity())<=700){
            speValue="s";
        }else if(DensityUtils.getScreenWidth(getCustomActivity())>700 && DensityUtils.getScreenWidth(getCustomActivity())<=800){
            speValue="i";
        }else{
            speValue="l";
        }
        GsonTypeRequest<BaseModel<HomeHtmlModel>> request = new GsonTypeRequest<BaseModel<HomeHtmlModel>>(Request.Method.POST,
                UrlConfig.POST_99_HTML,new TypeToken<BaseModel<HomeHtmlModel>>() {
        }.getType(), htmlResponseListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("spe", speValue + "");
            }

            @Override
            public Priority getPriority() {
                // HIGH priority makes Volley dispatch the header ahead of normal-priority requests
                // still waiting in the queue, such as the list page started just after it.
                return Priority.HIGH;
            }
        };
        // false keeps the header request from showing the no-network layout.
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<HomeHtmlModel>> htmlResponseListener() {
        return new Response.Listener<BaseModel<HomeHtmlModel>>() {
            @Override
            public void onResponse(BaseModel<HomeHtmlModel> model) {
                if (isDestroyed()) {
                    return;
                }
                renderHtml(model);
            }
        };
    }

    /**
     * Builds one stat entry for each position that has an item, holding its index and item id.
     * Positions with no item are skipped. The entries are posted with the action, a fixed position
     * code, the label and the items as JSON.
     */
    private void reportItems(int[] items, String action) {
        final StatItems statItems = new StatItems();
        List<StatItems.Item> list = new ArrayList<>();
        for (int item : items) {
            JkjModel.DataBean model = adapter2.getItem(item);
            if (model != null) {
                StatItems.Item sitem = new StatItems.Item();
                sitem.setIndex(String.valueOf(item));
                sitem.setItemid(adapter2.getItem(item).getId() + "");
                list.add(sitem);
            }
        }
        statItems.setList(list);
        final String a = action;
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.DropUrls.ITEM_STAT,
                BaseModel.class, DefaultListeners.getSuccessListener(), DefaultListeners.getErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                ApiParams params = ApiParams.create("action", a)
                        .with("position", "m9k9")
                        .with("label", label)
                        .with("items", statItems.list2JsonString());

                return params;
            }
        };
        executeRequest(request, false);

    }

}
