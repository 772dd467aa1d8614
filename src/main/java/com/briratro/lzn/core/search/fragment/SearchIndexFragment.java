/*
 * Lists paginated search results (pick items) filtered by keyword, mall id and category id, with
 * load-more paging, a scroll-to-top button and tap-to-open detail. initAdapter reads the initial
 * filters from the fragment arguments during onCreateView, and onActivityCreated wires up the list
 * and runs the first search. search resets paging and posts page 1, and onLoadMore asks for page +
 * 1. The shared response listener replaces or appends adapter items depending on firstPage, and it
 * advances page only when a later page returns items. The keyword, mallId and sortId fields hold
 * the last search, which reload and load-more reuse.
 */
package com.briratro.lzn.core.search.fragment;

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
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.adapter.PickAdapter;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;
import java.util.Map;

public class SearchIndexFragment extends BaseFragment implements XListViewNew.HideFabListener, XListViewNew.XListViewListener {

    @ViewInject(R.id.xlistview)
    private XListViewNew listView;
     @ViewInject(R.id.fab)
    private FloatingActionButton floatingButton;
    @ViewInject(R.id.no_search)
    private TextView noSearchView;

    private ImageLoader imageLoader;

    private PickAdapter adapter;
     Logger logger = new Logger("SearchIndexFragment");

    /**
     * Last page whose items were appended. loadNextPage asks for page + 1, and the listener
     * increments page only on a non-empty result, so an empty or failed page is asked for again on
     * the next load-more.
     */
    private int page = 1;
    private int totalPage = 0;
    private Boolean isIdle = true;
    /**
     * True while the pending request is page 1 of a new search; it decides between replacing and
     * appending adapter items.
     */
    private boolean firstPage = true;
    public Handler mHandler = new Handler();
     private boolean hidden3=true;

    private String keyword="";//当前搜索关键词,商城Id,分类Id
    private String mallId="";
    private String sortId="";
    /**
     * Filters taken from the fragment arguments, used only for the first search.
     */
    private String initialHotkey = "";
    private String initialMallId = "";
    private String initialSortId = "";

    /**
     * Opens DetailActivity for the tapped row with the item id as a string and isSelect true.
     * Positions outside 0..count-1 are ignored, so with an empty adapter nothing happens.
     */
    private void openDetail(View view, int position) {
        if (position >= 0 && position <= adapter.getCount()-1) {
            Intent intent = new Intent();
            intent.setClass(getCustomActivity(), DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId() + "");
            bundle.putBoolean("isSelect",true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    private void loadNextPage() {
        firstPage = false;
        requestPicks(page + 1,keyword,mallId,sortId);
    }


    private Response.Listener<BaseListModel<PickModel>> pickResponseListener() {
        return new Response.Listener<BaseListModel<PickModel>>() {
            @Override
            public void onResponse(BaseListModel<PickModel> listModel) {
                dismissDialog();
                isIdle = true;

                if (listModel.getRet() == 0) {

                    List<PickModel> pickList = listModel.getData();
                    totalPage = listModel.getTotalpage();
                    // A new search replaces the list. Load-more is turned on only when the first
                    // page has more than five items: six items enable it, while five leave it off
                    // as search() set it.
                    if (firstPage) {
                        adapter.setItems(pickList);

                        if(pickList!=null&&pickList.size()>5){
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);

                        }
                    } else {
                        // On later pages a non-empty result appends and advances page, and an
                        // empty one shows the end-of-list footer instead.
                        if(pickList!=null&&pickList.size()>0) {
                            adapter.addItems(pickList);
                            listView.setHasMoreData(true);
                            listView.setPullLoadEnable(true);
                            page++;
                        }else{

                            listView.setFooterState(false,getString(R.string.reach_end));

                        }

                    }
                } else if (!firstPage) {
                    // A non-zero ret on a later page also ends paging; on a first page the cleared
                    // list is left as is.
                    listView.setFooterState(false,getString(R.string.reach_end));
                }
                // The empty-state text shows whenever the adapter ends up with no items, including
                // after a failed first page.
                if(adapter.getCount()>0){
                    noSearchView.setVisibility(View.GONE);
                }else{
                    noSearchView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    protected void initAdapter() {
        // The arguments must be set, holding these three keys, before the view is created; if
        // getArguments returns null, this line throws.
        initialHotkey=getArguments().getString("hotkey");
        initialMallId=getArguments().getString("mallid");
        initialSortId=getArguments().getString("sortid");
        imageLoader = VolleyManager.getImageLoader();
        // The adapter starts with no items, and search fills it.
        adapter = new PickAdapter(getCustomActivity(), null, imageLoader);
    }
    /**
     * Uses page2 and the passed filters rather than the fields, so each request keeps the values
     * from when it was built; isIdle stays false until a response or error arrives.
     */
    protected void requestPicks(final int page2,final String keyword,final String mallId,final String sortId) {
        isIdle = false;
        GsonTypeRequest<BaseListModel<PickModel>> request = new GsonTypeRequest<BaseListModel<PickModel>>(
                Request.Method.POST, UrlConfig.SEARCH_PICK, new TypeToken<BaseListModel<PickModel>>() {
        }.getType(), pickResponseListener(), errorMoreListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Filters go as POST form parameters, and page is sent as its decimal string.
                ApiParams params = new ApiParams().with("page", page2 + "")
                        .with("keyword", keyword)
                        .with("mallid",""+mallId)
                        .with("sortid",sortId);
                return params;
            }

        };
        executeRequest(request, true);
    }

    protected void initViews() {
        floatingButton.hide();
        listView.setHideFab(this);
        // Both pull gestures start off; the response listener turns load-more on once a first page
        // has more than five items.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        floatingButton.attachToListView(listView);
    }

    protected void initItemClick() {

        ClickAdapter.OnItemClickListener itemClickListener = new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // The 80 ms delay postpones opening the detail screen, and the isDestroyed check
                // drops the tap if the fragment is torn down in the meantime.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        openDetail(view, position);
                    }
                }, 80);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);

    }

    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isIdle = true;
                dismissDialog();
                // Ends the load-more spinner so another load can be started.
                listView.stopLoadMore();
                // HTTP 401 clears the stored login flag and user info, opens LoginActivity and
                // finishes the host activity.
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();
                }
            }
        };
    }


    @OnClick(R.id.fab)
    public void fab(View view) {
        // Scrolls back to the first row after 200 ms, while the button hides at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 200);

        floatingButton.hide();
    }

    @Override
    public void hideFab() {
        floatingButton.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_search, container, false);
        ViewUtils.inject(this, view);
        initAdapter();
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initItemClick();

        // Reload repeats the last search with the current fields, not with the initial arguments.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                search(keyword,mallId,sortId);
            }
        });
        search(initialHotkey,initialMallId,initialSortId);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden3=hidden;
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

        logger.debugIfDebug("----->onLoadMore");
        loadNextPage();
    }
    /**
     * Stores the new filters, resets paging to page 1, turns off load-more, empties the adapter
     * and posts the first request; showDialogIfVisible runs before the request is sent.
     */
    public void search(String keyword,String mallId,String sortId) {
       this.keyword=keyword;
        this.mallId=mallId;
        this.sortId=sortId;
        page = 1;
        firstPage = true;
        totalPage = 0;
        listView.setHasMoreData(false);
        listView.setPullLoadEnable(false);
        showDialogIfVisible();
        adapter.setItems(null);
        requestPicks(page,this.keyword,this.mallId,sortId);
    }

}
