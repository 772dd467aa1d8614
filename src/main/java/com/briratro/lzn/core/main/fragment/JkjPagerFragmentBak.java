/*
 * Shows a label's items in a RecyclerView with swipe refresh and a load-more footer. Refresh, the
 * base reload callback and load-more each set isLoading and isRefresh, then call loadPage.
 * loadPage requests cursor 0 going "back" for a fresh start, or the saved forward cursor going
 * "forward". The response listener stores the numeric cursors, clears isLoading and passes
 * isRefresh to the adapter to replace or append. The first load starts in onActivityCreated, after
 * onViewCreated has built the adapters.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.JkjPlaceholderAdapter;
import com.briratro.lzn.core.main.model.JkjModel;
import com.briratro.lzn.ui.loadmore.LoadMoreCallback;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;

public class JkjPagerFragmentBak extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreWrapper loadMoreAdapter;
    private JkjPlaceholderAdapter feedAdapter;
    /**
     * Read by the response listener to choose between replacing and appending. Each entry point
     * sets it before loadPage. It starts true, so the first load replaces.
     */
    private boolean isRefresh=true;
    private long forwardCursor = 0;
    private long backCursor = 0;
    private ImageLoader imageLoader;
    private String label;
    public JkjPagerFragmentBak() {
        // Required empty public constructor
    }

    /**
     * When a load is already running, only the pull spinner is stopped and no new request is made.
     */
    protected void refresh() {
        if(isLoading){
            refreshLayout.setRefreshing(false);
        }else{
            isLoading = true;
            isRefresh=true;
            loadPage(false,false, true);
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    }

    private void setupList() {
        refreshLayout.setColorSchemeResources(R.color.key, R.color.key,
                R.color.key);
        feedAdapter = new JkjPlaceholderAdapter(getActivity(),null, imageLoader);
        // The wrapper's load-more requests go through loadMore2, which ignores them while
        // isLoading is set.
        loadMoreAdapter = new LoadMoreWrapper(new LoadMoreCallback() {
            @Override
            public boolean canLoadMore() {
                return true;
            }

            @Override
            public void loadMore() {
                loadMore2();
            }
        }, feedAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(loadMoreAdapter);
        
    }



    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Gives the base class a reload action. reload() requests from the start unless a load is
        // already running.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                reload();
            }
        });
    }
    protected void reload() {
        if(!isLoading){
            isLoading = true;
            isRefresh=true;
            loadPage(false,true, true);
        }
    }
    protected void loadMore2() {
        if(!isLoading){
            isLoading = true;
            isRefresh=false;
            loadPage(false, false, false);
        }
    }
    /**
     * fromStart sends cursor 0 with way "back"; otherwise it sends forwardCursor with way
     * "forward". The label is not among the parameters sent.
     */
    private void loadPage(boolean immediate,boolean isReload, boolean fromStart) {
        final String way;
        final long cursor;
        if (fromStart) {
            cursor = 0;
            way = "back";
        } else {
            cursor = forwardCursor;
            way = "forward";
        }
        final long cursorValue = cursor;
        final String wayValue = way;
        GsonTypeRequest<JkjModel> request = new GsonTypeRequest<JkjModel>(Request.Method.POST,
                UrlConfig.POST_GETMIAOXIAOWU,new TypeToken<JkjModel>() {
        }.getType(), listResponseListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                ApiParams params = ApiParams.create("id", String.valueOf(cursorValue))
                        .with("way", wayValue);
                return params;
            }
        };
        // true lets the request use the no-network layout when it cannot start.
        executeRequest(request, true);

    }

    private Response.Listener<JkjModel> listResponseListener() {
        return new Response.Listener<JkjModel>() {
            @Override
            public void onResponse(JkjModel model) {
                // A null model still clears isLoading, even after destroy, so later refreshes are
                // not blocked. The views are touched only while the fragment is alive.
                if (model == null) {
                    isLoading=false;
                    if (!isDestroyed()) {
                        refreshLayout.setRefreshing(false);
                        dismissDialog();
                    }
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                // isLoading is cleared only in this listener, also when the model is null.
                isLoading=false;
                forwardCursor = model.getForward();
                backCursor = model.getBack();
                refreshLayout.setRefreshing(false);
                dismissDialog();
                // isRefresh decides whether the adapter replaces or appends the page, and the
                // load-more wrapper is passed along for the footer.
                feedAdapter.refresh(isRefresh,model.getData(), loadMoreAdapter);
                loadMoreAdapter.setEmptyEnabled(true);
            }
        };
    }
    public static JkjPagerFragmentBak newInstance(String label) {
        JkjPagerFragmentBak fragment = new JkjPagerFragmentBak();
        Bundle args = new Bundle();
        args.putString("type",label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstLoad();
    }

    /**
     * Shows the dialog if the fragment is visible, then loads from the start.
     */
    private void firstLoad() {
        showDialogIfVisible();
        loadPage(true,false,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader must be set here, before onViewCreated builds the adapter that receives
        // it.
        imageLoader = VolleyManager.getImageLoader();
        label=getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jkj_pager, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        setupListeners();
    }
}
