/*
 * Shows one channel's paged list of sale products under a header of three sort buttons, loading
 * each page by POST with page number, channel and sort tag. The first load waits until the host
 * calls onPageSelected, which posts a runnable that shows the loading dialog and requests page 1
 * once. Pull-to-refresh, sort clicks and the reload callback also request page 1, while load-more
 * asks for currentPage + 1. ProductListListener replaces the list on refresh and appends on
 * load-more, advancing currentPage only when a page brings products, and passes totals to the
 * activity's tab titles. For channel "0", a timer runs between onResume and onPause and has the
 * adapter refresh countdowns every second on the handler's thread.
 */
package com.briratro.lzn.core.miaobuy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseMiaoBuyFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.miaobuy.adapter.MiaoBuyAdapter;
import com.briratro.lzn.core.miaobuy.model.MiaoBuyingModel;
import com.briratro.lzn.core.miaobuy.model.Product;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述:秒杀子页面 正在抢购和抢购预告
 */
public class MiaoBuyFragment extends BaseMiaoBuyFragment {
    /**
     * 展示列表,提供adapter来刷新列表
     */
    protected MiaoBuyAdapter productAdapter;

    /**
     * 正在抢购,抢购预告的页码,刚进来时为0
     */
    private int currentPage = 0;

    /**
     * 是否还未成功加载过数据,作为executeRequest的参数
     */
    private boolean firstLoad = true;
    /**
     * descript:正在抢购-0 抢购预告-1
     */
    private String channel = "0";

    /**
     * 排序标签
     */
    private final String sortPrice = "price";
    private final String sortHot = "hot";
    private final String sortNewest = "new";
    /**
     * Starts as "new", can be set by setTag before onCreate, and is replaced by the saved value
     * when the fragment is restored.
     */
    private String sortTag = sortNewest;

    private TextView priceSortView;
    private TextView hotSortView;
    private TextView newestSortView;

    /**
     * Ensures onPageSelected posts the first load at most once.
     */
    private boolean initialLoadPosted = false;

    /**
     * Bound to the thread that creates the fragment; it carries delayed result delivery, the error
     * delay, the first load and countdown ticks.
     */
    private Handler handler = new Handler();
    private Timer refreshTimer;

    /**
     * Any header button sets the sort, marks only itself selected, and reloads page 1 with the
     * loading dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_by_price:
                    sortTag = sortPrice;
                    break;
                case R.id.tv_by_hot:
                    sortTag = sortHot;
                    break;
                case R.id.tv_by_newest:
                    sortTag = sortNewest;
                    break;
            }
            priceSortView.setSelected(view == priceSortView);
            hotSortView.setSelected(view == hotSortView);
            newestSortView.setSelected(view == newestSortView);
            reloadData();
        }
    };

    /**
     * Sets itself to null after running, so later onPageSelected and onDestroy calls see null and
     * skip it.
     */
    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingDialog();
            requestProducts(true);
            showLoadingRunnable = null;
        }
    };

    /**
     * The first call (second false) only reschedules itself 400 ms later with second true. The
     * second call shows the error: a toast plus a stopped spinner for a refresh, or a load-more
     * error row otherwise. A destroyed fragment returns early at either stage.
     */
    private void handleLoadError(final boolean refresh, boolean second) {
        if (isDestroyed()) return;
        if (second) {
            if (refresh) {
                ToastUtil.showUpdatingToast(getCustomActivity(), getString(R.string.load_error));
                swipeRefresh.setRefreshing(false);
            } else
                listView.showLoadMoreError(getString(R.string.load_error));
        } else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLoadError(refresh, true);
                }
            }, 400);
    }

    /**
     * @param clear 是否需要刷新,false为加载更多
     */
    private void requestProducts(boolean clear) {
        // A refresh always asks for page 1, and load-more asks for the next page; for example,
        // currentPage 2 sends p=3. currentPage itself changes only when the response is applied.
        int page = clear ? 1 : currentPage + 1;
        final String pageText = String.valueOf(page);
        ProductListListener listener = new ProductListListener(clear, page);
        GsonTypeRequest<BaseModel<MiaoBuyingModel>> request = new GsonTypeRequest<BaseModel<MiaoBuyingModel>>(Request.Method.POST,
                UrlConfig.POST_MIAO_BUY, new TypeToken<BaseModel<MiaoBuyingModel>>() {
        }.getType(), listener, errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // channel and sortTag are read from the fields when Volley asks for the
                // parameters, not captured here.
                return new ApiParams().with("p", pageText).with("channel", channel).with("tag", sortTag);
            }
        };
        //延时300毫秒分发结果
        request.setDelayDelivery(handler, 300);
        // Until a load succeeds, firstLoad is passed to executeRequest and a false return is not
        // handled here. After that, a false return goes through the delayed error path.
        boolean success = executeRequest(request, firstLoad);
        if (firstLoad || success)
            return;
        handleLoadError(clear, false);
    }

    /**
     * Each request gets its own listener holding its refresh flag and page number, so a response
     * is applied to the request that asked for it.
     */
    class ProductListListener implements Response.Listener<BaseModel<MiaoBuyingModel>> {
        private boolean isRefresh;
        private int requestPage;

        ProductListListener(boolean refresh, int requestPage) {
            this.isRefresh = refresh;
            this.requestPage = requestPage;
        }

        @Override
        public void onResponse(final BaseModel<MiaoBuyingModel> response) {
            if (isDestroyed()) return;
            dismissDialog();
            // A missing or empty miao list counts as no more data, and only a non-empty list
            // clears firstLoad.
            if (response.getRet() == 0) {
                List<Product> products = null;
                boolean isNoMore = true;
                if (response.getData() != null && response.getData().miao != null && response.getData().miao.size() > 0) {
                    products = response.getData().miao;
                    isNoMore = false;
                    firstLoad = false;
                }
                // A refresh resets currentPage to 1 and replaces the adapter contents, passing
                // null when empty. Load-more stays enabled only if the page held products.
                if (isRefresh) {
                    currentPage = 1;
                    productAdapter.setProducts(products);
                    listView.setPullLoadEnable(!isNoMore);
                    swipeRefresh.setRefreshing(false);
                    emptyView.setRefreshing(false);
                    if (response.getData() != null) {
                        // Both totals are unboxed to int, so data must carry both whenever it is
                        // present.
                        int total0 = response.getData().total0;
                        int total1 = response.getData().total1;
                        updateCounts(total0, total1);
                    }
                } else {
                    // An empty load-more page shows the no-more-data footer and leaves currentPage
                    // alone. A page with products appends them and moves currentPage to the page
                    // requested.
                    if (isNoMore) {
                        listView.stopLoadMore(false, getString(R.string.no_more_data));
                    } else {
                        productAdapter.addProducts(products);
                        currentPage = requestPage;
                        listView.setPullLoadEnable(true);
                    }
                }
            } else {
                // On a non-zero ret, a refresh stops both spinners, while a load-more turns
                // load-more off; either way the server's message is toasted.
                if (isRefresh) {
                    swipeRefresh.setRefreshing(false);
                    emptyView.setRefreshing(false);
                } else
                    listView.setPullLoadEnable(false);
                ToastUtil.showUpdatingToast(getActivity(), response.getMes());
            }
        }
    }

    /**
     * The channel travels in the arguments Bundle so onCreate can read it again after the system
     * recreates the fragment.
     */
    public static MiaoBuyFragment newInstance(String channel) {
        MiaoBuyFragment miaoBuyFragment = new MiaoBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        miaoBuyFragment.setArguments(bundle);
        return miaoBuyFragment;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            productAdapter.refreshCountdowns();
        }
    };

    /**
     * Cancels any earlier timer first, so repeated onResume calls never leave two running. The
     * timer thread fires at once and then every 1000 ms, and only posts refreshRunnable so the
     * adapter is touched on the handler's thread.
     */
    private void startAutoRefresh() {
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(refreshRunnable);
            }
        }, 0, 1000);
    }

    /**
     * The cancelled timer stays referenced; startAutoRefresh cancels and replaces it.
     */
    private void stopAutoRefresh() {
        if (refreshTimer != null) refreshTimer.cancel();
    }

    private void reloadData() {
        showLoadingDialog();
        requestProducts(true);
    }

    @Override
    protected ListAdapter buildAdapter() {
        // The adapter starts with no products and is given the channel and this fragment.
        productAdapter = new MiaoBuyAdapter(getActivity(), null, imageLoader, channel, this);
        return productAdapter;
    }

    /**
     * Sends both totals to the host when it is a MiaoBuyActivity, then shows this channel's own
     * count: channel "1" shows total1, and any other channel shows total0.
     */
    void updateCounts(int total0, int total1) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiaoBuyActivity)
            ((MiaoBuyActivity) activity).updateTabTitles(total0, total1);
        if ("1".equals(channel))
            sumText.setText(String.valueOf(total1));
        else
            sumText.setText(String.valueOf(total0));
    }


    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        super.initViews(inflater, rootView);
        View header = inflater.inflate(R.layout.list_header_miaobuying, null, false);
        listView.addHeaderView(header);
        // Load-more starts disabled until a refresh returns products.
        listView.setPullLoadEnable(false);
        priceSortView = (TextView) header.findViewById(R.id.tv_by_price);
        hotSortView = (TextView) header.findViewById(R.id.tv_by_hot);
        newestSortView = (TextView) header.findViewById(R.id.tv_by_newest);
        priceSortView.setOnClickListener(clickListener);
        hotSortView.setOnClickListener(clickListener);
        newestSortView.setOnClickListener(clickListener);
        // Selection follows sortTag, which may have been restored or set by the activity.
        priceSortView.setSelected(sortPrice.equals(sortTag));
        hotSortView.setSelected(sortHot.equals(sortTag));
        newestSortView.setSelected(sortNewest.equals(sortTag));
        // Channel "1" offers no hot sort.
        if ("1".equals(channel)) hotSortView.setVisibility(View.GONE);
    }

    @Override
    protected void bindListeners(View rootView) {
        super.bindListeners(rootView);
    }

    @Override
    protected void onRefreshRequested() {
        requestProducts(true);
    }

    @Override
    protected void onLoadMoreRequested() {
        requestProducts(false);
    }

    public void goToBuy(Product product) {
        UrlRouter.openUrl(getActivity(), product.url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reload callback refreshes page 1 and asks the host to fetch share info if it still
        // has none.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                requestProducts(true);
                FragmentActivity activity = getActivity();
                if (activity instanceof MiaoBuyActivity)
                    ((MiaoBuyActivity) activity).onFragmentAttached(MiaoBuyFragment.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel from newInstance overrides the field default.
        channel = getArguments().getString("channel");
        Log.i("MiaoBuyFragment", "MiaoBuyFragment onCreate: " + channel);
        if (savedInstanceState != null) {
            sortTag = savedInstanceState.getString("sortTag");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a first load that is still pending and any queued countdown ticks; the timer
        // itself is cancelled in onPause.
        if (showLoadingRunnable != null) handler.removeCallbacks(showLoadingRunnable);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // After the base handling, both spinners are stopped so a failed refresh does not keep
        // spinning.
        super.onErrorResponse(error);
        swipeRefresh.setRefreshing(false);
        emptyView.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows; for example, with one header, position 1 maps to
        // product 0. Items with an empty url are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < productAdapter.getCount()) {
            Product product = productAdapter.getProduct(index);
            String url = product.url;
            if (TextUtils.isEmpty(url))
                return;
            UrlRouter.openUrl(getActivity(), url);
        } else {
            Log.e("MiaoBuyFragment", "onItemClick at " + index);
        }
    }

    /**
     * Only the first call with the runnable still pending posts it; later selections do nothing.
     */
    public void onPageSelected() {
        if (!initialLoadPosted && showLoadingRunnable != null) {
            handler.post(showLoadingRunnable);
            initialLoadPosted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the in-progress channel runs the countdown timer.
        if ("0".equals(channel))
            startAutoRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sortTag", sortTag);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Countdown updates are paused during a fling and resume on any other scroll state.
        productAdapter.countdownPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    /**
     * The activity calls this right after creating the fragment, before onCreate, so on a restore
     * the saved sortTag still wins.
     */
    public void setTag(String tag) {
        sortTag = tag;
    }
}
