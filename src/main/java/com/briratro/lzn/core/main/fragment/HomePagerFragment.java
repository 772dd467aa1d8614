/*
 * Shows one channel's feed in a RecyclerView wrapped by a load-more adapter, loading pages with
 * POST requests and remembering which items the user has opened. A refresh asks for page 0 going
 * "back", and load-more asks for the cursor from the last response going "forward". The shared
 * isLoading flag lets only one page request run at a time; it is cleared by the load listener or
 * by onLoadFailed. EventBus events drive the list from outside: a refresh event for this channel
 * reloads it. A refresh event for any other channel clears this list and disables load-more until
 * the next resume. The fragment also toggles per-item reminders, reports exposure and click stats,
 * shows the position of the last visible row, and ticks item countdowns once a second while
 * resumed.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.event.LoginStateEvent;
import com.briratro.lzn.event.ChannelListEvent;
import com.briratro.lzn.event.ReadStatusEvent;
import com.briratro.lzn.event.HomeReselectEvent;
import com.briratro.lzn.event.ChannelListUpdateEvent;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.request.ReadIdsProvider;
import com.briratro.lzn.core.main.request.HomeRequest;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.adapter.BaseRecyclerAdapter;
import com.briratro.lzn.core.main.adapter.HomeAdapter;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.db.HomeCache;
import com.briratro.lzn.support.statistics.StatItems;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;
import com.briratro.lzn.ui.loadmore.RecyclerViewUtils;
import com.briratro.lzn.ui.loadmore.LoadMoreCallback;
import com.briratro.lzn.ui.loadmore.ScrollIdleListener;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 首页-首页部分
 */
public class HomePagerFragment extends BaseShareFragment implements ReadIdsProvider, LoadMoreCallback {
    /**
     * True means the next response replaces the list, and false means it is appended. startRefresh
     * sets it to true and loadForward sets it to false; the listeners read it when a response
     * arrives.
     */
    protected boolean isRefresh = true;
    protected RecyclerView recyclerView;
    /**
     * 是否有数据
     */
    protected boolean hasData;
    /**
     * Read from the arguments; when true, onViewCreated skips the empty state so the first page
     * starts without it.
     */
    protected boolean isFirstPage;
    /**
     * The to-top layout shows the count while the list is moving, and the to-top image shows when
     * it is idle; scrollListener switches between them.
     */
    protected RelativeLayout totopLayout;
    protected TextView numText;
    protected TextView sumText;
    protected ImageView totopImage;
    /**
     * forwardPage holds the cursor from the latest response and is sent as the id by loadForward.
     */
    private int backPage = 0, forwardPage = 0;
    private HomeAdapter adapter;
    private LoadMoreWrapper loadMoreAdapter;
    private ImageLoader imageLoader;
    /**
     * The channel tag from the arguments. It is sent as "tags" and "label", and it is compared
     * with the channel id of refresh events.
     */
    private String type;
    /**
     * 是否已经从数据库中读取已读过的Home宝贝id
     */
    protected boolean hasReadFromDb = false;
    /***
     * 已经读过的商品id
     */
    protected Set<String> hasReadIds = null;

    /**
     * Runs delayed clicks, countdown ticks and the deferred failure pass on the thread that
     * created the fragment.
     */
    protected Handler handler = new Handler();
    private Timer timer;
    /**
     * Set by onScrolled once the last visible position passes 10; the scroll-state switch acts
     * only while it is set.
     */
    private boolean showToTop;

    /**
     * 关闭加载更多的开关，为true时canLoadMore返回false
     */
    private boolean loadMoreDisabled = false;

    /**
     * 通知相关请求请求flag
     */
    private boolean requesting = false;

    /**
     * Reports the rows on screen as an exposure each time scrolling comes to rest; it does nothing
     * when no position is visible.
     */
    private ScrollIdleListener exposureScrollListener = new ScrollIdleListener() {
        @Override
        protected void onIdle(RecyclerView recyclerView) {
            int[] poses = RecyclerViewUtils.getVisibleItemPositions(recyclerView, HomePagerFragment.this.adapter);
            if (poses == null || poses.length == 0) {
                return;
            }
            reportExposure(poses);
        }
    };

    /**
     * Runs the click 80 ms later, and drops it if the fragment was destroyed during that wait.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final View view, final int position) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    HomePagerFragment.this.onItemClick(view, position);
                }
            }, 80);
        }
    };

    /**
     * Chooses the action by the id of the clicked view. The cancel button withdraws a reminder and
     * the notify button sets one. Any other view opens the item's url, marks it read and reports a
     * click.
     */
    private void onItemClick(View view, int position) {
        final HomeModel.DataBean item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_btn_cancel_notify:
                toggleRemind(item, true, position);
                break;
            case R.id.tv_btn_notify:
                // 通知的情况下
                boolean isNotificationEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
                if (isNotificationEnable) {
                    toggleRemind(item, false, position);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showOpenNotificationDialog();
                    }
                }
                break;
            default:
                UrlRouter.openUrl(getActivity(), item.getUrl());
                // The item is marked read 200 ms later, then the list is redrawn and the id is
                // saved to the cache.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setHasRead(true);
                        loadMoreAdapter.notifyDataSetChanged();
                        addHasReadItem(item.getSid());
                    }
                }, 200);
                AnalyticsHelper.onEvent(getActivity(), "detail");
                reportClick(new int[]{position});
                break;
        }
    }

    /**
     * Sends one reminder change at a time, guarded by requesting, and updates the item before the
     * server answers. isRemind true means the item is reminding now, so it sends flag "0"; false
     * sends "1". requesting is cleared by the error listener, by handleResult, or right away when
     * the request cannot be sent.
     */
    private void toggleRemind(final HomeModel.DataBean item, final boolean isRemind, final int pos) {
        if (requesting) {
            ToastUtil.showUpdatingToast(getActivity(), "数据请求中，请稍后");
            return;
        }
        requesting = true;
        // The flag from before the change is kept so that the error listener can put it back.
        final String originFlag = item.getFlag();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HomePagerFragment.super.onErrorResponse(error);
                item.setFlag(originFlag);
                adapter.notifyDataSetChanged();
                requesting = false;
            }
        };
        GsonTypeRequest<BaseModel> mGson = new GsonTypeRequest<BaseModel>(
                Request.Method.POST, UrlConfig.POST_SET_USER_REMIND, new TypeToken<BaseModel>() {
        }.getType(), new RemindResponseListener(pos, isRemind, item), errorListener) {
            @Override
            protected Map<String, String> getParams() {
                String flag = isRemind ? "0" : "1";

                // The client id comes from the "userConfig" preferences, with an empty default
                // when it is missing.
                String clientId = PrefsHelper.getStringIn(getActivity(), "clientId",
                        "", "userConfig");
                return ApiParams.create("msid", item.getSid()).with("flag", flag).with("clientid", clientId);
            }
        };

        // The item flag and the toast change only when the request was handed off.
        boolean success = executeRequest(mGson, false);
        if (success) {
            String flag = isRemind ? "0" : "1";
            item.setFlag(flag);
            adapter.notifyDataSetChanged();
            // The first text confirms a cancelled reminder, and the second promises a reminder 5
            // minutes before the sale opens.
            String toast = isRemind ? "提醒已取消，您可能会抢不到哟~" : "将在开抢5分钟前提醒";
            ToastUtil.showToast(getActivity(), toast, Toast.LENGTH_SHORT);
        } else {
            requesting = false;
            ToastUtil.showUpdatingToast(getActivity(), "貌似网络异常，请稍后再试");
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int onState) {
            switch (onState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (showToTop) {
                        totopLayout.setVisibility(View.GONE);
                        totopImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (showToTop) {
                        totopLayout.setVisibility(View.VISIBLE);
                        totopImage.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The last visible position can fall on the load-more footer, past the items, so it is
            // clamped to the item count. With 30 items and the footer at 30, it stays at 30.
            int last = RecyclerViewUtils.findLastVisiblePosition(recyclerView);
            if (last >= adapter.size()) {
                last = adapter.size();
            }
            // The count appears only past the tenth row; for example, a last position of 11 shows
            // "11". At 10 or below, both to-top views are hidden.
            if (last > 10) {
                showToTop = true;
                numText.setText("" + last);
            } else {
                showToTop = false;
                totopLayout.setVisibility(View.GONE);
                totopImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Any exception from building or sending the stat is swallowed, so exposure reporting cannot
     * break scroll handling.
     */
    private void reportExposure(int[] poses) {
        try {
            reportStat(poses, "exposure");
        } catch (Exception ignored) {
        }
    }

    /**
     * Positions with no item, such as the footer, are skipped. Each kept position becomes an index
     * and item id pair, and the list is sent with the action, the fixed position "jingxuan" and
     * the channel label.
     */
    private void reportStat(final int[] positions, final String action) {
        final StatItems statItems = new StatItems();
        List<StatItems.Item> list = new ArrayList<>();
        for (int position : positions) {
            if (adapter.getItem(position) != null) {
                StatItems.Item details = new StatItems.Item();
                details.setIndex(String.valueOf(position));
                details.setItemid(adapter.getItem(position).getSid());
                list.add(details);
            }
        }
        statItems.setList(list);
        executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.DropUrls.STAT, BaseModel.class, DefaultListeners.getSuccessListener(),
                DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams apiParams = ApiParams.create("action", action);
                apiParams.with("position", "jingxuan");
                apiParams.with("label", type);
                apiParams.with("items", statItems.list2JsonString());
                return apiParams;
            }
        }, false);
    }

    /**
     * Click stats are reported like exposure, and errors are likewise ignored.
     */
    private void reportClick(int[] poses) {
        try {
            reportStat(poses, "click");
        } catch (Exception ignored) {
        }
    }

    /**
     * The to-top image posts a HomeReselectEvent instead of scrolling the list itself.
     */
    private View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            postHomeReselectEvent();
        }
    };

    /**
     * Cancels any earlier timer so that only one ticks. It fires at once and then every 1000 ms on
     * the Timer thread, and posts to the handler so that the countdown refresh runs on the
     * handler's thread.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(refreshRunnable);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * An empty hook that onFragmentResume calls just before startRefresh.
     */
    protected void onBeforeResumeRefresh() {
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.refreshCountdowns();
        }
    };

    /**
     * While a request is running, a new call is dropped; a refresh call still posts the read
     * status for the channel. The request is built with the page id, the direction and the channel
     * tag, and it receives this fragment as its ReadIdsProvider.
     */
    protected void loadPage(final int id, final String way, boolean showDialog) {
        if (this.isLoading) {
            // 上一次请求仍在进行中
            if (isRefresh) {
                postReadStatus();
            }
            return;
        }

        this.isLoading = true;
        GsonTypeRequest<HomeModel> request = new HomeRequest(Request.Method.POST,
                UrlConfig.POST_GETCONTENT, new TypeToken<HomeModel>() {
        }.getType(), createLoadListener(), errorMoreListener(), this) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("id", String.valueOf(id)).with("way", way).with("tags", type);
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }

        };

        if (isRefresh) {
            // On a refresh, the request is asked to delay its delivery through the handler: 1500
            // ms when a dialog is shown and 800 ms otherwise.
            request.setDelayDelivery(handler, (showDialog ? 1500 : 800));
        }
        boolean success = executeRequest(request, false);
        // If the request cannot be sent, the failure is handled on the delayed path, so isLoading
        // stays set for another 400 ms.
        if (!success) {
            onLoadFailed(isRefresh, false);
        }
    }

    protected void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_View);
        totopLayout = (RelativeLayout) rootView.findViewById(R.id.totop_layout);
        numText = (TextView) rootView.findViewById(R.id.num_tv);
        sumText = (TextView) rootView.findViewById(R.id.sum_tv);
        totopImage = (ImageView) rootView.findViewById(R.id.totop_iv);
    }

    /**
     * With immediate false, the failure is handled 400 ms later by calling back with immediate
     * true. isLoading is cleared only on that second pass, so loadPage stays blocked until then.
     */
    protected void onLoadFailed(final boolean isRefresh, boolean immediate) {
        // Later passes end here once the fragment is destroyed.
        if (isDestroyed()) {
            return;
        }
        if (immediate) {
            // A failed refresh shows a toast and posts the unread status; a failed load-more shows
            // the error in the footer instead.
            if (isRefresh) {
                ToastUtil.showUpdatingToast(getCustomActivity(), getString(R.string.load_error));
                postUnreadStatus();
            } else {
                loadMoreAdapter.showLoadFailed(getString(R.string.load_error));
            }
            this.isLoading = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFailed(isRefresh, true);
                }
            }, 400);
        }
    }

    /**
     * 添加一个已读的商品id
     */
    public void addHasReadItem(String id) {
        // The set is created on first use as a LinkedHashSet, which keeps the ids in insertion
        // order. Each id is also stored in HomeCache asynchronously.
        if (this.hasReadIds == null) {
            this.hasReadIds = new LinkedHashSet<>();
        }
        this.hasReadIds.add(id);
        HomeCache.addProductIdAsync(id);
    }

    protected void postHomeReselectEvent() {
        EventBus.getDefault().post(new HomeReselectEvent());
    }

    /**
     * A null response fails at once through onLoadFailed. Otherwise it stores both cursors and, on
     * a refresh, updates the total and scrolls to the top. It then hands the data to the adapter,
     * which replaces or appends according to isRefresh.
     */
    protected Response.Listener<HomeModel> createLoadListener() {
        return new Response.Listener<HomeModel>() {
            @Override
            public void onResponse(HomeModel response) {
                if (isDestroyed()) {
                    return;
                }
                if (response == null) {
                    dismissDialog();
                    onLoadFailed(isRefresh, true);
                    return;
                }
                // isLoading is cleared here, or by onLoadFailed in the null-response branch above.
                isLoading = false;
                forwardPage = response.getForward();
                backPage = response.getBack();
                if (isRefresh) {
                    dismissDialog();
                    // hasData reflects the adapter before the new data is applied.
                    if (adapter.size() > 0) {
                        hasData = true;
                    }
                    if (response.getRet() == 0) {
                        // A total of 0 falls back to the current item count; with a total of 0 and
                        // 20 items shown, the text is "20".
                        sumText.setText("" + (response.getTotal() == 0 ? adapter.size() : response.getTotal()));
                        recyclerView.scrollToPosition(0);
                    }
                }
                adapter.refresh(isRefresh, response.getData(), loadMoreAdapter);
                loadMoreAdapter.setEmptyEnabled(true);
                postReadStatus();
            }
        };
    }

    /**
     * onCreate reads both arguments, so instances must be made here for those reads to find
     * values.
     */
    public static HomePagerFragment newInstance(String type, boolean isFirstPage) {
        HomePagerFragment fragment = new HomePagerFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("isFirstPage", isFirstPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With items present, it asks for the stored forward cursor. With an empty list it asks for
     * page 0 going "back" but stays in append mode.
     */
    private void loadForward() {
        isRefresh = false;
        if (adapter.size() >= 1) {
            loadPage(forwardPage, "forward", false);
        } else {
            loadPage(0, "back", false);
        }
    }

    @Override
    public boolean canLoadMore() {
        // This is false only while another channel's refresh has cleared this list.
        return !loadMoreDisabled;
    }

    /**
     * The failure is handled at once, with no 400 ms wait. A 401 status then also logs the user
     * out: it clears "is_login" and the "userInfo" preferences, opens LoginActivity and finishes
     * the host activity. Errors without a network response skip the status check.
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                onLoadFailed(isRefresh, true);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();
                }
            }
        };
    }

    @Override
    public Set<String> getHasReadIds() {
        // The ids are read from HomeCache only once; after setHasReadIds runs, the in-memory set
        // is returned.
        if (!hasReadFromDatabase()) {
            setHasReadIds(HomeCache.getProductIds());
        }
        return hasReadIds;
    }

    @Override
    public boolean hasReadFromDatabase() {
        return hasReadFromDb;
    }

    @Override
    public void loadMore() {
        loadForward();
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // The countdown timer stops while the fragment is paused and starts again in
        // onFragmentResume.
        stopTimer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by the unregister call in onDestroy, so events reach the
        // fragment for its whole lifetime.
        EventBus.getDefault().register(this);
        imageLoader = VolleyManager.getImageLoader();
        // getArguments() is null unless arguments were set, so a fragment built without
        // newInstance fails here.
        type = getArguments().getString("type");
        isFirstPage = getArguments().getBoolean("isFirstPage");
        loadMoreDisabled = false;
        requesting = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_pager, null, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);
        // A new timer starts on every resume, matching the stop in onFragmentPause.
        startTimer();
        // A channel whose load-more was disabled by another channel's refresh is reloaded on
        // any resume, not only the first. It shows the empty state first, except on the first
        // page when it was not disabled, and load-more is switched back on.
        if (firstResume || loadMoreDisabled) {
            if (!isFirstPage || loadMoreDisabled) {
                loadMoreAdapter.showEmpty();
            }
            onBeforeResumeRefresh();
            startRefresh(true, false);
            loadMoreDisabled = false;
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(LoginStateEvent event) {
        // On each LoginStateEvent, the current network state from NetworkUtils is passed to the
        // adapter's setChannelId.
        adapter.setChannelId(NetworkUtils.getNetworkState(getActivity()));
    }

    @Subscribe
    public void onRefreshEvent(ChannelListEvent event) {
        String id = event.getChannelId();
        // The event's channel id must not be null. Only the matching channel reloads; every other
        // channel empties its list and turns load-more off until its next resume.
        if (id.equals(type)) {
            startRefresh(false, event.shouldRefresh());
        } else {
            // 关闭加载更多
            loadMoreDisabled = true;
            adapter.setItems(null, loadMoreAdapter);
            loadMoreAdapter.showEmpty();
        }
    }

    @Subscribe
    public void onScrollToTopEvent(ChannelListUpdateEvent event) {
        // The list scrolls only when it has child views attached.
        if (recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapters are made here, after onCreateView has bound the views. The scroll and click
        // listeners added below read adapter, so they must come after it.
        adapter = new HomeAdapter(getActivity(), null, imageLoader);
        loadMoreAdapter = new LoadMoreWrapper(this, adapter);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListener(itemClickListener);

        totopImage.setOnClickListener(toTopClickListener);

        // Pages other than the first start in the empty state.
        if (!isFirstPage) {
            loadMoreAdapter.showEmpty();
        }
        recyclerView.addOnScrollListener(exposureScrollListener);
    }

    /***
     * 设置已经读过的商品id
     */
    @Override
    public void setHasReadIds(Set<String> ids) {
        // The database is marked as read even when ids is null; in that case addHasReadItem later
        // creates a fresh set.
        this.hasReadIds = ids;
        this.hasReadFromDb = true;
    }

    public void startRefresh(boolean isLazy, boolean shouldScrollTop) {
        // It always reloads from page 0 in the "back" direction.
        isRefresh = true;
        loadPage(0, "back", false);
    }

    private void postReadStatus() {
        // Tells listeners that this channel's load completed, marked by true.
        EventBus.getDefault().post(new ReadStatusEvent(type, true, ""));
    }

    private void postUnreadStatus() {
        // Posted after a failed refresh, marked by false.
        EventBus.getDefault().post(new ReadStatusEvent(type, false, ""));
    }

    /**
     * It is registered as a raw Listener, and each response is cast to BaseModel.
     */
    class RemindResponseListener implements Response.Listener {
        private int position;
        private boolean isRemind;
        private HomeModel.DataBean dataBean;

        private RemindResponseListener(int position, boolean isRemind, HomeModel.DataBean data) {
            this.position = position;
            this.isRemind = isRemind;
            this.dataBean = data;
        }

        public void handleResult(BaseModel baseModel) {
            // Any reply clears the guard, so the next reminder change can be sent.
            requesting = false;
            int ret = baseModel.getRet();
            // A non-zero ret with a message reverts the optimistic flag: "1" when the item was
            // reminding, "0" otherwise. It then shows the server's message. A non-zero ret with an
            // empty message keeps the new flag.
            if (ret != 0) {
                String msg = baseModel.getMes();
                if (!TextUtils.isEmpty(msg)) {
                    dataBean.setFlag(isRemind ? "1" : "0");
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onResponse(Object response) {
            handleResult((BaseModel) response);
        }
    }

}
