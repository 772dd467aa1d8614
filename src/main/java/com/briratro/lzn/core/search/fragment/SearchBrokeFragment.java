/*
 * Shows news search results as a paged list. onCreateView injects the views, and initAdapter reads
 * the hotkey, mallid and sortid arguments and builds an empty list and adapter. onActivityCreated
 * wires the list and calls search, which resets paging, swaps in a fresh list and adapter and
 * posts page 1. loadMore asks for the next page while no request is pending and the server's page
 * count allows it. The success listener fills newsList and updates the footer and no-result view;
 * the error listener routes HTTP 401 to login. isIdle, isRefresh, page, totalPage and hasMore are
 * shared by these steps.
 */
package com.briratro.lzn.core.search.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.DetailBrokeActivity;
import com.briratro.lzn.core.main.adapter.NewsAdapter;
import com.briratro.lzn.core.main.model.NewsModel;
import com.briratro.lzn.core.model.BaseListModel;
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

/**
 * 爆料搜索
 */
public class SearchBrokeFragment extends BaseFragment implements XListViewNew.XListViewListener, XListViewNew.HideFabListener {
    Logger logger = new Logger("FragmentNewSearch");
    @ViewInject(R.id.grid_view)
    private XListViewNew gridView;
    private ImageLoader imageLoader;
    private NewsAdapter adapter;
    /**
     * True while the pending request comes from search, so its page goes to the head of the list;
     * loadMore sets it false so later pages are appended and counted.
     */
    private boolean isRefresh = true;
    /**
     * Set false when a request is built and back to true by either listener, so loadMore starts no
     * second request while one is pending.
     */
    private boolean isIdle = true; // 是否空闲状态
    /**
     * Last page held in newsList: search sets 1 and the success listener raises it only after a
     * load-more page, so loadMore asks for page + 1.
     */
    private int page = 1;
    /**
     * Page count from the latest response; it stays 0 until the first answer arrives.
     */
    private int totalPage = 0;
    private String keyword = "";
    /**
     * Holds the mall id of the current search, while mallId keeps the value from the arguments.
     */
    private String mallIdFilter = ""; // 商城过滤
    /**
     * Backs the adapter; search replaces it together with a new adapter, so no rows from an
     * earlier search remain.
     */
    private List<NewsModel> newsList = null;
    private List<NewsModel> newPageData = null;
    @ViewInject(R.id.fab)
    private FloatingActionButton fab;
    private Handler handler = new Handler();
    /**
     * Cleared when a load-more page comes back empty, when page reaches totalPage, or when the
     * list is still empty after a response; search sets it back to true.
     */
    private boolean hasMore = true;
    @ViewInject(R.id.no_search)
    private TextView noSearchView;
    private boolean isHidden = true;
    /**
     * Terms from the arguments that feed the first search and each reload.
     */
    private String hotKey = "";
    private String mallId = "";
    private String sortId = "";

    private void openDetail(NewsModel item) {
        // The id is turned into a string by concatenation before it is handed to the detail
        // screen.
        DetailBrokeActivity.start(getActivity(), "" + item.getId());
    }

    // 成功回调
    private Response.Listener<BaseListModel<NewsModel>> createSuccessListener() {
        return new Response.Listener<BaseListModel<NewsModel>>() {
            @Override
            public void onResponse(BaseListModel<NewsModel> response) {
                // The dialog and busy flag are cleared first, so the next loadMore can run even
                // when the page turns out empty.
                dismissDialog();
                isIdle = true;
                totalPage = response.getTotalpage();
                // An empty or null page is not treated as an error: on a load-more it ends paging,
                // and after a search it leaves the list empty so the no-result view appears.
                if (response.getData() != null && response.getData().size() > 0) {
                    newPageData = response.getData();
                    if (isRefresh) {
                        // After search the list is new and empty, so inserting at index 0 just
                        // fills it; page stays 1 because page 1 is what was loaded.
                        newsList.addAll(0, newPageData);
                        adapter.notifyDataSetChanged();
                    } else {
                        newsList.addAll(newPageData);
                        adapter.notifyDataSetChanged();
                        gridView.stopLoadMore();
                        // The page is counted only once it is in the list, so a failed load-more
                        // asks for the same page again. Example: after search page is 1, loadMore
                        // asks for 2, and on success page becomes 2.
                        page++;
                    }
                    // 载入完成
                } else {
                    // 无数据
                    if (!isRefresh) {
                        hasMore = false;
                        gridView.setHasMoreData(hasMore);
                    }
                }

                // Example: a search with no results leaves newsList empty, so hasMore turns false
                // and the footer reports no more data.
                if (newsList.size() > 0 && hasMore) {
                    gridView.setPullLoadEnable(true);
                } else {
                    hasMore = false;
                    gridView.setHasMoreData(hasMore);
                }
                if (newsList.size() > 0) {
                    noSearchView.setVisibility(View.GONE);
                } else {
                    noSearchView.setVisibility(View.VISIBLE);
                }
            }
        };
    }


    // 加载更多
    private void loadMore() {
        // Later responses are treated as appended pages, since only search sets isRefresh back to
        // true.
        isRefresh = false;
        if (isIdle) {
            isIdle = false;
            // Nothing is requested while the list is empty, since there is no first page to
            // continue from.
            if (newsList.size() >= 1) {
                // Example: with page 3 and totalPage 3 no request is sent and paging ends.
                if (page < totalPage) {
                    requestPage(page + 1, keyword, mallIdFilter, sortId); // 加载更多
                } else {
                    // 无更多
                    hasMore = false;
                    gridView.setHasMoreData(hasMore);
                }
            }
        }

    }

    /**
     * 读取参数并创建适配器
     */
    protected void initAdapter() {
        // Requires an arguments bundle, since a null from getArguments() would throw here; a
        // missing key gives null, which then goes into the search parameters.
        Bundle arguments = getArguments();
        hotKey = arguments.getString("hotkey");
        mallId = arguments.getString("mallid");
        sortId = arguments.getString("sortid");

        imageLoader = VolleyManager.getImageLoader();
        // Built in onCreateView, before onActivityCreated sets this adapter on the list view and
        // runs the first search.
        newsList = new ArrayList<NewsModel>();
        adapter = new NewsAdapter(getCustomActivity(), newsList, imageLoader);
    }

    /**
     * 请求到某一页
     *
     * @param page 第几页
     */
    protected void requestPage(final int page, final String keyword, final String mallId, final String sortId) {
        // The busy flag is set as soon as a request is built, covering the first search as well as
        // load-more.
        isIdle = false;
        // Page, keyword, mall id and sort id are final copies, so getParams sends the values given
        // to this call even if the fields change meanwhile; both listeners call dismissDialog.
        executeRequest(new GsonTypeRequest<BaseListModel<NewsModel>>(Request.Method.POST,
                UrlConfig.SEARCH_NEWS, new TypeToken<BaseListModel<NewsModel>>() {
        }.getType(), createSuccessListener(), errorMoreListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("page", page + "").with("keyword", keyword).with("mallid", mallId).with("sortid", sortId);
            }
        }, true);
    }

    /**
     * 初始化列表控件参数
     */
    protected void initListView() {
        // Pull-to-load stays off until a non-empty response turns it on, and pull-to-refresh stays
        // off, so new searches come only through search.
        gridView.setPullLoadEnable(false);
        gridView.setPullRefreshEnable(false);
        gridView.setXListViewListener(this);
        gridView.setCacheColorHint(0);
        gridView.setSelector(getCustomActivity().getResources().getDrawable(R.drawable.trans));

        // 为列表赋予适配器
        gridView.setAdapter(adapter);

        // The button starts hidden; attaching it to the list lets it show and hide as the list
        // scrolls.
        fab.hide();
        fab.attachToListView(gridView);
    }

    /**
     * listview的item点击事件
     */
    protected void bindItemClick() {
        // The listener is held by the adapter, so it must be set again whenever search swaps in a
        // new adapter.
        adapter.setOnItemClickListener(new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NewsModel item = (NewsModel) adapter.getItem(position);
                openDetail(item);
            }
        });
    }

    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The busy flag and the load-more footer are reset first so paging can be retried;
                // page is left as it was.
                isIdle = true;
                dismissDialog();
                gridView.stopLoadMore();
                // On HTTP 401 the user is logged out: the is_login flag and userInfo prefs are
                // cleared, the login screen opens and the host activity finishes. A failure with
                // no networkResponse skips this.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(
                            getCustomActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();
                }
                // The no-result view follows the list even after an error, so a failed first
                // search shows it.
                if (newsList.size() > 0) {
                    noSearchView.setVisibility(View.GONE);
                } else {
                    noSearchView.setVisibility(View.VISIBLE);
                }
            }
        };
    }


    @OnClick(R.id.fab)
    public void fab(View view) {
        // Hides the button, then scrolls to the top 200 ms later through the fragment's handler.
        fab.hide(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        }, 200);
    }

    @Override
    public void hideFab() {
        // The list's hide request gets the same delayed scroll to the top, and the button is
        // hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        }, 200);
        fab.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initListView needs the adapter that initAdapter made in onCreateView, and search must
        // follow it because it sets a new adapter on the list view.
        super.onActivityCreated(savedInstanceState);
        // 初始化
        initListView();
        bindItemClick();
        // A reload repeats the search built from the fragment's keyword and mall arguments and the
        // latest sort id passed to search().
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                search(hotKey, mallId, sortId);
            }
        });
        search(hotKey, mallId, sortId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(
                R.layout.fragment_broke_search, container, false);
        ViewUtils.inject(this, inflateView);
        initAdapter();
        return inflateView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;

    }

    @Override
    public void onLoadMore() {
        logger.debugIfDebug("----->onLoadMore");
        // The list's load-more callback goes straight to loadMore, whose checks decide whether a
        // request is sent.
        loadMore();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pull-to-refresh is disabled in initListView, so this callback is left empty.
     */
    @Override
    public void onRefresh() {


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The new terms are stored first so loadMore continues this search, and the paging flags are
     * reset before the request so its response counts as a fresh first page.
     */
    public void search(String keyword, String mallId, String sortId) {
        this.keyword = keyword;
        this.mallIdFilter = mallId;
        this.sortId = sortId;
        isRefresh = true;
        page = 1;
        totalPage = 0;
        // newsList is null only before initAdapter has run; otherwise a new list and adapter
        // replace the old ones and item clicks are bound again.
        if (newsList != null) {
            newsList = new ArrayList<NewsModel>();
            adapter = new NewsAdapter(getCustomActivity(), newsList, imageLoader);
            gridView.setAdapter(adapter);
            bindItemClick();
        }
        hasMore = true;
        gridView.setHasMoreData(hasMore);
        // Load-more stays off until the success listener finds items.
        gridView.setPullLoadEnable(false);
        requestPage(1, this.keyword, this.mallIdFilter, sortId);
    }
}
