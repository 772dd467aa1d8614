/*
 * Shows a paged list of coupons loaded by POST requests and lets the user open an item or turn its
 * reminder on or off. onCreate registers with EventBus and reads the arguments. onViewCreated
 * wraps HomeCouponAdapter in a LoadMoreWrapper. Each resume starts a one-second countdown tick,
 * and the first resume loads the first page through startRefresh. The success listener stores the
 * forward cursor that loadMore sends next. The isRefresh flag is shared by requests and listeners:
 * it decides whether a response replaces the list and whether an error shows as a toast or in the
 * footer.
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
import com.briratro.lzn.event.ChannelListUpdateEvent;
import com.briratro.lzn.event.LoginStateEvent;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.request.HomeRequest;
import com.briratro.lzn.core.main.request.ReadIdsProvider;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.adapter.BaseRecyclerAdapter;
import com.briratro.lzn.core.main.adapter.HomeCouponAdapter;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.db.MiaoquanCache;
import com.briratro.lzn.ui.loadmore.LoadMoreCallback;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;
import com.briratro.lzn.ui.loadmore.RecyclerViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PopularCouponFragmentNew extends BaseShareFragment implements ReadIdsProvider, LoadMoreCallback {

    /**
     * 首次加载
     */
    protected boolean isFirstPage;
    /**
     * Set true by startRefresh and false by requestNextPage. The listeners read it when the
     * response arrives, not when the request was sent.
     */
    protected boolean isRefresh = true;

    /**
     * Holds the back value reported by the most recent successful response.
     */
    private int backCount = 0;


    /**
     * Cursor taken from the last successful response. requestNextPage sends it as "id" with way
     * "forward" once the list holds at least one item.
     */
    private int forwardCount = 0;

    /**
     * 控件
     */

    protected RecyclerView recyclerView;
    private HomeCouponAdapter adapter;
    private LoadMoreWrapper wrapperAdapter;
    private ImageLoader imageLoader;
    private String pageType;
    /**
     * Stays false until a response leaves the adapter non-empty. After that, loadPopularCoupons
     * reports a failed enqueue itself.
     */
    protected boolean hasData;
    /**
     * Set only by setHasReadIds, so getHasReadIds reads MiaoquanCache at most once per instance
     * unless something resets it.
     */
    protected boolean databaseLoaded = false;
    /**
     * Created lazily by addHasReadItem, or replaced wholesale by setHasReadIds.
     */
    protected Set<String> hasReadIds = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. Timer ticks and delayed
     * clicks are posted through it so they touch views on that thread instead of the Timer thread.
     */
    protected Handler handler = new Handler();
    /**
     * canLoadMore returns the negation of this flag, and a resume with it set forces a full
     * refresh.
     */
    private boolean loadingMore = false;
    /**
     * Guards reminder requests so only one is in flight. It is cleared by the response listener,
     * the error listener, or a failed enqueue.
     */
    private boolean requesting = false;
    private boolean showHeaderDivider = false;

    protected RelativeLayout toTopLayout;
    private Timer timer;
    /**
     * True while the last visible position is above 10. The scroll-state callback only swaps the
     * counter and arrow when this is set.
     */
    private boolean toTopVisible;
    protected TextView numText;
    protected TextView sumText;
    protected ImageView toTopImage;

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener =
            new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int position) {
                    // The action runs 80 ms after the click, and the destroyed check skips it if
                    // the fragment has gone in the meantime.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            handleItemAction(view, position);
                        }
                    }, 80);
                }
            };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // While the list moves, the position counter layout replaces the arrow. When
                    // it stops, the arrow comes back. Both changes happen only past the 10-item
                    // threshold.
                    if (toTopVisible) {
                        toTopLayout.setVisibility(View.VISIBLE);
                        toTopImage.setVisibility(View.GONE);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (toTopVisible) {
                        toTopLayout.setVisibility(View.GONE);
                        toTopImage.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int num = RecyclerViewUtils.findLastVisiblePosition(recyclerView);
            // Clamped to the coupon count. For example, with 25 coupons and a last visible
            // position of 26, the counter shows 25.
            if (num >= adapter.size()) {
                num = adapter.size();
            }
            // At 10 or below, both the counter and the arrow are hidden. At 11, the counter text
            // becomes "11" and the visibility is left to the next scroll-state change.
            if (num > 10) {
                toTopVisible = true;
                numText.setText("" + num);
            } else {
                toTopVisible = false;
                toTopLayout.setVisibility(View.GONE);
                toTopImage.setVisibility(View.GONE);
            }
        }
    };

    private void handleItemAction(View view, int position) {
        final HomeModel.DataBean item = adapter.getItem(position);
        // A null item means the position has no coupon, so the click is ignored.
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_btn_notify:// 开启提醒
                // A reminder is only set when the system allows notifications. Otherwise a
                // MainActivity host asks the user to enable them, and no request is sent.
                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                    setRemind(item, false, position);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showOpenNotificationDialog();
                    }
                }
                break;
            case R.id.tv_btn_cancel_notify://取消提醒
                setRemind(item, true, position);
                break;
            default://跳转详情
                UrlRouter.open(getActivity(), item.getUrl());

                // The item is marked read 200 ms after the detail page opens. The whole wrapper is
                // redrawn, and the id goes to memory and the cache.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setHasRead(true);
                        wrapperAdapter.notifyDataSetChanged();
                        addHasReadItem(item.getSid());
                    }
                }, 200);
                break;
        }
    }

    /**
     * The remind argument is true when cancelling. The flag is updated optimistically: "0" after
     * cancelling and "1" after setting. It is rolled back on error, or on a server failure that
     * carries a message.
     */
    private void setRemind(final HomeModel.DataBean item, final boolean remind, final int position) {
        if (requesting) {
            ToastUtil.showUpdatingToast(getActivity(), "数据请求中，请稍后");
            return;
        }
        requesting = true;
        // Captured before the optimistic change, so the error listener can restore the exact
        // previous flag.
        final String flag = item.getFlag();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopularCouponFragmentNew.super.onErrorResponse(error);
                item.setFlag(flag);
                adapter.notifyDataSetChanged();
                requesting = false;
            }
        };
        Response.Listener<BaseModel> listener = new RemindResponseListener(position, remind, item);
        boolean result = executeRequest(new GsonTypeRequest<BaseModel>(
                Request.Method.POST, UrlConfig.POST_SET_USER_REMIND,
                new TypeToken<BaseModel>() {}.getType(),
                listener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                // The flag parameter mirrors the optimistic flag. The client id comes from the
                // "userConfig" prefs and defaults to an empty string.
                String pf = remind ? "0" : "1";
                String cid = PrefsHelper
                        .getStringIn(getActivity(), "clientId", "", "userConfig");
                return ApiParams.create("msid", item.getSid())
                        .with("flag", pf).with("clientid", cid);
            }
        }, false);
        // The list and toast change only after the request is enqueued. A false result releases
        // the guard and reports a network problem instead.
        if (result) {
            item.setFlag(remind ? "0" : "1");
            adapter.notifyDataSetChanged();
            String tip = remind ? "提醒已取消，您可能会抢不到哟~" : "将在开抢5分钟前提醒";
            ToastUtil.showToast(getActivity(), tip, Toast.LENGTH_SHORT);
        } else {
            requesting = false;
            ToastUtil.showUpdatingToast(getActivity(), "貌似网络异常，请稍后再试");
        }
    }

    /**
     * Stores only showHeaderDivider. onCreate also reads "type" and "isFirstPage", which this
     * bundle leaves absent, so they default to null and false.
     */
    public static Bundle createBundle(boolean showHeaderDivider) {
        Bundle b = new Bundle();
        b.putBoolean("showHeaderDivider", showHeaderDivider);
        return b;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.refreshCountdowns();
        }
    };

    /**
     * Any previous timer is cancelled first so repeated resumes do not stack ticks. The task fires
     * immediately and then every 1000 ms, and each tick only posts refreshRunnable to the handler.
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

    /**
     * Cancels the ticks but keeps the reference. startTimer replaces it with a new Timer on the
     * next resume.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void requestNextPage() {
        isRefresh = false;
        // With an empty list, this sends the same request as a refresh (id 0, way "back"), but
        // with isRefresh false.
        if (adapter.size() >= 1) {

            loadPopularCoupons(forwardCount, "forward", false);

        }else {
            loadPopularCoupons(0, "back", false);
        }

    }

    public static PopularCouponFragmentNew newInstance(boolean showHeaderDivider) {
        PopularCouponFragmentNew fragment = new PopularCouponFragmentNew();
        fragment.setArguments(createBundle(showHeaderDivider));
        return fragment;
    }


    protected void onBeforeResumeRefresh(){
        showLoadingDialog();
    }

    /**
     * 加载数据
     */
    protected void loadPopularCoupons(final int index, final String way, boolean showLoading) {
        // Each call creates fresh success and error listeners. They read isRefresh when the
        // response arrives.
        HomeRequest request = new HomeRequest(Request.Method.POST,
                UrlConfig.GET_POPULAR_MIAOQUAN_NEW,
                new TypeToken<HomeModel>() {
                }.getType(), createSuccessListener(),
                errorMoreListener(), this) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("id", "" + index).with("way", way);
            }
        };
        if (isRefresh) {
            // Only refresh responses are delivered late, with a 500 ms delay through the
            // fragment's handler.
            request.setDelayDelivery(handler, 500);
        }
        // While no data has been marked present, a request without network shows the no-network
        // layout instead. In that case a failed enqueue is not reported here either.
        boolean needShowDialog = !hasData;
        boolean result = executeRequest(request, needShowDialog);
        if (needShowDialog || result) {
            return;
        }
        // Data is already shown but the request was not enqueued. The error goes through the
        // delayed path and appears about 400 ms later.
        handleLoadError(isRefresh, false);
    }

    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_View);
        toTopLayout = (RelativeLayout) view.findViewById(R.id.totop_layout);
        numText = (TextView) view.findViewById(R.id.num_tv);
        sumText = (TextView) view.findViewById(R.id.sum_tv);
        toTopImage = (ImageView) view.findViewById(R.id.totop_iv);
    }


    /**
     * Works in two phases. With showErrorPage false, it waits 400 ms and calls itself with true.
     * With true, a refresh shows a toast and a load-more shows the failure text in the wrapper
     * footer, and both clear the inherited isLoading.
     */
    protected void handleLoadError(final boolean isRefresh, boolean showErrorPage) {
        if (isDestroyed()) {
            return;
        }
        if (showErrorPage) {
            if (isRefresh) {
                ToastUtil.showUpdatingToast(getCustomActivity(),
                        getString(R.string.load_error));
            } else {
                wrapperAdapter.showLoadFailed(getString(R.string.load_error));
            }
            isLoading = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLoadError(isRefresh, true);
                }
            }, 400);
        }
    }

    public void addHasReadItem(String sid) {
        // Null or empty ids are dropped. The LinkedHashSet ignores duplicates and keeps insertion
        // order, and each accepted id is also written to MiaoquanCache asynchronously.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (hasReadIds == null) {
            hasReadIds = new LinkedHashSet<String>();
        }
        hasReadIds.add(sid);
        MiaoquanCache.addProductIdAsync(sid);
    }

    @Override
    public Set<String> getHasReadIds() {
        // The first call loads the cached ids through setHasReadIds, which sets databaseLoaded.
        // Any set built earlier by addHasReadItem is replaced by the loaded one.
        if (!hasReadFromDatabase()) {
            setHasReadIds(MiaoquanCache.getProductIds());
        }
        return hasReadIds;
    }

    @Override
    public boolean hasReadFromDatabase() {
        return databaseLoaded;
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Pausing stops the countdown ticks, and the next resume restarts them.
        stopTimer();
    }

    /**
     * Each resume restarts the countdown ticks. The first resume, or a pending load-more,
     * triggers a refresh from the top.
     */
    @Override
    protected void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);
        startTimer();
        if (firstResume || loadingMore) {
            if (isFirstPage || loadingMore) {
            }
            onBeforeResumeRefresh();
            startRefresh(true, false);
            // Cleared after the refresh starts, so later resumes only restart the timer.
            loadingMore = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reload callback repeats the first-page request and shares again with the same
        // "mqphb" key used below.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                startRefresh(true, false);
                shareToPlatform("mqphb");
            }
        });
        shareToPlatform("mqphb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscribers below receive events for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
        imageLoader = VolleyManager.getImageLoader();
        pageType = getArguments().getString("type");
        isFirstPage = getArguments().getBoolean("isFirstPage");
        loadingMore = false;
        requesting = false;
        if (getArguments() != null) {
            showHeaderDivider = getArguments().getBoolean("showHeaderDivider");
        }
        isFirstPage = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_copuon, null, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onNetworkChangeEvent(LoginStateEvent event){
        // Passes the current network state to the adapter whenever a LoginStateEvent is posted.
        adapter.setNetworkType(NetworkUtils.getNetworkState(getActivity()));
    }
    @Subscribe
    public void onScrollToTopEvent(ChannelListUpdateEvent event){
        // Scrolls only when the list has child views, so an empty list is left alone.
        if (recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no data. The LoadMoreWrapper is what the RecyclerView sees, so
        // whole-list redraws elsewhere go through wrapperAdapter.
        adapter = new HomeCouponAdapter(getActivity(), null, imageLoader);
        wrapperAdapter = new LoadMoreWrapper(this, adapter);
        wrapperAdapter.setNoMoreText(getString(R.string.reach_end_popular_mcoupon));
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListener(itemClickListener);
        toTopImage.setOnClickListener(toTopClickListener);
        if (showHeaderDivider) {
            // Adds a 10 dp top gap. Clipping is turned off so items still draw into that padding
            // while scrolling.
            recyclerView.setPadding(0, DensityUtils.dip2px(getActivity(), 10.0F), 0, 0);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);
        }
    }

    @Override
    public void setHasReadIds(Set<String> hasReadIds) {
        this.hasReadIds = hasReadIds;
        databaseLoaded = true;
    }


    @Override
    public void loadMore() {
        // Load-more requests always come through requestNextPage, which sets isRefresh false
        // before sending.
        requestNextPage();

    }

    @Override
    public boolean canLoadMore() {
        return !loadingMore;
    }


    private View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    };

    /**
     * Both parameters are ignored. Every call sets isRefresh, requests id 0 with way "back", and
     * shows no loading dialog.
     */
    public void startRefresh(boolean isShowProgress, boolean isAutoRefresh) {
        isRefresh = true;
        loadPopularCoupons(0, "back", false);
    }

    protected void scrollToTop() {
        RecyclerViewUtils.scrollToTop(recyclerView);
    }

    /**
     * Receives the result of one reminder request and keeps the position, direction and item it
     * was sent for.
     */
    class RemindResponseListener implements Response.Listener<BaseModel> {
        private int position;
        private boolean remind;
        private HomeModel.DataBean item;

        private RemindResponseListener(int position, boolean remind, HomeModel.DataBean item) {
            this.position = position;
            this.remind = remind;
            this.item = item;
        }

        @Override
        public void onResponse(BaseModel response) {
            requesting = false;
            // Rolls back only when ret is non-zero and a message is present, setting the flag
            // opposite to the optimistic value. A non-zero ret with an empty message keeps the
            // optimistic flag.
            if (response.getRet() != 0 && !TextUtils.isEmpty(response.getMes())) {
                item.setFlag(remind ? "1" : "0");
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(getActivity(), response.getMes(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Ignores responses after destruction. It stores both cursors, and on a refresh dismisses the
     * dialog and jumps to the top when ret is 0. It then hands the data to the adapter along with
     * the refresh flag. When total is 0, the sum text falls back to the item count: for example,
     * 15 loaded items show "15".
     */
    protected Response.Listener<HomeModel> createSuccessListener() {
        return new Response.Listener<HomeModel>() {
            @Override
            public void onResponse(HomeModel response) {
                if (isDestroyed()) {
                    return;
                }
                isLoading = false;
                forwardCount = response.getForward();
                backCount = response.getBack();
                if (isRefresh) {
                    dismissDialog();
                    if (response.getRet() == 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }

                adapter.refresh(isRefresh, response.getData(),wrapperAdapter);
                // Checked after this response is applied, so a first page marks the list as
                // holding data, and a load-more without network then fails in the footer instead
                // of covering the list with the no-network layout.
                if (adapter.size() > 0) {
                    hasData = true;
                }
                if (response.getTotal() == 0) {
                    sumText.setText("" + adapter.size());
                } else {
                    sumText.setText("" + response.getTotal());
                }
                //设置为有下一页
                wrapperAdapter.setLoadMoreEnabled(true);

            }
        };
    }


    /**
     * Failures show immediately through handleLoadError with showErrorPage true. A 401 status also
     * clears the login flag and the "userInfo" prefs, opens LoginActivity and finishes the host
     * activity.
     */
    public Response.ErrorListener errorMoreListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                handleLoadError(isRefresh, true);
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(getCustomActivity(), "is_login", false);
                    PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
                    Intent intent = new Intent(getCustomActivity(), LoginActivity.class);
                    startActivity(intent);
                    getCustomActivity().finish();

                }
            }
        };
    }


}
