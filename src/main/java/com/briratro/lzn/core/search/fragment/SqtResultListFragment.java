/*
 * Shows paged search results for a keyword under four sort tabs, posting the keyword, page number
 * and sort id and then replacing or extending the adapter's rows from each response. The keyword
 * comes from the "key" argument in onCreate, or later from setKey. Switching tabs or setting a new
 * key scrolls to the top, clears resultstaus and calls refresh() from the base list fragment. The
 * page counter advances only after a response whose ret is 0, and resultstaus decides whether the
 * next request shows a loading dialog. Tapping a result opens its url and posts a record of the
 * tap.
 */
package com.briratro.lzn.core.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseListModel2;
import com.briratro.lzn.core.search.Model.SqtResultModel;
import com.briratro.lzn.core.search.adapter.SqtResultAdapter;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;

public class SqtResultListFragment extends BaseListFragment {
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private ImageView historyIcon;
    private String keyword;

    /**
     * Page number sent with the next request. It is reset to 1 on from-start loads and incremented
     * only on ret 0, so a page whose response has another ret is asked for again on the next load.
     */
    private int page;
    /**
     * Default sort "1" matches tab1, which initListView marks selected.
     */
    private String sortId = "1";
    private SqtResultAdapter adapterlist;

    /**
     * Set once a response leaves at least one row in the adapter, and cleared by a tab switch or
     * setKey. While it is false, requestData asks executeRequest to show a dialog.
     */
    private boolean resultstaus = false;
    /**
     * Tabs tab1 to tab4 map to sort ids "1" to "4". Any other id keeps the current sortId but
     * still reloads.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    sortId = "1";
                    break;
                case R.id.tab2:
                    sortId = "2";
                    break;
                case R.id.tab3:
                    sortId = "3";
                    break;
                case R.id.tab4:
                    sortId = "4";
                    break;
                default:
                    break;
            }
            firstTab.setSelected(v == firstTab);
            secondTab.setSelected(v == secondTab);
            thirdTab.setSelected(v == thirdTab);
            fourthTab.setSelected(v == fourthTab);
            listView.setSelection(0);
            swipeRefresh.setRefreshing(true);
            resultstaus = false;
            // Cancelled Volley requests deliver no response, so the old sort's results cannot land
            // after the new ones. Their listener also never resets isLoading, which is why it is
            // cleared here before refresh().
            VolleyManager.cancelRequests("souquan");
            isLoading = false;
            refresh();
        }
    };

    private ClickAdapter.OnItemClickListener itemClickListener = new ClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SqtResultModel item = (SqtResultModel) adapterlist.getItem(position);
            if (item != null) {
                UrlRouter.open(getActivity(), item.getUrl());
                postTbRecord(item);

            }
        }
    };
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SqtRemoteHistoryFragment.attach(getActivity());
        }
    };

    /**
     * Sends a POST of the tapped item's numiid, usertype and keyword as d1, d2 and d3 with the
     * default listeners. The false is the same flag requestData passes as show.
     */
    private void postTbRecord(final SqtResultModel item) {
        executeRequest(new GsonTypeRequest<BaseListModel2<SqtResultModel>>(Request.Method.POST, UrlConfig.POST_TBRECORDS, new TypeToken<BaseListModel2<SqtResultModel>>() {
        }.getType(), DefaultListeners.getSuccessListener(), DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return ApiParams.create("d1", item.getNumiid()).with("d2", item.getUsertype()).with("d3", item.getKeyword());
            }
        }, false);
    }

    /**
     * The key is stored under "key", where onCreate reads it back.
     */
    public static SqtResultListFragment newInstance(String key) {
        SqtResultListFragment f = new SqtResultListFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initListView() {
        super.initListView();
        // The list's own empty view is detached, and onResponse toggles emptyView by hand instead.
        listView.setEmptyView(null);
        firstTab.setSelected(true);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        firstTab = (TextView) v.findViewById(R.id.tab1);
        secondTab = (TextView) v.findViewById(R.id.tab2);
        thirdTab = (TextView) v.findViewById(R.id.tab3);
        fourthTab = (TextView) v.findViewById(R.id.tab4);
        historyIcon = (ImageView) v.findViewById(R.id.iv_sqt_history);
    }

    @Override
    protected void onListViewReady(final ListView listView) {
        // Passing listView as parent with attach false gives the header list layout params without
        // adding it twice.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.sqt_list_header, listView, false);
        listView.addHeaderView(header);
    }

    @Override
    protected void requestData(final boolean isInitial, final boolean isReload, final boolean fromStart) {
        if (fromStart) {
            page = 1;
        }
        Response.Listener responseListener = new Response.Listener<BaseListModel2<SqtResultModel>>() {
            @Override
            public void onResponse(BaseListModel2<SqtResultModel> response) {
                // Responses that arrive after the fragment is destroyed are dropped before any
                // view is touched.
                if (isDestroyed()) {
                    return;
                }
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                dismissDialog();
                if (fromStart) {
                    // A from-start load replaces the rows, while a later page is appended. For
                    // example, page 1 fills the list, page++ makes it 2, and the next load-more
                    // appends page 2's rows.
                    ListUtils.setData(listView, response.getData(), adapterlist);
                } else {
                    ListUtils.appendData(listView, response.getData(), getActivity(), adapterlist);
                }
                // With zero rows, emptyView is shown and resultstaus keeps its value, so the next
                // request shows a dialog again.
                emptyView.setVisibility(adapterlist.getCount() > 0 ? View.GONE : View.VISIBLE);
                if (adapterlist.getCount() > 0) {
                    resultstaus = true;
                }
                if (response.getRet() == 0) {
                    page++;
                }
            }
        };
        GsonTypeRequest<BaseListModel2<SqtResultModel>> sqtRequest = new GsonTypeRequest<BaseListModel2<SqtResultModel>>(Request.Method.POST, UrlConfig.POST_SQT_RESULT, new TypeToken<BaseListModel2<SqtResultModel>>() {
        }.getType(), responseListener, errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the body, so it sends the keyword, page and
                // sortId current at that moment, not at construction.
                return ApiParams.create("keyword", keyword).with("page", page).with("sortid", sortId);
            }
        };
        // The tag lets the tab listener cancel every pending search with a single call.
        sqtRequest.setTag("souquan");
        // Only a from-start load other than the initial one gets its response delivered 600 ms late,
        // on a Handler bound to the calling thread.
        if (!isInitial && fromStart) {
            sqtRequest.setDelayDelivery(new Handler(), 600);
        }
        // a loading dialog is only shown while no results are displayed yet
        boolean show = !resultstaus;
        // If executeRequest returns false for a request without a dialog, handleLoadResult is
        // called with false for this load.
        if (!executeRequest(sqtRequest, show) && !show) {
            handleLoadResult(fromStart, false);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        firstTab.setOnClickListener(tabClickListener);
        secondTab.setOnClickListener(tabClickListener);
        thirdTab.setOnClickListener(tabClickListener);
        fourthTab.setOnClickListener(tabClickListener);
        adapterlist.setOnItemClickListener(itemClickListener);
        historyIcon.setOnClickListener(historyClickListener);
    }

    @Override
    protected void loadInitial() {
        // A null or empty keyword skips the initial load entirely, and setKey triggers the first
        // load later.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        super.loadInitial();
    }

    @Override
    protected ListAdapter createAdapter() {
        // The adapter starts with no data, and the typed field gives direct access for item lookup
        // and row counts.
        adapterlist = new SqtResultAdapter(getActivity(), null, imageLoader);
        return adapterlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does. A fragment built any other way has
        // null arguments here.
        keyword = getArguments().getString("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sqt_list, container, false);
        bindViews(view);
        return view;
    }

    @Override
    protected void onFragmentResume(final boolean firstResume) {
        super.onFragmentResume(firstResume);
        if (firstResume == true) {
            // Only on the first resume, the fab is hidden and then shown again with the given
            // flags. Posting queues this to run after the current message on the UI thread.
            fab.post(new Runnable() {
                @Override
                public void run() {
                    fab.hide(false);
                    fab.show(true);
                }
            });
        }
    }

    /**
     * Stores the key at once but reloads after 100 ms. It needs listView to exist, so it must be
     * called only after the view is created.
     */
    public void setKey(final String key) {
        keyword = key;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
                swipeRefresh.setRefreshing(true);
                resultstaus = false;
                refresh();
            }
        }, 100);

    }


}
