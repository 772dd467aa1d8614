/*
 * Shows one coupon's details and lets the user claim it. On creation the intent extras supply the
 * coupon id, the views are injected, and a POST fetches the detail. The detail listener fills in
 * the image, the title, two HTML descriptions and the claim button, and it stores the claim link
 * and the mall link. A tap on the claim button first passes a login check, then either opens the
 * stored link or posts a claim request whose result picks one of several dialogs. These callbacks
 * share the canGet and canClick flags, which gate the claim tap, and a timer sets canClick again
 * 1.5 seconds after a tap.
 */
package com.briratro.lzn.core.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.coupon.dialog.CouponDialog;
import com.briratro.lzn.core.coupon.model.CouponDetailModel;
import com.briratro.lzn.core.coupon.model.CouponDialogModel;
import com.briratro.lzn.core.goods.SimpleWebViewActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.utils.ClickSpanHolder;
import com.briratro.lzn.core.main.utils.SpanLinkMovementMethod;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.activity.BindTelActivity;
import com.briratro.lzn.core.personInfo.activity.MyCouponActivity;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CouponDetailActivity extends BaseFragActivity {

    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;

    @ViewInject(R.id.title_right)
    private TextView titleRight;

    @ViewInject(R.id.title_left)
    private TextView titleLeft;

    @ViewInject(R.id.coupon_item_nv)
    private NetworkImageView couponImage;

    @ViewInject(R.id.coupon_item_title)
    private TextView couponTitle;

    @ViewInject(R.id.get_coupon_now)
    private TextView getCouponButton;

    @ViewInject(R.id.coupon_content)
    private TextView couponContent;

    @ViewInject(R.id.coupon_content_two)
    private TextView couponContentTwo;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private String couponId;

    private ImageLoader imageLoader;

    private String couponUrl;

    /**
     * Claiming proceeds only while this is false; the detail listener clears it when the coupon's
     * state is 0 and the coupon is not yet received.
     */
    private boolean canGet = true;

    /**
     * Blocks repeated claim taps; a tap clears it, and the timer or a response that asks for login
     * sets it again.
     */
    private boolean canClick = true;

    /**
     * One timer thread for the tap cooldown; onDestroy cancels it, which drops any pending reset.
     */
    private Timer timer = new Timer();

    /**
     * Starts empty, so toMall does nothing until the detail response supplies a link.
     */
    private String mallUrl = "";

    /**
     * Created while the activity is built on the main thread; both response listeners post their
     * view updates through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1011: a link span in the coupon description was clicked
            if (msg.what == 1011) {
                // Every URLSpan in the holder's data is opened in turn through UrlRouter, and
                // other span types are skipped.
                ClickSpanHolder spanHolder = (ClickSpanHolder) msg.obj;
                for (Object span : (Object[]) spanHolder.getData()) {
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan) span).getURL();
                        UrlRouter.open(CouponDetailActivity.this, url);
                    }
                }
            }
        }
    };

    private CouponDialog couponDialog = null;


    private Response.Listener<BaseModel<CouponDialogModel>> getCouponDialogListener() {
        return new Response.Listener<BaseModel<CouponDialogModel>>() {
            @Override
            public void onResponse(final BaseModel<CouponDialogModel> response) {
                // The view work is posted to the handler so that it runs on the thread that owns
                // the views.
                final CouponDialogModel result = response.getData();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // State 0 shows the code and password and links to the mall, 1 sends the
                        // user to log in with no dialog, 2 asks the user to bind a phone, and any
                        // other value shows the server's message.
                        switch (result.getState()) {
                            case 0:
                                // Setting this true stops further claim taps, because getCoupon
                                // acts only while it is false.
                                canGet = true;
                                getCouponButton.setText("已领过");
                                getCouponButton.setBackgroundResource(R.drawable.btn_submit_bg_d);
                                getCouponButton.setTextColor(getResources().getColor(R.color.login_commit_textcolor_pre));

                                String codeString = "券号 : " + result.getCode() + "\n" + "密码 : " + result.getPwd();
                                couponDialog = new CouponDialog(CouponDetailActivity.this, "领取成功", codeString, "前往使用",
                                        false);
                                couponDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(CouponDetailActivity.this, SimpleWebViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", result.getMallUrl());
                                        bundle.putString("title", "");
                                        intent.putExtras(bundle);
                                        couponDialog.dismiss();
                                        startActivity(intent);
                                    }
                                });
                                break;

                            case 1:
                                // 需要登录
                                canClick = true;
                                // canClick was set again just above, so the button works after
                                // logging in; the return skips couponDialog.show because this case
                                // builds no dialog.
                                Intent intent = new Intent(CouponDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;

                            case 2:
                                couponDialog = new CouponDialog(CouponDetailActivity.this, "领取失败", "为了账户安全,领券需先绑定手机", "前往绑定", false);
                                couponDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The binding screen opens only if no phone is stored, and
                                        // accounts flagged is_third in userInfo also get the
                                        // isPassWd extra set to true.
                                        if (!LoginState.hasTel(CouponDetailActivity.this)) {
                                            Intent intent;
                                            if (!PrefsHelper.getBooleanFrom(CouponDetailActivity.this, "is_third", "userInfo")) {
                                                intent = new Intent(CouponDetailActivity.this, BindTelActivity.class);
                                            } else {
                                                intent = new Intent(CouponDetailActivity.this, BindTelActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("isPassWd", true);
                                                intent.putExtras(bundle);
                                            }
                                            startActivity(intent);
                                        }
                                        couponDialog.dismiss();
                                    }
                                });
                                break;

                            default:
                                couponDialog = new CouponDialog(CouponDetailActivity.this, "领取失败", result.getMsg(), "前往绑定", true);
                                break;
                        }

                        // Every case except 1 reaches this line, and each of them has assigned
                        // couponDialog.
                        couponDialog.show();
                    }
                });
            }
        };
    }

    private Response.Listener<BaseModel<CouponDetailModel>> getDetailListener() {
        return new Response.Listener<BaseModel<CouponDetailModel>>() {
            @Override
            public void onResponse(final BaseModel<CouponDetailModel> result) {
                dismissLoading();
                final CouponDetailModel data = result.getData();
                // Set on the callback thread; when it is not empty, getCoupon opens it instead of
                // posting a claim.
                couponUrl = data.getUrl();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        couponImage.setImageUrl(data.getMallImg(), imageLoader);
                        couponTitle.setText(data.getCouponName());
                        mallUrl = data.getMallUrl();
                        couponContent.setText(Html.fromHtml(data.getCouponDesc1()));

                        couponContentTwo.setText(Html.fromHtml(data.getCouponDesc2()));
                        // Only the second description gets this movement method; the handler
                        // passed in is the one whose 1011 branch opens URLSpan links.
                        couponContentTwo.setMovementMethod(SpanLinkMovementMethod.getInstance(handler, URLSpan.class));
                        // State 0 enables claiming, and any other state shows the get_coupon_out
                        // text with the disabled look.
                        if (data.getState() == 0) {
                            canGet = false;
                            getCouponButton.setText(getText(R.string.get_coupon_now));
                            getCouponButton.setBackgroundResource(R.drawable.btn_submit_bg_n);
                            getCouponButton.setTextColor(getResources().getColor(R.color.white_color));
                        } else {
                            canGet = true;
                            getCouponButton.setText(getText(R.string.get_coupon_out));
                            getCouponButton.setBackgroundResource(R.drawable.btn_submit_bg_d);
                            getCouponButton.setTextColor(getResources().getColor(R.color.login_commit_textcolor_pre));
                        }

                        // This check comes last, so a received coupon overrides the state: state 0
                        // with isReceive true ends with canGet true and the get_coupon_ed text.
                        if (data.isReceive()) {
                            canGet = true;
                            getCouponButton.setText(getText(R.string.get_coupon_ed));
                            getCouponButton.setBackgroundResource(R.drawable.btn_submit_bg_d);
                            getCouponButton.setTextColor(getResources().getColor(R.color.login_commit_textcolor_pre));
                        }

                        scrollView.smoothScrollTo(0, 0);
                    }
                });

            }
        };
    }

    /**
     * Synchronized on the activity; initListener calls it directly and also hands it to
     * runAfterLogin inside a task.
     */
    protected synchronized void loadDetail(final String id) {
        executeRequest(
                new GsonTypeRequest<BaseModel<CouponDetailModel>>(Request.Method.POST, UrlConfig.GET_COUPON_DETAIL,
                        new TypeToken<BaseModel<CouponDetailModel>>() {
                        }.getType(), getDetailListener(), createDefaultErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        // getParams runs when the request is built for sending and reads the id
                        // captured at call time.
                        return new ApiParams().with("id", id);
                    }
                }, true);
    }

    protected void requestCoupon(String couponId) {
        // Copied into a final local so that the anonymous request can capture it.
        final String tempCouponId = couponId;
        executeRequest(
                new GsonTypeRequest<BaseModel<CouponDialogModel>>(Request.Method.POST, UrlConfig.GET_COUPON_NOW,
                        new TypeToken<BaseModel<CouponDialogModel>>() {
                        }.getType(), getCouponDialogListener(), createDefaultErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        return new ApiParams().with("couponid", tempCouponId);
                    }
                }, false);
    }

    @OnClick(R.id.title_left)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.get_coupon_now)
    public void getCoupon(View view) {
        LoginChecker checker = new LoginChecker(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                // Acts only while canGet is false, and canClick then allows one tap per cooldown.
                if (!canGet) {
                    if (canClick) {
                        canClick = false;
                        if (!TextUtils.isEmpty(couponUrl)) {
                            UrlRouter.open(activity, couponUrl);
                        } else {
                            requestCoupon(couponId);
                        }
                    }
                    // Scheduled on every tap made while canGet is false, even one that canClick
                    // blocked, so each such tap queues another reset 1500 ms later.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, 1500);
                }
            }
        });
        checker.requireLogin();
    }

    @Override
    protected void initView() {
        Bundle bundle = this.getIntent().getExtras();
        // The launch must carry extras with an id; without extras getExtras returns null and this
        // line throws.
        couponId = bundle.getString("id");

        imageLoader = VolleyManager.getImageLoader();
    }

    @Override
    protected void initData() {
        // Injection runs here, before initListener touches titleMiddle and the other injected
        // fields; calling the steps in onCreate in another order would leave those fields null.
        ViewUtils.inject(this);

    }

    @Override
    protected void initListener() {
        titleMiddle.setText(getText(R.string.coupon_detail));
        titleRight.setVisibility(View.GONE);
        titleLeft.setText(getText(R.string.back));

        // The detail load is registered with runAfterLogin and is also started right away below.
        runAfterLogin(new BaseTask() {
            @Override
            public void doWork() {
                loadDetail(couponId);
            }
        });
        showLoading();
        loadDetail(couponId);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // setContentView must come before the init steps, so that ViewUtils.inject can find the
        // layout's views.
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the cooldown timer so that its thread stops along with the activity.
        timer.cancel();
    }

    @OnClick(R.id.my_coupon)
    public void myCoupon(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MyCouponActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.coupon_layout)
    public void toMall(View view) {
        // mallUrl is empty until the detail response arrives, and until then this tap has no
        // effect.
        if (!TextUtils.isEmpty(mallUrl)) {
            Intent intent = new Intent();
            intent.setClass(this, SimpleWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", mallUrl);
            bundle.putString("title", "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
