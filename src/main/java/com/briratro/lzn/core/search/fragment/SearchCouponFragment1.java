/*
 * Runs a coupon search inside a BaseListFragment: onCreate reads the hotkey, mallid and sortid
 * arguments, requestData posts them with the current page, and the success listener replaces or
 * appends rows and advances page. Rows on screen when scrolling stops are reported as exposures
 * and tapped rows as clicks, both posted to the statistics endpoint. While the fragment is
 * resumed, a Timer posts a task to the fragment's handler once a second so the adapter refreshes
 * its ticket states.
 */
package com.briratro.lzn.core.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.base.BaseListFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.HomeItemAdapter;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.support.statistics.StatItems;
import com.briratro.lzn.ui.gesture.IdleScrollListener;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索优惠
 */
public class SearchCouponFragment1 extends BaseListFragment {

    /**
     * Next page to send; any flag in requestData resets it to 1, and the success listener raises
     * it when ret is 0.
     */
    private int page = 1;
    private HomeItemAdapter couponAdapter;
    private String keyword = "";
    private String mallId = "";
    private String sortId = "";


    /**
     * Exceptions while building or sending the report are caught and dropped, so they never reach
     * the scroll listener.
     */
    private void reportExposure(int[] v) {
        try {
            reportStat(v, "exposure");
        } catch (Exception e) {

        }
    }

    /**
     * One item is built per position that has a row, with the position as index and the row's sid
     * as item id, and the items are posted as a JSON string with the search position and the fixed
     * label.
     */
    private void reportStat(int[] exposures, String action) {
        StatItems statItems = new StatItems();
        List<StatItems.Item> items = new ArrayList<StatItems.Item>();
        for (int exposure : exposures) {
            // Positions without a row are skipped, so the list may end up empty; it is posted all
            // the same.
            if (couponAdapter.getItem(exposure) != null) {
                StatItems.Item item = new StatItems.Item();
                item.setIndex(String.valueOf(exposure));
                item.setItemid(couponAdapter.getItem(exposure).getSid());
                items.add(item);
            }
        }
        statItems.setList(items);

        // The report goes out with false as the flag, as requestData uses for its no-dialog case,
        // and its result is handled only by the default listeners.
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.Statistics.POST_ACTION, BaseModel.class, DefaultListeners.getSuccessListener(), DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams apiParams = ApiParams.create("action", action);
                apiParams.with("position", "search");
                apiParams.with("label", "jingxuan");
                apiParams.with("items", statItems.list2JsonString());
                return apiParams;
            }
        }, false);
    }

    /**
     * Click reports run after the URL is opened, and any exception here is dropped.
     */
    private void reportClick(int[] v) {
        try {
            reportStat(v, "click");
        } catch (Exception e) {
        }
    }

    /**
     * Created without arguments, so onCreate keeps the empty defaults until search sets the terms.
     */
    public static SearchCouponFragment1 newInstance() {
        return new SearchCouponFragment1();
    }

    private Response.Listener<HomeModel> createSuccessListener() {
        return new Response.Listener<HomeModel>() {

            @Override
            public void onResponse(HomeModel result) {
                // A response arriving after the fragment is destroyed is dropped before it touches
                // the views.
                if (isDestroyed()) {
                    return;
                }
                isLoading = false;
                // A load from the start dismisses the dialog, stops the refresh spinner and
                // replaces the rows; other pages are appended.
                if (reloadFromStart) {
                    dismissDialog();
                    swipeRefresh.setRefreshing(false);
                    ListUtils.setListData(listView, result.getData(), couponAdapter);
                } else {
                    ListUtils.addListData(listView, result.getData(), getActivity(), couponAdapter);
                }

                // page advances only when ret is 0, so a page answered with another code is sent
                // again next time. Example: page 1 is sent, ret 0 comes back, and the next load
                // sends page 2.
                if (result.getRet() == 0) {
                    page++;
                }
            }
        };
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Rows have no dividers, and swipe-to-refresh is off, so reloads come only from code such
        // as search.
        listView.setDivider(null);
        swipeRefresh.setEnabled(false);
    }

    @Override
    protected void requestData(boolean clear, boolean reload, boolean fromStart) {
        // Any of the three flags restarts paging at page 1.
        if (clear || reload || fromStart) {
            page = 1;
        }


        GsonTypeRequest<HomeModel> request = new GsonTypeRequest<HomeModel>(Request.Method.POST, UrlConfig.POST_SEARCHMQ_CONTENT, new TypeToken<HomeModel>() {
        }.getType(), createSuccessListener(), errorListener()) {

            // Volley calls getParams when it builds the request body, so these fields are read
            // when the request is sent, not when it is created.
            @Override
            protected Map<String, String> getParams() {
                // Concatenating mallId with an empty string turns a null mall id into the text
                // "null", while keyword and sortId are passed as they are.
                return new ApiParams()
                        .with("keyword", keyword)
                        .with("page", String.valueOf(page))
                        .with("mallid", mallId + "")
                        .with("sortid", sortId);
            }
        };
        // The dialog is shown only for clear or reload. If a request without a dialog is not
        // sent, handleLoadResult is passed false.
        boolean shouldShowDialog = clear || reload;
        boolean executed = executeRequest(request, shouldShowDialog);
        if (!shouldShowDialog && !executed) {
            handleLoadResult(fromStart, false);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // Once scrolling stops, the rows on screen are reported as exposures; nothing is sent when
        // none are visible.
        addOnScrollListener(new IdleScrollListener() {
            @Override
            protected void onScrollIdle(AbsListView v) {
                int[] exposures = ListUtils.getVisiblePositions(listView, couponAdapter);
                if (exposures == null || exposures.length == 0) {
                    return;
                }
                reportExposure(exposures);
            }
        });
    }

    @Override
    protected ListAdapter createAdapter() {
        // Created with null data; rows arrive through the success listener.
        couponAdapter = new HomeItemAdapter(getActivity(), null, imageLoader);
        couponAdapter.setOnItemClickListener(new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                HomeModel.DataBean dataBean = couponAdapter.getItem(position);
                String url = dataBean.getUrl();
                // The row's URL is opened first, then the click is reported for that position.
                UrlRouter.open(getActivity(), url);

                reportClick(new int[]{position});
            }
        });
        return couponAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their empty-string defaults; a missing key gives null.
        if (arguments != null) {
            keyword = arguments.getString("hotkey");
            mallId = arguments.getString("mallid");
            sortId = arguments.getString("sortid");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh timer runs only between onResume and onPause.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    /**
     * Bound to the looper of the thread that created the fragment; refresh ticks are posted
     * through it.
     */
    private Handler handler = new Handler();

    // 每秒在主线程刷新一次列表项
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            couponAdapter.refreshAllTicketStates();
        }
    };
    private Timer timer;

    private void startTimer() {
        // Any running timer is cancelled first, so repeated resumes never leave two timers
        // ticking.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts refreshTask to the
        // handler; the first tick is immediate, then one follows every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(refreshTask);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Cancelling stops further ticks, though a refreshTask already posted to the handler may
        // still run.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Deprecated
    public void search(String keyword, String mallId, String sortId) {
        // The new terms are stored before the request so getParams picks them up.
        this.keyword = keyword;
        this.mallId = mallId;
        this.sortId = sortId;
        // Passing fromStart = true only restarts paging at page 1. No dialog is shown, because
        // clear and reload are both false.
        requestData(false, false, true);
    }
}
