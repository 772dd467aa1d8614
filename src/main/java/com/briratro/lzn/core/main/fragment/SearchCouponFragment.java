/*
 * Runs a keyword coupon search and shows the results in a paged list inherited from
 * BaseMCouponFragment. The keyword, mall id and sort id come from the fragment arguments in
 * onCreate or from search(). requestData turns a refresh or load-more into a POST through
 * requestPage. The listener created by createListener fills or extends the adapter, sets the list
 * footer state and toggles the empty view. The page counter only moves forward after a successful
 * load-more response.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.CouponAdapter;
import com.briratro.lzn.core.main.adapter.MCouponAdapter;
import com.briratro.lzn.core.main.model.MCouponListModel;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果页面
 */
@Deprecated
public class SearchCouponFragment extends BaseMCouponFragment {
    private FloatingActionButton floatingButton;//按钮
    private boolean loaded = false;
    /**
     * Search filters sent with every request; they stay empty strings unless onCreate finds
     * arguments or search() replaces them.
     */
    private String hotkey = "";
    private String mallId = "";
    private String sortId = "";
    /**
     * Last page already shown: refresh resets it to 1, and a successful load-more response adds
     * one.
     */
    private int page = 1;

    /**
     * 搜索请求
     *
     * @param page
     */
    private void requestPage(final String hotkey, final String mallid, final String sortId, final int page) {

        // The generic response type has to be captured in a TypeToken subclass so that Gson can
        // build MCouponListModel<MCouponModel> rather than a raw model.
        final Type type = new TypeToken<MCouponListModel<MCouponModel>>() {
        }.getType();
        GsonTypeRequest<MCouponListModel<MCouponModel>> request = new GsonTypeRequest<MCouponListModel<MCouponModel>>(Request.Method.POST, UrlConfig.POST_SEARCH_MQ,
                type, createListener(), errorMoreListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields are built when the request is sent from the values captured when it
                // was created. Because of the string concatenation, a null mallid is sent as the
                // text "null".
                return (new ApiParams())
                        .with("keyword", hotkey)
                        .with("page", String.valueOf(page))
                        .with("mallid", mallid + "")
                        .with("sortid", sortId);
            }


        };
        executeRequest(request, true);
    }

    public static SearchCouponFragment newInstance() {
        return new SearchCouponFragment();
    }


    private Response.Listener<MCouponListModel<MCouponModel>> createListener() {

        return new Response.Listener<MCouponListModel<MCouponModel>>() {
            @Override
            public void onResponse(MCouponListModel<MCouponModel> cMlistModel) {
                dismissDialog();
                isLoading = false;
                // A ret of 0 is the only case that touches the adapter. Any other value only stops
                // the refresh spinner or marks the footer as reaching the end.
                if (cMlistModel.getRet() == 0) {
                    List<MCouponModel> MCouponModels = cMlistModel.getData();
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                        adapter.setCoupons(MCouponModels);
                        // After a refresh, five or fewer items end paging. For example, 5 results
                        // show the reach-end footer, while 6 results enable load-more.
                        if (MCouponModels == null || MCouponModels.size() <= 5) {
                            listView.setLoadMoreState(false, getString(R.string.reach_end));
                        } else {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // page changes only here, so a failed or non-zero-ret load-more keeps the
                        // same page and the next attempt asks for it again.
                        page++;
                        adapter.addCoupons(MCouponModels);
                        if (MCouponModels == null || MCouponModels.isEmpty()) {
                            listView.setLoadMoreState(false, getString(R.string.reach_end));
                        } else {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }
                    }
                } else {
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        listView.setLoadMoreState(false, getString(R.string.reach_end));
                    }
                }
                // The empty view follows the adapter's total count, not this response, so a failed
                // load-more on a non-empty list keeps it hidden.
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
    }


    @Override
    protected void findViews(View rootView) {
        super.findViews(rootView);
        floatingButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Pull-to-refresh is turned off for search results. The button starts hidden and is
        // attached to the list so it follows list scrolling.
        refreshLayout.setEnabled(false);
        floatingButton.hide();
        floatingButton.attachToListView(listView);
    }

    @Override
    protected void requestData(boolean refresh) {
        // A refresh restarts at page 1. A load-more asks for page + 1 without changing page,
        // because the listener increments it only on success.
        if (refresh) {
            page = 1;
            requestPage(hotkey, mallId, sortId, page);
        } else {
            requestPage(hotkey, mallId, sortId, page + 1);
        }
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        listView.setHideFab(new XListViewNew.HideFabListener() {
            @Override
            public void hideFab() {
                floatingButton.hide();
            }
        });
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListUtils.scrollToTop(listView);
                floatingButton.hide();
            }
        });
    }

    @Override
    protected void loadInitialData() {
        super.loadInitialData();
    }

    @Override
    protected CouponAdapter createAdapter() {
        return new MCouponAdapter(getActivity(), null, imageLoader, false);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; keys that are absent make getString return null, which replaces
        // the empty defaults.
        if (getArguments() != null) {
            hotkey = getArguments().getString("hotkey");
            mallId = getArguments().getString("mallid");
            sortId = getArguments().getString("sortid");
        }
    }

    /**
     * Replaces the filters, clears the shown coupons with setCoupons(null) and starts a new load
     * through the inherited refresh.
     */
    public void search(String hotKey, String mallId, String sortId) {
        this.hotkey = hotKey;
        this.mallId = mallId;
        this.sortId = sortId;
        adapter.setCoupons(null);
        refresh(false);

    }
}
