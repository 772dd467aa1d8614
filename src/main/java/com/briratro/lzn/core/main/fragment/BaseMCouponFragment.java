/*
 * Base for coupon list fragments: it inflates a shared layout, builds the subclass's adapter,
 * wires a swipe-refresh layout and a paging list, and leaves the fetching itself to requestData.
 * The lifecycle drives setup: onCreateView finds the views, then onActivityCreated creates the
 * adapter, attaches it, adds listeners and starts the first load. The inherited isLoading flag
 * stops refresh and load-more from starting a request while one is marked as running, and
 * isRefresh tells the subclass whether the request replaces or appends. Taps and CouponReadEvent
 * both go through markItemRead. EventBus delivery runs from onCreate to onDestroy.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.adapter.CouponAdapter;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.db.MiaoquanCache;
import com.briratro.lzn.event.CouponReadEvent;
import com.briratro.lzn.event.ListRefreshEvent;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：封装基础方法-妙券数据显示
 */

public abstract class BaseMCouponFragment extends BaseReadMarkShareFragment implements XListViewNew.XListViewListener {
    protected TextView emptyView;
    protected SwipeRefreshLayout refreshLayout;
    protected XListViewNew listView;
    protected CouponAdapter adapter;
    protected ImageLoader imageLoader;
    /**
     * Set true by refresh and false by onLoadMore, so the subclass can tell whether the pending
     * request should replace the list or append a page to it.
     */
    protected boolean isRefresh = true;
    public Handler mHandler = new Handler();

    protected void initAdapter() {
        // Fetched before createAdapter so the loader is already set when the subclass builds its
        // adapter.
        imageLoader = VolleyManager.getImageLoader();
        adapter = createAdapter();
    }

    protected void findViews(View v) {
        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
        listView = (XListViewNew)v.findViewById(R.id.xlistview);
        emptyView = (TextView)v.findViewById(R.id.empty_data_view);
    }

    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so they are subtracted to get the adapter index; with one
        // header, position 3 maps to coupon 2. Header and footer taps fall outside 0..count-1 and
        // are ignored.
        int index = position - listView.getHeaderViewsCount();

        if (index >= 0 && index < adapter.getCount())
        {
            //跳转
            UrlRouter.open(getCustomActivity(), adapter.getCoupon(index).getUrl());

            // The link opens first; the read mark itself is applied later, inside markItemRead's
            // delayed task.
            markItemRead(adapter.getCoupon(index));
            AnalyticsHelper.onEvent(getActivity(), "mqphb_gm");
        }
    }

    protected void markItemRead(final MCouponModel item) {

        // Search results never record read state, neither from taps nor from CouponReadEvent.
        if (this instanceof SearchCouponFragment) {
            return;
        }

        // The update runs 400 ms later; the isDestroyed check drops it if the fragment went away
        // in the meantime.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                item.setHasRead(true);
                adapter.notifyDataSetChanged();

                // The id goes both into this fragment's in-memory read set and, asynchronously,
                // into the persistent cache.
                addHasReadItem(String.valueOf(item.getId()));
                MiaoquanCache.addProductIdAsync(String.valueOf(item.getId()));
            }
        }, 400L);
    }

    protected void initListView() {
        initExtra();
        // The list's own pull gestures are off; refreshing comes only from the surrounding
        // SwipeRefreshLayout.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
    }

    /**
     * b goes to clearList: true empties the current coupons first, false keeps them shown. While a
     * request is marked as loading, only the swipe spinner is stopped and nothing is requested.
     */
    protected void refresh(boolean b) {
        isRefresh = true;
        if (!isLoading) {
            clearList(b);
            isLoading = true;
            requestData(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void initExtra() {
    }

    /**
     * true asks for the first page, false for the next one. If the subclass leaves isLoading true
     * after its request ends, later refresh and load-more calls do nothing.
     */
    protected abstract void requestData(boolean b);

    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                handleItemClick(adapterview, view, i, l);
            }
        });
        // A swipe keeps the current items on screen while the refresh runs.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh(false);
            }
        });
    }

    /**
     * Only b == true empties the adapter and resets isLoading; refresh then sets
     * isLoading again before requesting.
     */
    protected void clearList(boolean b) {
        if (b)
        {
            adapter.setCoupons(null);
            isLoading = false;
        }
        if (b) {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Unlike refresh, the first load neither clears the list nor sets isLoading.
     */
    protected void loadInitialData() {
        showDialogIfVisible();
        requestData(true);
    }

    /**
     * Shared error handler for list requests: it ends every loading indicator and clears isLoading
     * so refresh and paging can run again. A 401 reply is handled as an expired login: the login
     * flag and stored user info are wiped, the login screen opens and the host activity finishes.
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                isLoading = false;
                listView.stopLoadMore();
                refreshLayout.setRefreshing(false);

                // networkResponse is null when no HTTP reply arrived, such as on a timeout, so
                // only real 401 replies log the user out.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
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
     * 网络异常时点击重试调用
     */
    protected void reloadData() {
        // A retry keeps the current items and, like a swipe, does nothing but stop the spinner
        // while a request is marked as loading.
        refresh(false);
    }

    protected abstract CouponAdapter createAdapter();

    /**
     * 需要的时候调用，获取喵券页面的分享信息
     */
    protected void loadMqData() {
        this.shareToPlatform("mq");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Order matters: initAdapter creates the adapter that initListView attaches, and the
        // views were already found in onCreateView.
        super.onActivityCreated(bundle);
        initAdapter();
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                reloadData();
            }
        });
        initListView();
        setListeners();
        loadInitialData();
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration lasts until onDestroy, matching the unregister there.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_m_coupon_base, viewgroup, false);
        findViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scrolls to the top and shows the spinner at once, then refreshes one second later; the
     * delayed run is skipped if the fragment has been destroyed.
     */
    @Subscribe
    public void onEventMainThread(ListRefreshEvent event) {
        refreshLayout.setRefreshing(true);
        listView.setSelection(0);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                refresh(false);
            }
        }, 1000);
    }

    /**
     * Read marks reported from elsewhere take the same delayed path as taps.
     */
    @Subscribe
    public void onEventMainThread(CouponReadEvent event) {
        if (event != null && event.getCoupon() != null) {
            markItemRead(event.getCoupon());
        }
    }

    /**
     * Paging request; it is ignored while a request is marked as loading.
     */
    @Override
    public void onLoadMore() {
        isRefresh = false;
        if(!isLoading)
        {
            isLoading = true;
            requestData(false);
        }
    }

    /**
     * Left empty because pull refresh on the list is disabled; swipes reach refresh through the
     * SwipeRefreshLayout listener instead.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on return only when the fragment is visible and its paused duration exceeds
        // 600000.
        if (isInBackground() && isVisible() && getPausedDuration() > 600000) {
            refresh(false);
        }
    }

}
