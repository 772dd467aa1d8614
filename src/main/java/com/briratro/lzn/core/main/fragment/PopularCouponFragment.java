/*
 * Shows the popular-coupon list, paged by server cursors, with a floating button that scrolls back
 * to the top. Pull-to-refresh is switched off. A header spacer can be added when the
 * showHeaderDivider argument is true. requestData picks page and direction, and requestPage posts
 * them with an empty tag. The response listener stores the returned cursors, then replaces or
 * appends items. The fab hides on request from the list and after it scrolls to the top.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.request.CouponListRequest;
import com.briratro.lzn.core.main.adapter.CouponAdapter;
import com.briratro.lzn.core.main.adapter.PopularCouponAdapter;
import com.briratro.lzn.core.main.model.MCouponListModel;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;
import java.util.Map;

@Deprecated
public class PopularCouponFragment extends BaseMCouponFragment {

    /**
     * forwardCursor is the page id for the next load-more; both cursors are taken from each
     * response and reset to 0 on refresh.
     */
    private int initialCursor = 0;
    private int backCursor = 0;
    private int forwardCursor = 0;

    /**
     * Cleared on the first response with ret 0; until then, a request that executeRequest rejects
     * does not reach handleLoadError.
     */
    private boolean firstLoad = true;
    /**
     * Read from the fragment arguments in onCreate and used by initExtra.
     */
    private boolean showHeaderDivider = false;

    private FloatingActionButton fab;

    protected View headerDivider;

    /**
     * Same as the category list, but with the popular endpoint. A refresh delays delivery by 500
     * ms.
     */
    private void requestPage(final boolean isRefresh, final int page, final String way,
                             final String tag) {
        GsonTypeRequest<MCouponListModel<MCouponModel>> request = new CouponListRequest(
                Request.Method.POST, UrlConfig.GET_POPULAR_MIAOQUAN,
                new TypeToken<MCouponListModel<MCouponModel>>() {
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
     * The first call re-posts itself after 400 ms. The delayed call shows a toast and stops the
     * spinner for a refresh, or a load-more error row otherwise.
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

    /**
     * The key written here is the same one onCreate reads back.
     */
    public static Bundle createBundle(boolean showHeaderDivider) {
        Bundle args = new Bundle();
        args.putBoolean("showHeaderDivider", showHeaderDivider);
        return args;
    }

    public static PopularCouponFragment newInstance(boolean showHeaderDivider) {
        PopularCouponFragment fragment = new PopularCouponFragment();
        fragment.setArguments(createBundle(showHeaderDivider));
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
                        refreshLayout.setRefreshing(false);
                        adapter.setCoupons(list);
                        if (list != null && list.size() > 5) {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }

                    } else {
                        adapter.addCoupons(list);
                        if (list == null || list.isEmpty()) {
                            listView.stopLoadMore(false, getString(R.string.reach_end_popular_mcoupon));
                        } else {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }
                    }
                } else {
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        listView.stopLoadMore(false, getString(R.string.reach_end_popular_mcoupon));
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

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // headerDivider is hidden by initExtra when the spacer header is added.
        headerDivider = view.findViewById(R.id.view_hide_listview_divider);
    }

    /**
     * Once the list is set up, pull-to-refresh is disabled and the fab follows list scrolling.
     */
    @Override
    protected void initListView() {
        super.initListView();
        fab.hide();
        fab.attachToListView(listView);
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void initExtra() {
        // Adds a transparent header 10 dp tall, converted to pixels, in place of the divider view.
        if (showHeaderDivider) {
            View view = new View(getActivity());
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(getActivity(), 10f)));
            listView.addHeaderView(view);
            headerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh uses page 0 with way "back"; load-more uses forwardCursor with way "forward". The
     * tag is always empty.
     */
    @Override
    protected void requestData(boolean isRefresh) {
        String way;
        int page;
        if (isRefresh) {
            page = 0;
            backCursor = 0;
            forwardCursor = 0;
            way = "back";
        } else {
            page = forwardCursor;
            way = "forward";
        }
        requestPage(isRefresh, page, way, "");
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The list calls back through this hook to hide the fab.
        listView.setHideFab(new XListViewNew.OnHideFabListener() {
            @Override
            public void hideFab() {
                fab.hide();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListUtils.scrollToTop(listView);
                fab.hide();
            }
        });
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
        return new PopularCouponAdapter(getActivity(), null, imageLoader);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showHeaderDivider = getArguments().getBoolean("showHeaderDivider");
        }
    }

    @Override
    public void share() {
        super.share();
        AnalyticsHelper.onEvent(getActivity(), "mq_qpb");
    }
}
