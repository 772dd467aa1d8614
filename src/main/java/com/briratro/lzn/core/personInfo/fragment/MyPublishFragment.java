/*
 * Shows the user's published posts (我的发布) in a paged list, loaded by POST from
 * UrlConfig.GET_BROKE, where each reply carries back and forward cursors. onResume and the reload
 * callback call loadNewer with the back cursor, and load-more from the list footer calls loadOlder
 * with the forward cursor. Both go through loadPage, whose response listener merges rows into the
 * items list that the adapter shares. The inherited isLoading flag keeps loads from overlapping,
 * refreshing tells the listener where new rows go, and a button opens the publishing screen.
 */
package com.briratro.lzn.core.personInfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.personInfo.adapter.PublishAdapter;
import com.briratro.lzn.core.personInfo.activity.PublishActivity;
import com.briratro.lzn.core.personInfo.model.PublishModel;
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
 * Description: 个人中心 -- 我的发布
 * Use: First communicate with the server,
 * then follow the content append on the adapter.
 */
public class MyPublishFragment extends BaseFragment implements XListViewNew.XListViewListener,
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

    private PublishAdapter adapter; // 列表适配器
    /**
     * Created in initAdapter and held by reference by the adapter; the response listener changes
     * it in place and then calls notifyDataSetChanged.
     */
    private List<PublishModel> items = null; // display data
    /**
     * Posts the delayed scroll-to-top runnable.
     */
    public Handler mHandler = new Handler();

    /**
     * True puts the next reply's rows in front of the list; false appends them.
     */
    private boolean refreshing = true;// 标记刷新状态
    /**
     * Set false by a failed load-more reply and never set back to true in this class, so paging
     * then stays ended.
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
     * Load publish list info.
     */
    private void loadNewer() {
        // This is set before the guard, so even a skipped call marks the next reply as a refresh.
        refreshing = true;

        if (!isLoading) {
            isLoading = true;
            // An empty list starts from id 0; otherwise the refresh asks from backCursor.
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
    private Response.Listener<BaseListModel<PublishModel>> createResponseListener() {
        return new Response.Listener<BaseListModel<PublishModel>>() {
            @Override
            public void onResponse(BaseListModel<PublishModel> PickBaseListModel) {
                dismissDialog();
                // Clearing the flag on every reply lets the next load go through even when this
                // reply failed.
                isLoading = false;

                int newBack = PickBaseListModel.getBack();
                int newForward = PickBaseListModel.getForward();


                // The cursors only widen. For example, with forwardCursor 0, forward 40 then 20
                // leaves it at 20, and a later 30 changes nothing; backCursor 50 followed by back
                // 60 becomes 60.
                if (newBack != 0 || newForward != 0) {
                    if (newForward != 0 && (forwardCursor == 0 || newForward < forwardCursor)) {
                        forwardCursor = newForward;
                    }
                    if (newBack > backCursor) {
                        backCursor = newBack;
                    }
                }

                // On success (ret 0), refresh rows are inserted at index 0 ahead of the existing
                // rows without clearing them, and load-more rows are appended.
                if (PickBaseListModel.getRet() == 0) {
                    List<PublishModel> _list = PickBaseListModel.getData();

                    if (refreshing) {
                        items.addAll(0, _list);
                    } else {
                        items.addAll(_list);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // A failed load-more ends paging; a failed refresh leaves the list unchanged.
                    if (!refreshing) {
                        hasMore = false;
                        listView.setHasMoreData(hasMore);
                    }
                }

                // Load-more is turned on only when there are more than 5 rows and paging has not
                // ended. For example, 6 rows enables it, while 5 rows leaves it as it was.
                if (items.size() > 5 && hasMore) {
                    listView.setPullLoadEnable(true);
                }

                // The empty view shows whenever the list has no rows after the reply.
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

        View v = inflater.inflate(R.layout.fragment_my_publish, container, false);
        ViewUtils.inject(this, v);
        // The adapter must exist before onActivityCreated, where initListView sets it on the list.
        initAdapter();
        return v;
    }

    /**
     * 初始化图片加载器、数据列表和适配器
     */
    protected void initAdapter() {
        imageLoader = VolleyManager.getImageLoader();
        items = new ArrayList<PublishModel>();
        adapter = new PublishAdapter(getCustomActivity(), items, imageLoader);
    }

    /**
     * Load the specified page data
     */
    protected synchronized void loadPage(final int id, final String way) {
        int method = Request.Method.POST;
        String url = UrlConfig.GET_BROKE;

        Type type = new TypeToken<BaseListModel<PublishModel>>() {
        }.getType();

        // Each page gets new listeners from createResponseListener and errorMoreListener.
        executeRequest(new GsonTypeRequest<BaseListModel<PublishModel>>(method, url, type,
                createResponseListener(), errorMoreListener()) {

            @Override
            protected Map<String, String> getParams() {
                // Sends the cursor as id and the direction "back" or "forward".
                return new ApiParams().with("id", id + "")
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
        // onResume runs after this and triggers the first load, whose listener dismisses the
        // dialog.
        showLoadingDialog();
        initItemClick();

        // Reloads go through loadNewer, so they respect isLoading and continue from backCursor.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //暂无逻辑
            }
        });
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
                // screen opens and the host activity finishes. With no networkResponse only the
                // reset and empty-view update happen.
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
     * 打开发布页面
     */
    @OnClick(R.id.tv_pick_broke)
    public void broke(View v){
        // activity is the field inherited from BaseFragment.
        PublishActivity.launch(activity);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This goes through loadNewer, so nothing is sent while isLoading is set, and a list that
        // already has rows asks from backCursor instead of 0.
        loadNewer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
