/*
 * Shows a pageable coupon list under a header with the user's points, loading each page from the
 * coupon-list endpoint by POST. onCreate runs initView, initData, initListener and initState in
 * that order, and the injection in initData has to come before initListener, which uses the
 * injected title and list views. Every load goes through loadPage, and the shared refreshing flag
 * picks what the success listener does with the reply: reloadFirstPage sets it and resets page to
 * 0, while onLoadMore clears it. The error listener resets the same spinners and, on HTTP 401,
 * logs the user out and opens the login screen.
 */
package com.briratro.lzn.core.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.coupon.adapter.CouponAdapter;
import com.briratro.lzn.core.coupon.model.CouponSimpleModel;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.personInfo.activity.MyCouponActivity;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.Map;

/**
 * 优惠券列表Activity
 */
public class CouponGetActivity extends BaseFragActivity implements XListViewNew.XListViewListener {

    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;

    @ViewInject(R.id.title_right)
    private TextView titleRight;

    @ViewInject(R.id.title_left)
    private TextView titleLeft;

    @ViewInject(R.id.coupon_list)
    private XListViewNew couponList;

    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefresh;

    private ImageLoader imageLoader;

    /**
     * Created with no items in initView and handed to the list in initListener; every reply is
     * bound through it.
     */
    private CouponAdapter adapter;

    /**
     * Number of the last page bound; it only moves forward in the append branch of the success
     * listener, so a failed load-more leaves it unchanged and the next try asks for the same page.
     * Example: with page 0 shown, onLoadMore asks for 1 and a successful reply sets page to 1.
     */
    private int page = 0;

    public Handler handler = new Handler();

    /**
     * Starts true so the first load from initListener takes the first-page branch of the success
     * listener.
     */
    private boolean refreshing = true;


    /**
     * Pulling for more is switched off and page reset to 0 before the request, so a reload starts
     * from the first page whatever was appended before.
     */
    private void reloadFirstPage() {
        refreshing = true;
        couponList.setPullLoadEnable(false);
        couponList.setHasMoreData(false);
        page = 0;
        loadPage(page);
    }

    private Response.Listener<BaseListModel<CouponSimpleModel>> createSuccessListener() {
        return new Response.Listener<BaseListModel<CouponSimpleModel>>() {
            @Override
            public void onResponse(BaseListModel<CouponSimpleModel> response) {
                // canTouch is set back to true on both branches, as in the error listener, so
                // every finished request restores it.
                canTouch = true;
                if (refreshing) {
                    dismissLoading();
                    swipeRefresh.setRefreshing(false);
                    ListUtils.bindList(couponList, response.getData(), adapter);
                } else {
                    // The append branch also passes the activity, and only here is page advanced,
                    // after the new data is bound.
                    ListUtils.bindList(couponList, response.getData(), CouponGetActivity.this, adapter);
                    page++;
                }
            }
        };
    }

    /**
     * pageNumber is final so the anonymous request can read it when Volley asks for the POST
     * parameters; it is sent as a decimal string, e.g. 2 becomes "2".
     */
    protected void loadPage(final int pageNumber) {
        executeRequest(new GsonTypeRequest<BaseListModel<CouponSimpleModel>>(Request.Method.POST,
                UrlConfig.GET_COUPON_LIST, new TypeToken<BaseListModel<CouponSimpleModel>>() {
        }.getType(), createSuccessListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("page", pageNumber + "");
            }
        }, true);
    }

    @OnClick(R.id.title_left)
    public void back(View v) {
        this.finish();
    }


    @Override
    public Response.ErrorListener createDefaultErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, with or without a server reply, stops both spinners, closes the
                // dialog and sets canTouch back, so a timeout does not leave the screen waiting.
                swipeRefresh.setRefreshing(false);
                couponList.stopLoadMore();
                loadingDialog.dismiss();
                canTouch = true;
                // networkResponse is null when no HTTP reply arrived, so only a real 401 from the
                // server logs the user out.
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401) {
                        // The stored login flag and the userInfo prefs are cleared before
                        // LoginActivity opens.
                        PrefsHelper.putBoolean(CouponGetActivity.this, "is_login", false);
                        PrefsHelper.clearPrefs(CouponGetActivity.this, "userInfo");
                        Intent intent = new Intent(CouponGetActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
    }


    @Override
    protected void initView() {
        imageLoader = VolleyManager.getImageLoader();
        adapter = new CouponAdapter(this, null, imageLoader);
    }

    @Override
    protected void initData() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        View v = LayoutInflater.from(this).inflate(R.layout.coupon_get_header, null);
        TextView tip = (TextView) v.findViewById(R.id.coupon_tip);
        titleMiddle.setText(getText(R.string.coupon_detail_m));
        titleRight.setText(getText(R.string.coupon_of_my));
        titleLeft.setText(getText(R.string.back));
        // The points text comes from the userInfo prefs, falling back to a zero-points string, and
        // is trimmed before the whole string is colored red (ARGB 255, 245, 78, 84).
        String pointNum = PrefsHelper.getStringIn(this, "points", "积分0 / 金币0", "userInfo").trim();
        SpannableString span = new SpannableString(pointNum);
        span.setSpan(new ForegroundColorSpan(Color.argb(255, 245, 78, 84)), 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tip.setText(getText(R.string.my_assets));
        tip.append("  ");
        tip.append(span);
        swipeRefresh.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
        couponList.addHeaderView(v);
        // Both built-in pull gestures of the list are turned off; refresh comes from the
        // SwipeRefreshLayout set up in initState.
        couponList.setPullLoadEnable(false);
        couponList.setPullRefreshEnable(false);
        couponList.setXListViewListener(this);
        couponList.setAdapter(adapter);
        // The points line is shown only to a logged-in user.
        if (LoginState.isLoggedIn(this)) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }

        // The task reloads page 0 through reloadFirstPage; the direct loadPage call below also
        // fetches page 0, with the loading dialog shown.
        runAfterLogin(new BaseTask() {

            @Override
            public void doWork() {
                reloadFirstPage(); // 登陆之后再初始化界面
            }
        });

        loadingDialog.show();
        loadPage(page);
    }

    @Override
    protected void initState() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
    }


    @OnClick(R.id.title_right)
    public void myCoupon(View v) {
        // MyCouponActivity opens only from the onLoggedIn callback, once LoginChecker reports a
        // logged-in user.
        new LoginChecker(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent();
                intent.setClass(CouponGetActivity.this, MyCouponActivity.class);
                startActivity(intent);
            }
        }).requireLogin();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_get);
        initView();
        initData();
        initListener();
        initState();
    }

    /**
     * Marks the next result as an append. Only reloadFirstPage sets the flag back to true.
     */
    @Override
    public void onLoadMore() {
        refreshing = false;
        loadPage(page + 1);
    }


    /**
     * Same path as the swipe gesture: both reload from page 0.
     */
    @Override
    public void onRefresh() {
        reloadFirstPage();
    }
}
