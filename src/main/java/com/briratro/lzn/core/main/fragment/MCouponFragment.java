/*
 * Shows a paged list of coupons with a hot-coupon grid as list header and a category filter chosen
 * from a popup. requestData picks the page id and direction, and requestPage posts them with the
 * current category name to the coupon endpoint. The response listener stores the cursors the
 * server returns, replaces the list on refresh or appends on load-more, then toggles the empty
 * view. The scroll listener tracks how far the user has read and swaps between a position counter
 * and a back-to-top icon. selectedType is shared by the popup, the request and the type label.
 */
package com.briratro.lzn.core.main.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briratro.lzn.R;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.coupon.adapter.HeadCouponAdapter;
import com.briratro.lzn.core.main.CheapActivity;
import com.briratro.lzn.core.main.request.CouponListRequest;
import com.briratro.lzn.core.main.adapter.CouponAdapter;
import com.briratro.lzn.core.main.adapter.CouponTypeAdapter;
import com.briratro.lzn.core.main.adapter.MCouponAdapter;
import com.briratro.lzn.core.main.model.MCouponListModel;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.core.main.model.MCouponTypeModel;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description 妙券列表fragment
 */
public class MCouponFragment extends BaseMCouponFragment {

    @ViewInject(R.id.num_tv)
    protected TextView positionText;
    @ViewInject(R.id.sum_tv)
    protected TextView sumText;
    @ViewInject(R.id.type_tv)
    private TextView typeText;

    @ViewInject(R.id.totop_layout)
    private RelativeLayout toTopLayout;
    @ViewInject(R.id.totop_iv)
    ImageView toTopIcon;

    /**
     * Grid inside the list header that shows the response's data2 coupons; it is built in
     * initExtra.
     */
    private GridView headGrid;
    private HeadCouponAdapter headAdapter;

    @ViewInject(R.id.blank_tv)
    private TextView blankText;

    /**
     * Category labels; the index into this array is selectedType, and the label itself is sent as
     * the "tags" request parameter.
     */
    private String[] typeNames = new String[]{"全部分类", "家居日用", "美妆个护", "食品酒水", "鞋包服饰", "数码家电",
            "母婴玩具", "其他", "9块9封顶"};

    /**
     * Index into typeNames; 0 means the first label, which is also the starting value.
     */
    private int selectedType = 0;

    /**
     * Cursors copied from every response; forwardCursor becomes the page id of the next load-more,
     * and both are reset to 0 on refresh.
     */
    private int backCursor = 0;
    private int forwardCursor = 0;

    /**
     * Stays true until the first response with ret 0; while true, executeRequest gets true and a
     * rejected request skips handleLoadError.
     */
    private boolean firstLoad = true;

    /**
     * Builds a POST request whose body carries the page id, the category tag and the direction. A
     * refresh delays delivery by 500 ms through mHandler. If executeRequest returns false after
     * the first successful load, the error path runs.
     */
    private void requestPage(final boolean isRefresh, final int page, final String way,
                             final String tag) {
        GsonTypeRequest<MCouponListModel<MCouponModel>> request = new CouponListRequest(
                Request.Method.POST, UrlConfig.GET_MIAOQUAN, new TypeToken<MCouponListModel<MCouponModel>>() {
        }.getType(), createResponseListener(), errorMoreListener(), this) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("id", page + "").with("tags", tag).with("way", way);
            }
        };
        if (isRefresh) {
            request.setDelayDelivery(mHandler, 500);
        }
        boolean result = executeRequest(request, firstLoad);
        if (!firstLoad && !result) {
            handleLoadError(isRefresh, false);
        }
    }

    /**
     * Runs twice: the first call, with fromDelay false, only re-posts itself 400 ms later; the
     * second shows the error, as a toast plus stopping the refresh spinner for a refresh, or as a
     * load-more error row otherwise. isLoading is cleared on both passes, and a destroyed fragment
     * ends either pass early.
     */
    private void handleLoadError(final boolean isRefresh, boolean fromDelay) {
        if (isDestroyed()) {
            return;
        }
        isLoading = false;
        if (fromDelay) {
            if (isRefresh) {
                ToastUtil.showUpdatingToast(getCustomActivity(), getString(R.string.load_error));
                refreshLayout.setRefreshing(false);
            } else {
                listView.showLoadError(getString(R.string.load_error));
            }
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handleLoadError(isRefresh, true);
                }
            }, 400);
        }
    }

    public static MCouponFragment newInstance() {
        MCouponFragment fragment = new MCouponFragment();
        return fragment;
    }

    private Response.Listener<MCouponListModel<MCouponModel>> createResponseListener() {
        return new Response.Listener<MCouponListModel<MCouponModel>>() {

            @Override
            public void onResponse(MCouponListModel<MCouponModel> response) {
                if (isDestroyed()) {
                    return;
                }
                dismissDialog();
                isLoading = false;
                forwardCursor = response.getForward();
                backCursor = response.getBack();
                if (response.getRet() == 0) {
                    firstLoad = false;
                    List<MCouponModel> list = response.getData();

                    if (isRefresh) {
                        sumText.setText(response.getTotal() + "");
                        refreshLayout.setRefreshing(false);
                        adapter.setCoupons(list);
                        if (list != null && list.size() > 5) {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }

                        // data2 fills the header grid; a null or empty list hides it and clears
                        // its adapter.
                        List<MCouponModel> hotList = response.getData2();
                        if (hotList == null || hotList.isEmpty()) {
                            headGrid.setVisibility(View.GONE);
                            headAdapter.setModels(null);
                        } else {
                            headAdapter.setModels(hotList);
                            if (headGrid.getVisibility() != View.VISIBLE) {
                                headGrid.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        adapter.addCoupons(list);
                        if (list != null && list.size() > 0) {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.stopLoadMore(false, getString(R.string.reach_end));
                        }

                    }
                } else {
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        listView.stopLoadMore(false, getString(R.string.reach_end));
                    }
                }

                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /**
     * Builds a full-screen focusable popup listing every category, with the current one marked
     * chosen. It is anchored below blankText. Tapping the title or the click text only closes it.
     */
    private void showTypePopup() {
        View contentView = LayoutInflater.from(getCustomActivity()).inflate(
                R.layout.popwindow_m_coupon, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView titleText = (TextView) contentView.findViewById(R.id.title_tv);
        TextView clickText = (TextView) contentView.findViewById(R.id.click_tv);
        GridView gridView = (GridView) contentView.findViewById(R.id.gridview);

        final List<MCouponTypeModel> models = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            MCouponTypeModel model = new MCouponTypeModel();
            model.setTitle(typeNames[i]);
            if (i == selectedType) {
                model.setIsChosed(true);
            }
            models.add(model);
        }

        final CouponTypeAdapter adapter = new CouponTypeAdapter(models, getCustomActivity());
        gridView.setAdapter(adapter);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the category already selected does nothing and leaves the popup open.
                if (selectedType == position) {
                    return;
                }
                models.get(position).setIsChosed(true);
                selectedType = position;
                typeText.setText(typeNames[selectedType]);
                if (isAdded()) {
                    typeText.setTextColor(getResources().getColor(R.color.textcolor_f54e54));
                }

                // Clears the mark on every other model, so exactly one stays chosen before the
                // grid redraws.
                for (int i = 0; i < models.size(); i++) {
                    if (i != position) {
                        models.get(i).setIsChosed(false);
                    }
                }
                adapter.notifyDataSetChanged();

                // Closes the popup 100 ms later, while refresh(true) starts at once with the new
                // tag.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }, 100);

                refresh(true);

                AnalyticsHelper.onEventWithParam(getActivity(), "mq_fl", typeNames[selectedType]);
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's own views.
                return false;
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        clickText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // getResources needs the fragment to be attached, hence the isAdded check.
        if (isAdded()) {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
        }
        popupWindow.setAnimationStyle(R.style.ppw_m_coupon);
        popupWindow.showAsDropDown(blankText);
    }

    @Override
    protected void initExtra() {
        // Inflates the hot-coupon header. The grid is disabled so its items take no taps. A tap on
        // the container opens the popular list through toTopListener, and the header is added to
        // the list.
        View headView = LayoutInflater.from(getCustomActivity()).inflate(
                R.layout.m_coupon_listview_head, null);
        headGrid = (GridView) headView.findViewById(R.id.gridview);
        headGrid.setEnabled(false);
        headView.findViewById(R.id.gridview_container).setOnClickListener(toTopListener);
        headGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        headAdapter = new HeadCouponAdapter(null, getActivity(), headGrid, imageLoader);

        headGrid.setAdapter(headAdapter);
        listView.addHeaderView(headView);
    }

    @Override
    protected void requestData(boolean isRefresh) {
        String way;
        int page;
        String type;
        if (isRefresh) {
            page = 0;
            backCursor = 0;
            forwardCursor = 0;
            type = typeNames[selectedType];
            way = "back";
        } else {
            page = forwardCursor;
            type = typeNames[selectedType];
            way = "forward";
        }
        requestPage(isRefresh, page, way, type);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        listView.setOnScrollListener(new ScrollListener());
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePopup();
            }
        });
        toTopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListUtils.scrollToTop(listView);
            }
        });
    }

    /**
     * Opens the popular-coupon screen and logs an analytics event; it is wired to the header
     * grid's container.
     */
    View.OnClickListener toTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheapActivity.startPopular(getActivity(), true);
            AnalyticsHelper.onEvent(getActivity(), "mqphb");
        }
    };

    /**
     * Keeps the position counter and the back-to-top controls in step with scrolling. While
     * scrolling, the layout with the counter shows; once idle, only the icon shows.
     */
    protected class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Set by onScroll when more than 10 items are passed; onScrollStateChanged acts only while
         * it is true.
         */
        private boolean topButtonShown = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Header rows are subtracted and the result is capped at the adapter count. For
            // example, last visible position 13 with one header gives 12, which is over 10, so
            // "12" is shown and the button is armed. A value of 10 or less hides both controls.
            int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
            if (last >= adapter.getCount()) {
                last = adapter.getCount();
            }
            if (last > 10) {
                positionText.setText(last + "");
                topButtonShown = true;
            } else {
                topButtonShown = false;
                toTopLayout.setVisibility(View.GONE);
                toTopIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (topButtonShown) {
                        toTopLayout.setVisibility(View.VISIBLE);
                        toTopIcon.setVisibility(View.GONE);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (topButtonShown) {
                        toTopLayout.setVisibility(View.GONE);
                        toTopIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void loadInitialData() {
        super.loadInitialData();
        loadMqData();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        loadMqData();
    }

    @Override
    protected CouponAdapter createAdapter() {
        return new MCouponAdapter(getActivity(), null, imageLoader, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews runs before ViewUtils.inject; both read the same inflated root.
        View topView = inflater.inflate(R.layout.fragment_m_coupon, container, false);
        super.findViews(topView);
        ViewUtils.inject(this, topView);
        return topView;
    }
}
