/*
 * Shows a paged list of inventory items for one tag, fetched by POST with back and forward cursors
 * that the server returns in each response. onCreate reads the tag and registers on EventBus,
 * onCreateView binds views and adds a divider header, and onActivityCreated configures the list,
 * sends the first "back" request and binds listeners. Refreshes from a swipe, autoRefresh, the
 * reload callback or a return after ten minutes reset the cursors and ask for "back"; reaching the
 * list end asks for "forward". The shared isLoading and isRefresh flags decide whether a request
 * may start and whether its results replace or append.
 */
package com.briratro.lzn.core.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.request.InventoryListRequest;
import com.briratro.lzn.core.main.activity.InventoryDetailNewActivity;
import com.briratro.lzn.core.main.adapter.InventoryAdapter;
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.db.QingdanCache;
import com.briratro.lzn.event.InventoryAddedEvent;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InventoryPageFragment extends BaseFragment implements XListViewNew.HideFab, XListViewNew.XListViewListener {
    private FloatingActionButton fab;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private XListViewNew listView;
    private InventoryAdapter adapter;

    /**
     * Cursors copied from every response; backCursor is sent on refresh and forwardCursor on
     * load-more, and resetPaging zeroes both.
     */
    private int backCursor = 0;
    private int forwardCursor = 0;
    /**
     * Set by reload and loadMore just before requestList, then read by the listeners when the
     * response arrives to choose replace or append.
     */
    private boolean isRefresh = true;
    /**
     * Set true on each attach and false after the first response that reaches the success
     * listener.
     */
    private boolean isFirstLoad = true;
    /**
     * Becomes true only through setHasReadIds; markRead never changes it.
     */
    private boolean readFromDatabase = false;
    private String tags;
    /**
     * Null until markRead or setHasReadIds fills it; markRead creates it lazily.
     */
    private Set<String> hasReadIds = null;

    private void bindViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        emptyRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_view);
        listView = (XListViewNew) rootView.findViewById(R.id.xlistview);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no arguments tags stays null; an empty tag becomes "精选". Both end up sending no tags
     * parameter, e.g. newInstance("") gives tags "精选" and getParams omits it.
     */
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            tags = args.getString("tags");
            if (TextUtils.isEmpty(tags)) {
                tags = "精选";
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_page, null);
        bindViews(view);

        // The divider becomes header row 0, which is why the item click handler subtracts the
        // header count.
        View divider = inflater.inflate(R.layout.item_inventory_header_divider, listView, false);
        listView.addHeaderView(divider);

        return view;
    }

    /**
     * Pull refresh and load-more are off here; the success listener turns load-more on only after
     * a response with items. The empty view is a second SwipeRefreshLayout, so a swipe still works
     * when the list is empty.
     */
    private void setupList() {
        listView.setHideFab(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setCacheColorHint(0);
        listView.setSelector(getCustomActivity().getResources().getDrawable(R.drawable.trans));
        listView.setEmptyView(emptyRefreshLayout);

        adapter = new InventoryAdapter(getCustomActivity(), null);
        listView.setAdapter(adapter);

        emptyRefreshLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
        emptyRefreshLayout.setColorSchemeResources(R.color.key, R.color.key, R.color.key);

        fab.hide();
        fab.attachToListView(listView);

        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                reload(600);
            }
        });
    }

    /**
     * Shows the spinner and scrolls to top first; if a request is already loading, reload does
     * nothing and the spinner stays until that request's listener clears it.
     */
    public void autoRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        listView.setSelection(0);
        reload(1000);
    }

    /**
     * Ignored while isLoading is set, so a second swipe during a request does not start another.
     */
    private void reload(int delay) {
        if (!isLoading) {
            resetPaging();
            isRefresh = true;
            requestList(backCursor, "back", delay);
        }
    }

    /**
     * The loading dialog is shown only when the adapter is empty, so the first load gets a dialog
     * and later loads rely on the spinners or the list footer.
     */
    private void requestList(final int id, final String way, int delay) {
        isLoading = true;
        boolean showLoadingDialog = adapter.getCount() == 0;

        final String url = UrlConfig.POST_SHAIDAN_GETQINGDAN_NEW;
        InventoryListRequest request = new InventoryListRequest(
                Request.Method.POST, url, new TypeToken<BaseListModel<InventoryNewModel>>() {
        }.getType(), createSuccessListener(),
                createErrorListener(), this) {

            @Override
            protected Map<String, String> getParams() {
                ApiParams params = new ApiParams()
                        .with("id", id + "")
                        .with("way", way);

                if (!TextUtils.isEmpty(tags)) {
                    // The default tag "精选" is never sent; any other non-empty tag is.
                    if (!"精选".equals(tags)) {
                        params.with("tags", tags);
                    }
                }

                return params;
            }
        };

        // A positive delay holds back delivery of the response on a main-thread Handler, keeping
        // the refresh spinner visible at least that long.
        if (delay > 0) {
            request.setDelayDelivery(new Handler(), delay);
        }

        // When executeRequest returns false for a request that wanted no dialog, the failure goes
        // through onLoadFailed; with a dialog nothing further happens here.
        if (!executeRequest(request, showLoadingDialog)) {
            if (!showLoadingDialog) {
                onLoadFailed(isRefresh, false);
            }
        }
    }

    // Reports the failure after a short delay when not yet done.
    private void onLoadFailed(boolean isRefresh, boolean fromDelay) {
        // Checked on both passes, so the delayed pass does nothing once the fragment is gone.
        if (isDestroyed()) {
            return;
        }

        // The first pass reposts itself 400 ms later with fromDelay=true, and only that second pass
        // clears isLoading. Until then reload and loadMore stay blocked. The runnable reuses the
        // isRefresh value passed in, not the field's later value.
        if (!fromDelay) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFailed(isRefresh, true);
                }
            }, 400);
        } else {
            isLoading = false;
            if (isRefresh) {
                ToastUtil.showUpdatingToast(getCustomActivity(), getString(R.string.load_error));
                swipeRefreshLayout.setRefreshing(false);
                emptyRefreshLayout.setRefreshing(false);
            } else {
                listView.showLoadError(getString(R.string.load_error));
            }
        }
    }

    private void bindListeners() {
        // Both refresh layouts share one listener, so a swipe on the list or on the empty view
        // reloads the same way.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        emptyRefreshLayout.setOnRefreshListener(refreshListener);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListUtils.scrollToTop(listView);
                fab.hide();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows; with the single divider header, a tap at position 1
                // maps to item 0, and a tap on the divider gives -1 and returns.
                int header = listView.getHeaderViewsCount();
                position -= header;
                if (position < 0 || position > adapter.getCount() - 1) {
                    return;
                }

                View clickImage = (View) view.findViewById(R.id.image0);
                int w = 0;
                int h = 0;
                if (clickImage != null) {
                    w = clickImage.getWidth();
                }
                if (clickImage != null) {
                    h = clickImage.getHeight();
                }

                Intent i = InventoryDetailNewActivity.createIntent(getActivity(), adapter.getModel(position), position);
                // Request code 2001; onActivityResult here only defers to the base class.
                startActivityForResult(i, 2001);

                AnalyticsHelper.onEvent(getActivity(), "qingdan_xq");
            }
        });
    }

    /**
     * Load-more stays off until the next response with items turns it back on.
     */
    private void resetPaging() {
        backCursor = 0;
        forwardCursor = 0;
        listView.setHasMoreData(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * Continues from the forward cursor of the last response; blocked while a request is loading.
     */
    private void loadMore() {
        if (!isLoading) {
            isRefresh = false;
            requestList(forwardCursor, "forward", 0);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload(600);
        }
    };

    private Response.Listener<BaseListModel<InventoryNewModel>> createSuccessListener() {
        return new Response.Listener<BaseListModel<InventoryNewModel>>() {


            @Override
            public void onResponse(BaseListModel<InventoryNewModel> response) {
                // Stops before touching views that no longer exist.
                if (isDestroyed()) {
                    return;
                }
                dismissDialog();
                isLoading = false;
                // Cursors are taken from every response before ret is checked, including failed
                // ones.
                forwardCursor = response.getForward();
                backCursor = response.getBack();
                // ret 0 means success; on refresh the list is replaced and scrolled to top, and
                // load-more is enabled only if items came back. On append an empty page ends
                // paging with the reach_end message.
                if (response.getRet() == 0) {
                    List<InventoryNewModel> list = response.getData();
                    if (isRefresh) {
                        boolean isFirst = isFirstLoad;
                        swipeRefreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                        adapter.setItems(list);
                        listView.setSelection(0);
                        if (list != null && list.size() > 0) {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }

                    } else {
                        adapter.addItems(list);
                        if (list == null || list.isEmpty()) {
                            listView.finishLoadMore(false, getString(R.string.reach_end));
                        } else {
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                        }
                    }
                } else {
                    if (isRefresh) {
                        // A non-zero ret on refresh empties the list so the empty view shows; on
                        // load-more it ends paging.
                        adapter.setItems((List<InventoryNewModel>) null);
                        swipeRefreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                    } else {
                        listView.finishLoadMore(false, getString(R.string.reach_end));
                    }
                }
                isFirstLoad = false;
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDestroyed()) {
                    return;
                }
                // Clears isLoading so later requests can start, then defers to the base error
                // handling; the load-more footer is not touched here.
                isLoading = false;
                InventoryPageFragment.super.onErrorResponse(error);
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                }
            }
        };
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupList must run before requestList, because requestList reads adapter.getCount() and
        // the adapter is created in setupList. The first request uses cursor 0 and "back", with
        // isRefresh already true from its initializer.
        setupList();
        showDialogIfVisible();
        requestList(0, "back", 0);
        bindListeners();
    }

    /**
     * The tab name is stored under "tags", which initData reads in onCreate.
     */
    public static InventoryPageFragment newInstance(String tab) {
        InventoryPageFragment fragment = new InventoryPageFragment();
        Bundle args = new Bundle();
        args.putString("tags", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isInBackground() && isVisible()) {
            // Reloads only if the pause lasted over 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
            if (getPausedDuration() > 1000 * 60 * 10) {
                reload(0);
            }
        }
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isFirstLoad = true;
    }

    @Subscribe
    public void onEventMainThread(InventoryAddedEvent event) {
        final String id = event.getId();

        InventoryNewModel model = adapter.findById(id);
        if (model == null || model.hasRead()) {
            return;
        }

        model.setHasRead(true);
        markRead(id, false);
        
        // The redraw waits 400 ms and checks isDestroyed first, since the fragment may be gone by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Stores the caller's set directly, so later markRead calls add into that same set.
     */
    public void setHasReadIds(Set<String> ids) {
        this.hasReadIds = ids;
        this.readFromDatabase = true;
    }

    public Set<String> getHasReadIds() {
        return hasReadIds;
    }

    public boolean hasReadFromDatabase() {
        return readFromDatabase;
    }

    /**
     * LinkedHashSet keeps ids in insertion order and ignores duplicates; only persist true also
     * queues the id in QingdanCache.
     */
    private void markRead(String id, boolean persist) {
        if (hasReadIds == null) {
            hasReadIds = new LinkedHashSet<String>();
        }

        hasReadIds.add(id);
        if (persist) {
            QingdanCache.addProductIdAsync(id);
        }
    }
}
