/*
 * Shows the user's collection (我的收藏) in a paged list, loaded by POST, where each reply carries
 * back and forward cursors. onResume restarts from id 0, the reload callback calls loadNewer with
 * the back cursor, and load-more calls loadOlder with the forward cursor. All three go through
 * loadPage, whose response listener merges rows into the items list that the adapter shares. The
 * inherited isLoading flag keeps loadNewer and loadOlder from overlapping, and refreshing tells
 * the listener whether to replace or append rows. onCreateView must run before onActivityCreated,
 * because the latter wires up the adapter the former creates.
 */
package com.briratro.lzn.core.personInfo.fragment;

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
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.main.activity.DetailBrokeActivity;
import com.briratro.lzn.core.main.adapter.PickAdapter;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 个人中心 -- 我的收藏
 */

public class MyCollectionFragment extends BaseFragment implements XListViewNew.XListViewListener,
        XListViewNew.HideFabListener {

    /**
     * These fields are bound by ViewUtils.inject in onCreateView, so they are null until that
     * call.
     */
    @ViewInject(R.id.xlistview)
    private XListViewNew listView;  // xListView
    @ViewInject(R.id.fab)
    private FloatingActionButton fab; // 返回顶部按钮
    @ViewInject(R.id.empty_data_view)
    private TextView emptyView;  // 没有数据的空控件

    private ImageLoader imageLoader;  // 图片加载器

    private PickAdapter adapter; // 列表适配器
    /**
     * Created in initAdapter and held by reference by the adapter; the listeners change it in
     * place and then call notifyDataSetChanged.
     */
    private List<PickModel> items = null; // display data
    /**
     * Posts the delayed item-open and scroll-to-top runnables.
     */
    public Handler mHandler = new Handler();

    /**
     * True makes the next reply replace the list (refresh); false makes it append (load more).
     */
    private boolean refreshing = true;// 标记刷新状态
    /**
     * Set false by a failed load-more reply; only a successful refresh sets it back to true.
     */
    private boolean hasMore = true;// 是否还有更多数据
    /**
     * Largest back value above 0 seen in replies; 0 means none yet.
     */
    private int backCursor = 0; // 读取位置，向后读取时候使用。
    /**
     * Smallest nonzero forward value seen in replies; 0 means none yet.
     */
    private int forwardCursor = 0; // 读取位置，向前读取时候使用。

    /**
     * 打开商品详情页
     */
    private void openDetail(View v, int position) {
        // Channel 0 opens DetailActivity and any other channel opens DetailBrokeActivity; the id
        // is passed as a string.
        if (items.get(position).getChannel() == 0) {// 普通商品
            DetailActivity.start(getCustomActivity(), "" + items.get(position).getId());
        } else {// 其他频道
            DetailBrokeActivity.start(getCustomActivity(), "" + items.get(position).getId());
        }
    }

    /**
     * Load pick list info.
     */
    private void loadNewer() {
        // This is set before the guard, so even a skipped call marks the next reply as a refresh.
        refreshing = true;

        if (!isLoading) {
            isLoading = true;
            // An empty list starts again from id 0; otherwise the refresh continues from
            // backCursor.
            int id = 0;

            // 空的话从头拉取数据
            if (!items.isEmpty()) {
                // 刷新使用向后刷新，取back参数。
                id = backCursor;
            }
            loadPage(id, "back");
        }
    }

    /**
     * load more data
     */
    private void loadOlder() {
        // This is set before the guard, so the reply to this request is appended.
        refreshing = false;

        if (!isLoading) {
            isLoading = true;

            // With no rows there is no forward cursor to page from, so the flag is reset and the
            // footer stopped without sending a request.
            if (!items.isEmpty()) {
                loadPage(forwardCursor, "forward");
            } else {
                isLoading = false;
                listView.stopLoadMore();
            }
        }

    }

    /**
     * create ResponseListener
     */
    private Response.Listener<BaseListModel<PickModel>> createResponseListener() {
        return new Response.Listener<BaseListModel<PickModel>>() {
            @Override
            public void onResponse(BaseListModel<PickModel> PickBaseListModel) {
                dismissDialog();
                // Clearing the flag on every reply lets the next load go through even when this
                // reply failed.
                isLoading = false;

                int newBack = PickBaseListModel.getBack();
                int newForward = PickBaseListModel.getForward();


                // The cursors only widen. For example, with forwardCursor 0, a reply with forward
                // 40 sets it to 40, a later reply with 20 lowers it to 20, and 30 leaves it alone.
                // backCursor only grows: 50 then 60 gives 60.
                if (newBack != 0 || newForward != 0) {
                    if (newForward != 0 && (forwardCursor == 0 || newForward < forwardCursor)) {
                        forwardCursor = newForward;
                    }
                    if (newBack > backCursor) {
                        backCursor = newBack;
                    }
                }

                // ret 0 means success. A refresh clears the rows, replaces them with the reply and
                // re-enables paging; a load-more appends at the end.
                if (PickBaseListModel.getRet() == 0) {
                    List<PickModel> _list = PickBaseListModel.getData();

                    if (refreshing) {
                        hasMore = true;
                        listView.setHasMoreData(hasMore);
                        items.clear();
                        items.addAll(0, _list);
                    } else {
                        items.addAll(_list);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // A failed load-more ends paging; a failed refresh empties the list.
                    if (!refreshing) {
                        hasMore = false;
                        listView.setHasMoreData(hasMore);
                    } else {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

                // Load-more is turned on only when there are more than 5 rows and paging has not
                // ended. For example, 6 rows with hasMore true enables it, while 5 rows leaves it
                // as it was.
                if (items.size() > 5 && hasMore) {
                    listView.setPullLoadEnable(true);
                }

                // The empty view shows whenever no rows remain, including after a failed refresh.
                if (items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_collection, container, false);
        ViewUtils.inject(this, v);
        // The adapter must exist before onActivityCreated, where initListView and initItemClick
        // use it.
        initAdapter();
        return v;
    }

    /**
     * 初始化图片加载器、数据列表和适配器
     */
    protected void initAdapter() {
        imageLoader = VolleyManager.getImageLoader();
        items = new ArrayList<PickModel>();
        adapter = new PickAdapter(getCustomActivity(), items, imageLoader);
    }

    /**
     * Load the specified page data
     */
    protected synchronized void loadPage(final int id, final String way) {
        int method = Request.Method.POST;
        String url = UrlConfig.POST_COLLECTION_LIST;

        Type type = new TypeToken<BaseListModel<PickModel>>() {
        }.getType();

        // Each page gets new listeners from createResponseListener and errorMoreListener.
        executeRequest(new GsonTypeRequest<BaseListModel<PickModel>>(method, url, type,
                createResponseListener(), errorMoreListener()) {

            @Override
            protected Map<String, String> getParams() {
                // Sends the cursor as id, an empty tags value, and the direction "back" or
                // "forward".
                return new ApiParams().with("id", id + "")
                        .with("tags", "")
                        .with("way", way);
            }

        }, true);
    }

    /**
     * 初始化ListView
     */
    protected void initListView() {
        // The button starts hidden; the list calls hideFab through setHideFab, and
        // attachToListView ties the button to this list's scrolling.
        fab.hide();
        listView.setHideFab(this);

        // Pull-to-refresh stays off, and load-more stays off until the response listener turns it
        // on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        fab.attachToListView(listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        initListView();
        initItemClick();

        // Reloads go through loadNewer, so they respect isLoading and refresh from backCursor.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                loadNewer();
            }
        });
    }

    /**
     * 设置每个item的点击事件
     */
    protected void initItemClick() {
        ClickAdapter.OnItemClickListener itemClickListener = new ClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View v, int position) {
                final int p = position;
                // Opening waits 80 ms and is skipped if the fragment was destroyed in the
                // meantime.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MyCollectionFragment.this.isDestroyed())
                            return;
                        openDetail(v, p);
                    }
                }, 80);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * load more error
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // The flag and footer are reset on any failure, so a later load can run.
                isLoading = false;
                listView.stopLoadMore();
                // On HTTP 401 the stored login flag and userInfo prefs are cleared, the login
                // screen opens and the host activity finishes. With no networkResponse (no reply
                // at all) only the reset and empty-view update happen.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent i2 = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(i2);
                    getCustomActivity().finish();
                }

                if (items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * 返回顶部按钮的点击事件
     */
    @OnClick(R.id.fab)
    public void fab(View v) {
        // The scroll to the top runs 200 ms later, while the button hides at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 200);

        fab.hide();
    }

    /**
     * 显示隐藏返回顶部按钮
     */
    @Override
    public void hideFab() {
        fab.hide();
    }


    /**
     * XListView刷新接口
     */
    @Override
    public void onRefresh() {
        // neglect
    }

    /**
     * XListView加载更多数据接口
     */
    @Override
    public void onLoadMore() {
        // Fired by the list footer; pages older rows using forwardCursor.
        loadOlder();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either listener dismisses this dialog when the reply arrives.
        showLoadingDialog();

        // Every resume requests from id 0 with way "back", outside the isLoading guard, as a
        // refresh that replaces the list, so the cursors start again with its reply.
        refreshing = true;
        backCursor = 0;
        forwardCursor = 0;
        loadPage(0, "back");
    }
}
