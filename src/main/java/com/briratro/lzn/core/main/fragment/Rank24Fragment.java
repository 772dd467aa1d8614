/*
 * Shows a paged ranking list fetched by POST from UrlConfig.POST_RANK24 and opens DetailActivity
 * for a tapped row. onCreate reads the header-divider flag. onCreateView injects the views and
 * builds an empty rankList with its adapter. onActivityCreated then wires the list, floating
 * button and reload callback, and requests page 0 with way "back". Later pages come from the
 * list's load-more callback, which raises page and requests with way "forward". Both listeners
 * share rankList, page, hasMore, isRefresh and the inherited isLoading flag, and the error path
 * rolls page back and sends a 401 to the login screen.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.adapter.Rank24Adapter;
import com.briratro.lzn.core.main.model.Rank24Model;
import com.briratro.lzn.core.model.Rank24ListModel;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rank24Fragment extends BaseShareFragment implements XListViewNew.HideFabListener
        ,XListViewNew.XListViewListener {
    Logger logger = new Logger("Rank24Fragment");
    /**
     * Read from the arguments in onCreate and stays false when the fragment has no arguments.
     */
    private boolean showHeaderDivider;

    @ViewInject(R.id.xlistview)
    private XListViewNew listView;
    @ViewInject(R.id.fab)
    private FloatingActionButton fab;
    @ViewInject(R.id.no_search)
    private TextView emptyView;
    private ImageLoader imageLoader;
    private Rank24Adapter adapter;
    /**
     * Backs the adapter and is created in initAdapter, so it is null until onCreateView has run;
     * every callback that reads it relies on that order.
     */
    private List<Rank24Model> rankList = null;
    public Handler mHandler = new Handler();
    /**
     * Cleared when a load-more gets a non-zero ret or when the list holds 5 items or fewer after a
     * response; only initAdapter sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True until the first load-more, and only initAdapter sets it back to true; the response
     * listener uses it to choose between inserting at the top and appending.
     */
    private boolean isRefresh = true;
    /**
     * Sent as the id parameter: 0 for the first request, raised by loadMore and lowered again when
     * a load-more fails.
     */
    private int page = 0;


    /**
     * onCreate reads the flag back under the same key.
     */
    public static Bundle createBundle(boolean showHeaderDivider) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showHeaderDivider", showHeaderDivider);
        return bundle;

    }
    /**
     * Marks the call as a load-more and skips it while a request is in flight. The page only
     * advances when rankList already has rows, so with page 0 and three rows loaded the next
     * request sends id 1 with way "forward".
     */
    private void loadMore() {
        isRefresh=false;
        if (!isLoading) {
            isLoading = true;
            if (!rankList.isEmpty()) {
                page++;
                requestRank(page, "", "forward");
            }
        }
    }


    private Response.Listener<Rank24ListModel<Rank24Model>> createListener() {
        return new Response.Listener<Rank24ListModel<Rank24Model>>() {

            @Override
            public void onResponse(Rank24ListModel<Rank24Model> response) {
                // Drops responses that arrive after the fragment is gone, before any view is
                // touched.
                if (isDestroyed())
                    return;
                dismissDialog();
                isLoading = false;
                // A ret of 0 carries rows: a refresh inserts them at the top of rankList, and a
                // load-more appends them and closes the footer.
                if (response.getRet() == 0) {
                    if (response.getData() != null) {
                        List<Rank24Model> data = response.getData();
                        if (isRefresh) {
                            rankList.addAll(0, data);
                            adapter.notifyDataSetChanged();
                        } else {
                            rankList.addAll(data);
                            adapter.notifyDataSetChanged();

                            listView.stopLoadMore();
                        }
                    }
                }else {
                    // A non-zero ret ends paging only for a load-more; after a refresh hasMore is
                    // left to the size check below.
                    if (!isRefresh) {
                        hasMore=false;
                        listView.setHasMore(hasMore, getString(R.string.rank24_footer_tip));
                    }
                }
                // Paging stays on only while the list holds more than 5 items and hasMore is true.
                // Otherwise the footer tip shows and hasMore becomes false. Only a new view sets
                // it back to true, so a first page of 5 items or fewer ends paging for that view.
                if (rankList.size()>5&&hasMore){
                    listView.setPullLoadEnable(true);
                }else {
                    hasMore=false;
                    listView.setHasMore(hasMore, getString(R.string.rank24_footer_tip));
                }
                // The empty view follows the list size after every response, including non-zero
                // ret codes.
                if (rankList.size()>0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
            }
        };
    }



    /**
     * Passes the header-divider flag through the arguments bundle, so it survives fragment
     * recreation.
     */
    public static Rank24Fragment newInstance(boolean showHeaderDivider) {
        Rank24Fragment fragment = new Rank24Fragment();
        fragment.setArguments(createBundle(showHeaderDivider));
        return fragment;
    }


    /**
     * Resets the paging state and builds the adapter over the same rankList instance that the
     * listeners change, so notifyDataSetChanged sees their edits. Must run before initViews, which
     * attaches this adapter.
     */
    protected void initAdapter() {
        imageLoader = VolleyManager.getImageLoader();
        rankList=new ArrayList<Rank24Model>();
        page = 0;
        hasMore = true;
        isRefresh = true;
        adapter = new Rank24Adapter(getCustomActivity(), rankList,imageLoader);

    }

    /**
     * Sends a POST (Volley method 1) whose id is the page, whose tags is the given string and
     * whose way is "back" or "forward". isLoading is set before the request is queued, so loadMore
     * will not stack a second request. Results go to createListener or errorMoreListener.
     */
    protected synchronized void requestRank(final int id, final String tags, final String way) {
        isLoading = true;
        GsonTypeRequest<Rank24ListModel<Rank24Model>> request = new GsonTypeRequest<Rank24ListModel<Rank24Model>>(1, UrlConfig.POST_RANK24,
                new TypeToken<Rank24ListModel<Rank24Model>>() {
                }.getType(), createListener(), errorMoreListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams p = new ApiParams();
                return p.with("id", id + "")
                        .with("tags", tags)
                        .with("way", way);
            }
        };
        boolean showReloadLayout = true;
        executeRequest(request, showReloadLayout);
    }

    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getCustomActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                // List positions are one ahead of rankList indexes, so a tap on position 3 opens
                // rankList.get(2); the id is passed as a string together with isSelect true.
                bundle.putString("id", (rankList.get(position-1)).getId()+"");
                bundle.putBoolean("isSelect", true);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * Shared error path for the first load, for reloads and for load-more calls.
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the increment of a failed load-more: page 2 falls back to 1, so the next
                // onLoadMore asks for 2 again.
                if (!isRefresh && page > 0) {
                    page--;
                }
                dismissDialog();
                listView.stopLoadMore();
                // An HTTP 401 clears the stored login flag and the user info, opens LoginActivity
                // and finishes the host activity.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();
                }
                // The empty-view update is posted through mHandler, so it runs as a separate
                // message after this callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rankList.size()>0)
                            emptyView.setVisibility(View.GONE);
                        else
                            emptyView.setVisibility(View.VISIBLE);

                    }
                });

            }
        };
    }
    @OnClick(R.id.fab)
    public void fab(View view){
        // The button hides at once, and the scroll to the top follows 200 ms later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 200);
        fab.hide();
    }
    
    @Override
    public void hideFab() {
        fab.hide();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListener();

    }

    /**
     * Both pull modes start off. Only the response listener turns pull-load on, once more than 5
     * rows are shown, and pull-refresh stays off.
     */
    protected void initViews() {
        fab.hide();
        listView.setHideFab(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        if (showHeaderDivider) {
            // A 10 dp top padding with clipping turned off lets rows scroll through the padded
            // area.
            listView.setPadding(0, DensityUtils.dip2px(getActivity(), 10.0F), 0, 0);
            listView.setClipToPadding(false);
            listView.setClipChildren(false);
        }
        fab.attachToListView(listView);
        // The reload callback repeats the first request from page 0.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                page = 0;
                requestRank(page, "", "back");
                shareToPlatform("hotlist");
            }
        });

        showLoadingDialog();
        // The first request goes out only after the adapter is attached and the listeners are set.
        requestRank(page, "", "back");
        shareToPlatform("hotlist");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, showHeaderDivider keeps its default of false.
        if (getArguments() != null) {
            showHeaderDivider = getArguments().getBoolean("showHeaderDivider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank24, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler, then builds the adapter,
        // before onActivityCreated uses them.
        ViewUtils.inject(this, view);
        initAdapter();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void share() {
        super.share();
        // Logs an analytics event after the base share has run.
        AnalyticsHelper.onEvent(getActivity(), "rm_phb");
    }

    /**
     * Left empty because pull-to-refresh is disabled in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Callback from the list view's footer; loadMore decides whether a request is sent.
        logger.debugIfDebug("----->onLoadMore");
        loadMore();
    }
}
