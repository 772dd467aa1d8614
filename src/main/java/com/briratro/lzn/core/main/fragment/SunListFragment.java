/*
 * Shows a feed of shared posts with cursor paging, likes, sharing to third-party platforms and
 * navigation to details and user pages. requestList posts an id and a direction ("back" for
 * refresh, "forward" for older items). The list listener moves backCursor up to the largest back
 * value and forwardCursor down to the smallest non-zero forward value. A refresh replaces the list
 * with the newest page, and load-more appends. isLoading, isRefresh and hasMore are shared by
 * refreshData, loadMore and both list listeners to block overlapping requests and to drive the
 * spinner and footer. An EventBus registration made in onCreate and removed in onDestroy lets a
 * RefreshEvent2 start a delayed refresh.
 */
package com.briratro.lzn.core.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.share.ShareDialog;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.core.display.BasePersonalSunListActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.SunListDetailActivity;
import com.briratro.lzn.core.main.adapter.SunListAdapter;
import com.briratro.lzn.core.main.model.SunListModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.event.RefreshEvent2;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SunListFragment extends BaseFragment implements SunListAdapter.OnSunListActionListener,
        XListViewNew.HideFabListener, XListViewNew.XListViewListener {
    /**
     * Share fields start with the app-wide defaults from initShareData, and share() overwrites
     * them with a post's link, image, title and content before the dialog opens.
     */
    private String shareLink;
    private String shareImage;
    private String shareTitle;
    private String shareContent;
    /**
     * Backing list owned by the adapter; responses change it in place and then notify the adapter.
     */
    private List<SunListModel> sunLists;
    private SwipeRefreshLayout swipeRefresh;
    private XListViewNew listView;
    private FloatingActionButton fab;
    private SunListAdapter adapter;


    /**
     * Largest back id seen so far, sent with "back" requests; reset to 0 before each refresh.
     */
    private int backCursor = 0;
    /**
     * Smallest non-zero forward id seen so far, sent with "forward" requests; 0 means none is
     * known yet.
     */
    private int forwardCursor = 0;
    private boolean isRefresh = true;
    private boolean hasMore = true;
    /**
     * Suppresses the refresh-complete toast for the very first response only.
     */
    private boolean firstLoad = true;


    private void initShareData() {
        // The list has to exist before initViews hands it to the adapter, which onCreate running
        // before onActivityCreated guarantees.
        sunLists = new ArrayList<>();
        shareLink = "http://www.shop.example/app";
        shareImage = "http://m.shop.example/app/content/img/icon114.png";
        shareTitle = getText(R.string.share_title).toString();
        shareContent = getText(R.string.share_content).toString();

    }


    /**
     * 分页查询数据
     *
     * @param id
     * @param way
     */
    private synchronized void requestList(final int id, final String way) {
        // Marked as loading before the request is built, so refreshData and loadMore ignore new
        // triggers until a listener clears the flag.
        isLoading = true;
        final Type type = new TypeToken<BaseListModel<SunListModel>>() {
        }.getType();
        GsonTypeRequest<BaseListModel<SunListModel>> requestListener = new GsonTypeRequest<BaseListModel<SunListModel>>(Request.Method.POST, UrlConfig.POST_SHAIDAN_GETSHAIDAN,
                type, createListListener(), createListErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return (new ApiParams())
                        .with("id", id + "")
                        .with("way", way);
            }
        };
        executeRequest(requestListener, true);
    }


    private void findViews(View rootView) {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        listView = (XListViewNew) rootView.findViewById(R.id.xlistview);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    }


    /**
     * 赞
     *
     * @param id
     */
    private void requestLike(final String id) {
        final Type type = new TypeToken<BaseModel<String>>() {
        }.getType();
        GsonTypeRequest<BaseModel<String>> commentRequest = new GsonTypeRequest<BaseModel<String>>(Request.Method.POST, UrlConfig.POST_SHAIDAN_LIKE,
                type, createLikeListener(), createLikeErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return (new ApiParams())
                        .with("id", id);
            }
        };
        // The like request passes false where the list requests pass true to executeRequest.
        executeRequest(commentRequest, false);
    }

    /**
     * 分享到第三方平台
     *
     * @param platform
     */

    private void shareTo(String platform, final ShareDialog shareDialog) {
        // Each of the three outcomes (complete, error, cancel) only closes the dialog that started
        // the share.
        ShareManager.share(getCustomActivity(), shareTitle, shareContent, shareImage, shareLink, platform, new ShareManager.ShareCallback() {
            @Override
            public void onComplete() {

                shareDialog.dismiss();
            }

            @Override
            public void onError() {
                shareDialog.dismiss();
            }

            @Override
            public void onCancel() {
                shareDialog.dismiss();
            }
        });
    }

    private void initViews() {
        listView.setHideFab(this);
        // Pull-to-load starts disabled and is turned on by the list listener once hasMore allows
        // it; pull-to-refresh is handled by the SwipeRefreshLayout instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setCacheColorHint(0x00000000);
        listView.setSelector(getCustomActivity().getResources().getDrawable(R.drawable.trans));
        adapter = new SunListAdapter(getCustomActivity(), sunLists, this);
        listView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
        fab.hide();
        fab.attachToListView(listView);
        // The base class's reload callback runs a full refresh.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                refreshData();
            }
        });
    }


    private Response.ErrorListener createLikeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an HTTP 401 response reaches this branch: it clears the login flag and the
                // userInfo prefs, then opens the login screen. Other like failures are ignored.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        };
    }


    private Response.Listener<BaseModel<String>> createLikeListener() {
        return new Response.Listener<BaseModel<String>>() {

            @Override
            public void onResponse(BaseModel<String> baseModel) {
                // The server returns the liked post's id as data. The first post with that id is
                // marked liked and its count goes up by one. If no post matches, nothing changes.
                if (baseModel.getRet() == 0) {
                    for (int i = 0; i < sunLists.size(); i++) {
                        SunListModel sunListModel = sunLists.get(i);
                        if (sunListModel.getId().equals(baseModel.getData())) {
                            sunLists.get(i).setIslike(true);
                            sunLists.get(i).setLikenum(sunLists.get(i).getLikenum() + 1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    return;
                }
            }
        };
    }


    private void bindEvents() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listView.setSelection(0);
                fab.hide();

            }
        });
    }

    private void refreshData() {
        // While a request is running, a new refresh is dropped. If that running request is a
        // load-more, the swipe spinner just started by the user is stopped, because the load-more
        // listener would not stop it.
        if (isLoading) {
            if (!isRefresh) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        // Cursors are reset before the request, so a refresh always asks for back from id 0 and
        // re-learns both cursors from the response.
        resetPaging();
        isRefresh = true;
        requestList(backCursor, "back");
    }

    private void resetPaging() {
        backCursor = 0;
        forwardCursor = 0;
        hasMore = true;
        listView.setHasMoreData(hasMore);
        listView.setPullLoadEnable(false);
    }

    private void loadMore() {
        if (isLoading) {
            return;
        }
        isRefresh = false;
        // Load-more reuses forwardCursor without resetting it, and the listener appends the
        // results.
        requestList(forwardCursor, "forward");
    }

    private Response.Listener<BaseListModel<SunListModel>> createListListener() {
        return new Response.Listener<BaseListModel<SunListModel>>() {


            @Override
            public void onResponse(BaseListModel<SunListModel> listModel) {
                Log.e("SunListFragment", "onResponse: ");
                dismissDialog();
                isLoading = false;
                int back = listModel.getBack();
                int forward = listModel.getForward();
                // A response carrying back and forward both 0 leaves the cursors as they are.
                // Otherwise, forward only moves down and back only moves up. For example, with
                // forwardCursor 0, a forward of 120 sets it to 120, a later 100 lowers it to 100,
                // and 130 is ignored.
                if (!(back == 0 && forward == 0)) {
                    if (forward != 0 && (forwardCursor == 0 || forward < forwardCursor)
                            ) {
                        forwardCursor = forward;
                    }
                    if (back > backCursor
                            ) {
                        backCursor = back;
                    }
                }
                if (listModel.getRet() == 0) {
                    List<SunListModel> sunListModels = listModel.getData();
                    if (isRefresh) {
                        if (isAdded()) {
                            if (!firstLoad) {
                                ToastUtil.showUpdatingToast(getCustomActivity(),
                                        getCustomActivity().getResources().getText(R.string.refresh_complete).toString());
                            }
                        }
                        swipeRefresh.setRefreshing(false);
                        // New items are put at the front, then the tail is cut until the list is
                        // no longer than the new page. For example, 20 old and 10 new items give
                        // 30, which is trimmed to the 10 new ones, so a refresh replaces the old
                        // content.
                        sunLists.addAll(0, sunListModels);
                        while (!(sunLists.size() <= sunListModels.size())) {
                            sunLists.remove(sunLists.size() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    } else {
                        sunLists.addAll(listModel.getData());
                        adapter.notifyDataSetChanged();
                        listView.stopLoadMore();
                    }
                } else {
                    if (isRefresh) {
                        if (isAdded()) {
                            if (!firstLoad) {
                                ToastUtil.showUpdatingToast(getCustomActivity(),
                                        getCustomActivity().getResources().getText(R.string.refresh_complete).toString());
                            }
                        }
                        swipeRefresh.setRefreshing(false);
                    } else {
                        // A non-zero ret on load-more is taken as the end of the feed; hasMore
                        // becomes true again only through resetPaging on the next refresh.
                        hasMore = false;
                        listView.setHasMoreData(hasMore);
                    }
                }
                // Load-more is re-enabled after every response while more data is expected, which
                // undoes the disable in resetPaging.
                if (hasMore) {
                    listView.setPullLoadEnable(true);
                }
                firstLoad = false;
            }
        };
    }

    private Response.ErrorListener createListErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                isLoading = false;
                // isRefresh tells which indicator is active, so only the spinner or only the
                // footer is stopped before the same 401 handling as for likes.
                if (isRefresh) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    listView.stopLoadMore();
                }
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        };
    }


    private void showShareDialog() {
        final ShareDialog shareDialog = new ShareDialog(getCustomActivity());
        // Touching outside does not close the dialog, so it closes only on a share outcome or on
        // its cancel button.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
            @Override
            public void onClick() {
                shareTo(WechatMoments.NAME, shareDialog);
            }
        });
        shareDialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
            @Override
            public void onClick() {
                shareTo(Wechat.NAME, shareDialog);
            }
        });
        shareDialog.listeners.setQqListener(new ShareDialog.QqListener() {
            @Override
            public void onClick() {
                shareTo(QQ.NAME, shareDialog);
            }
        });
        shareDialog.listeners.setCancelListener(new ShareDialog.CancelListener() {
            @Override
            public void onClick() {
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    @Override
    public void like(String id) {
        requestLike(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        showLoadingDialog();
        // The first load uses backCursor 0 with the loading dialog shown. bindEvents comes after
        // it, so swipe and button handlers are attached once the views are set up.
        requestList(backCursor, "back");
        bindEvents();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy, so events can reach this fragment between onCreate
        // and onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initShareData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_sunlist, null);
        findViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent2 event) {
        // The spinner and the scroll to the top happen at once, and the refresh itself waits 1000
        // ms. If a request is still running then, refreshData drops the refresh.
        swipeRefresh.setRefreshing(true);
        listView.setSelection(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A refresh after returning from the background happens only when the fragment is visible
        // and the pause lasted over 600000 ms.
        if (isInBackground() && isVisible()) {
            //如果上一次进入后台的时间超过10分钟，重新加载
            if (getPausedDuration() > 10 * 60 * 1000) {
                refreshData();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void share(SunListModel sharelinkinfo) {
        // Overwrites the shared share fields, so later shares use this post's data until another
        // post is shared.
        this.shareLink = sharelinkinfo.getSharelink();
        shareImage = sharelinkinfo.getImg();
        shareTitle = sharelinkinfo.getSharetitle();
        shareContent = sharelinkinfo.getContent();
        showShareDialog();

    }

    @Override
    public void toDetail(String id) {
        SunListDetailActivity.start(getCustomActivity(), id, false);
    }

    @Override
    public void toDetailComment(String id) {
        SunListDetailActivity.start(getCustomActivity(), id, true);
    }

    @Override
    public void toUser(SunListModel sharelinkinfo) {
        BasePersonalSunListActivity.start(getCustomActivity(), sharelinkinfo.getUser());
    }
}
