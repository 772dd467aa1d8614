/*
 * Lists the user's remote coupon-search records in a list run by BaseListFragment, paging with
 * cursors that the server returns. attach starts it inside SingleFragmentActivity. The base class
 * calls the hooks here: createAdapter supplies the SqtRemoteHistoryAdapter, initListView sets the
 * title texts and turns pull-to-refresh off, and bindListeners wires the back button and the row
 * taps. requestData POSTs a cursor "id" and a direction "way" to UrlConfig.POST_GETUSERRECORDS,
 * and its listener stores the next cursors and fills the list. Tapping a row opens its URL through
 * UrlRouter.
 */
package com.briratro.lzn.core.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.search.Model.SqtHistoryResultModel;
import com.briratro.lzn.core.search.Model.SqtResultModel;
import com.briratro.lzn.core.search.adapter.SqtRemoteHistoryAdapter;
import com.briratro.lzn.support.ui.TitleBar;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;

public class SqtRemoteHistoryFragment extends BaseListFragment {

    private TitleBar titleBar;

    private SqtRemoteHistoryAdapter historyAdapter;

    /**
     * Set once the adapter holds any rows. After that, requestData passes false as the dialog flag
     * to executeRequest.
     */
    private boolean hasData = false;

    /**
     * Cursor for the next page. It starts at 0 and is replaced by result.getForward() on each
     * non-null response.
     */
    private long forwardCursor = 0;

    private long backCursor = 0;

    public static void attach(Context context) {
        Intent intent = SingleFragmentActivity.createIntent(context, SqtRemoteHistoryFragment.class, null);
        context.startActivity(intent);
    }

    @Override
    protected void initListView() {
        super.initListView();

        titleBar.setLeftText("返回");
        titleBar.setMiddleText("找券记录");
        titleBar.setRightTextVisibility(View.GONE);

        swipeRefresh.setEnabled(false);
    }

    @Override
    protected void requestData(boolean isInitial, final boolean isReload, final boolean fromStart) {
        // 请求参数
        final long cursor = fromStart ? 0 : forwardCursor;
        // A load from the start sends id 0 with way "back". A later page sends the last
        // forwardCursor with "forward", so after a response whose forward is 120 the next call
        // posts id=120 and way=forward.
        final String way = fromStart ? "back" : "forward";

        Response.Listener<SqtHistoryResultModel> dataListener = new Response.Listener<SqtHistoryResultModel>() {
            @Override
            public void onResponse(SqtHistoryResultModel result) {
                // Responses arriving after destroy are dropped before any state changes; a null body
                // counts as a failed load.
                if (isDestroyed()) {
                    return;
                }
                if (result == null) {
                    dismissDialog();
                    handleLoadResult(fromStart, true);
                    return;
                }

                // Clears the base class's loading flag before the cursors and the list are
                // updated.
                isLoading = false;

                forwardCursor = result.getForward();
                backCursor = result.getBack();

                swipeRefresh.setRefreshing(false);
                dismissDialog();

                // A load from the start uses the fillList overload without the activity; later
                // pages pass getActivity() as well.
                if (fromStart) {
                    ListUtils.fillList(listView, result.getData(), historyAdapter);
                } else {
                    ListUtils.fillList(listView, result.getData(), getActivity(), historyAdapter);
                }

                // Only a non-empty adapter sets hasData, and nothing here resets it, so later
                // loads never ask for the dialog again.
                if (historyAdapter.getCount() > 0) {
                    hasData = true;
                }

                result.getRet();

            }
        };

        GsonTypeRequest<SqtHistoryResultModel> request = new GsonTypeRequest<SqtHistoryResultModel>(
                Request.Method.POST,
                UrlConfig.POST_GETUSERRECORDS,
                new TypeToken<SqtHistoryResultModel>() {
                }.getType(), dataListener, errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return ApiParams.create("id", String.valueOf(cursor)).with("way", way);
            }
        };

        // A reload from the start that is not the first load has its delivery delayed by 600 ms,
        // through a Handler on the calling thread.
        if (!isInitial && fromStart) {
            request.setDelayDelivery(new Handler(), 600);
        }

        // The dialog is asked for only while the list has never had data.
        boolean show = !hasData;

        boolean requested = executeRequest(request, show);

        // When executeRequest reports that the request was not sent and no dialog was asked for,
        // handleLoadResult is called here with false.
        if (!requested && !show) {
            handleLoadResult(fromStart, false);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // One listener serves the whole title bar, so the view id is checked, and only the left id
        // finishes the activity.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击返回按钮
                if (view.getId() == titleBar.getLeftId()) {
                    getActivity().finish();
                }
            }
        });

        historyAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected ListAdapter createAdapter() {
        // The adapter is also kept in historyAdapter, which bindListeners, the response listener
        // and itemClickListener all use.
        historyAdapter = new SqtRemoteHistoryAdapter(getActivity(), null,
                VolleyManager.getImageLoader());
        return historyAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sqt_remote_history, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Built before the super call, since initListView and bindListeners dereference
        // titleBar and would fail on null if invoked first.
        titleBar = new TitleBar(view);

        super.onViewCreated(view, savedInstanceState);
    }

    private ClickAdapter.OnItemClickListener itemClickListener = new ClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // 点击记录
            SqtResultModel model = (SqtResultModel) historyAdapter.getItem(position);
            if (model != null) {
                UrlRouter.open(getActivity(), model.getUrl());
            }
        }
    };

}
