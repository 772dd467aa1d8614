/*
 * Shows one deal or news item: the intent extras, a cached user id and one detail request fill the
 * header views, and an embedded WebView renders the item body. onCreate calls initView, which
 * reads the extras, then initData, which binds the annotated views and click handlers, then
 * initListener, which sets up the views and starts the load. The load's response stores the buy,
 * share and collect state that the click handlers read later. The shared Handler carries
 * link-click messages and every delayed task, and onDestroy clears it so none of them runs after
 * the activity ends.
 */
package com.briratro.lzn.core.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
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
import com.briratro.lzn.core.comment.CommentActivity;
import com.briratro.lzn.core.main.model.DetailModel;
import com.briratro.lzn.core.main.utils.ClickSpanHolder;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.share.ShareDialog;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Map;

// 资讯详情页面
public class DetailBrokeActivity extends BaseFragActivity {
    /**
     * Loader from VolleyManager, passed to every itemImage.loadImage call.
     */
    private ImageLoader imageLoader;
    Logger logger = new Logger("DetailActivity");
    private String itemId;
    private String url;
    /**
     * Read from the "isSelect" extra; it chooses the detail endpoint, reply URL, collect type,
     * comment type, title text and what the read view shows.
     */
    private boolean selectMode;
    private String commentType = "";
    private String uid;
    /**
     * Whether the item is in the user's collection; the detail response sets it, and the collect
     * listeners change it only when the server returns ret 0.
     */
    private boolean collected = false;
    private String replyUrl;
    /**
     * Sent as the "t" query parameter of collect requests: 0 in select mode, 1 otherwise.
     */
    private int collectType = 0;
    private int mallId;
    private String tbId;
    private String shareUrl;
    private String shareImage;
    private String shareTitle;
    private String shareDesc;
    private int reviewCount;
    private String plainTitle;
    private String detailUrl;
    /**
     * When set, the URL from the detail response is opened 200 ms after the detail is shown.
     */
    private boolean fromShare;
    private boolean fromMainIndex;
    private ValueAnimator animator;
    /**
     * Set once the fade starts; later hideTipView calls then return at once, so the fade runs at
     * most once.
     */
    private boolean fadeStarted;

    @ViewInject(R.id.view_for_animator)
    private View animatorView;
    @ViewInject(R.id.title_left)
    private TextView titleLeftView;
    @ViewInject(R.id.title_middle)
    private TextView titleView;
    @ViewInject(R.id.title_right_iv)
    private ImageView titleRightIcon;
    @ViewInject(R.id.detail_item_img)
    private MyNetworkImageView itemImage;
    @ViewInject(R.id.detail_item_mall)
    private TextView mallView;
    @ViewInject(R.id.detail_item_read)
    private TextView readView;
    @ViewInject(R.id.detail_item_time)
    private TextView timeView;
    @ViewInject(R.id.detail_title)
    private TextView detailTitleView;
    @ViewInject(R.id.expired_iv)
    private ImageView expiredIcon;
    @ViewInject(R.id.share_tips)
    private ImageView shareTipsIcon;
    /**
     * True only when no uid is known and the "ShareTip" preference has not been set; the share
     * hint is shown after the detail loads.
     */
    private boolean showShareTip = false;

    @ViewInject(R.id.goods_scroll)
    private ScrollView goodsScroll;

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.webview_container)
    private FrameLayout webContainer;

    /**
     * Runs on the main thread; it handles link-click messages and runs the delayed tasks posted by
     * hideTipView and detailListener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1011: 用户点击了文本中的链接
            if (msg.what == 1011) {
                // The holder's data is taken as an array of spans, and the URL of each URLSpan in
                // it is opened, so a click over several links opens each one.
                ClickSpanHolder holder = (ClickSpanHolder) msg.obj;
                final Object[] objs = (Object[]) holder.getData();
                for (Object obj : objs) {
                    if (obj instanceof URLSpan) {
                        String uri = ((URLSpan) obj).getURL();
                        UrlRouter.open(DetailBrokeActivity.this, uri);
                    }
                }
            }
        }
    };

    /**
     * With a delay above zero this resets the alpha to 1 and tries again after the delay with
     * zero; with zero it fades animatorView out over 200 ms and then hides it. Before API 12
     * nothing happens and the view stays visible. Both a detail load (800 ms) and page finish (200
     * ms) call it, and whichever fires first does the fade.
     */
    private void hideTipView(long delay) {
        if (fadeStarted)
            return;

        // 渐隐动画至多执行一次
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (delay == 0) {
                animator = ObjectAnimator.ofFloat(animatorView, "alpha", 1, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatorView.setVisibility(View.GONE);
                        // Drops the finished animator so onDestroy does not cancel it.
                        animator = null;
                    }
                });
                animator.setDuration(200);
                animator.start();
                fadeStarted = true;
            } else {
                animatorView.setAlpha(1.0f);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isDestroyed comes from the base class and stops a late task from
                        // touching views.
                        if (isDestroyed)
                            return;

                        hideTipView(0);
                    }
                }, delay);
            }
        }
    }

    /**
     * Opens the detail in non-select mode, which loads from GET_NEWS_DETAIL.
     */
    public static void start(Context context, String id) {
        Intent i = new Intent(context, DetailBrokeActivity.class);
        i.putExtra("id", id);
        i.putExtra("isSelect", false);
        context.startActivity(i);
    }

    /**
     * Sends the share values that the detail response stored, or the defaults from initView if no
     * detail arrived. The dialog closes right after the call and does not wait for the callback.
     */
    private void shareTo(String platform, final ShareDialog dialog) {
        ShareManager.share(this, shareTitle, shareDesc, shareImage, shareUrl, platform,
                new ShareManager.ShareCallback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onComplete() {
                        // Only a logged-in user's completed share is reported to the server.
                        if (LoginState.isLoggedIn(DetailBrokeActivity.this)) {
                            reportShareSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        dialog.dismiss();
    }

    /**
     * Sets the flag only on ret 0. The server message is always shown, so the "collecting" toast
     * from collect() is replaced either way.
     */
    private Response.Listener<BaseModel> collectAddListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response.getRet() == 0) {
                    collected = true;
                }
                ToastUtil.showUpdatingToast(DetailBrokeActivity.this, response.getMes());
            }
        };
    }

    private Response.Listener<BaseModel> collectCancelListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response.getRet() == 0) {
                    collected = false;
                }
                ToastUtil.showUpdatingToast(DetailBrokeActivity.this, response.getMes());
            }
        };
    }

    private void showShareDialog() {
        // Touching outside does not close it; only the cancel button or a platform button does.
        final ShareDialog dialog = new ShareDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
            @Override
            public void onClick() {
                // Each platform button passes its ShareSDK platform name to shareTo.
                shareTo(WechatMoments.NAME, dialog);
            }
        });
        dialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
            @Override
            public void onClick() {
                shareTo(Wechat.NAME, dialog);
            }
        });
        dialog.listeners.setQqListener(new ShareDialog.QqListener() {
            @Override
            public void onClick() {
                shareTo(QQ.NAME, dialog);
            }
        });
        dialog.listeners.setCancelListener(new ShareDialog.CancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Response.Listener<BaseModel> shareListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
            }
        };
    }

    /**
     * A response with a non-zero ret or no data changes nothing, so a fallback loading screen or a
     * view from the list stays as it was.
     */
    private Response.Listener<BaseModel<DetailModel>> detailListener() {
        return new Response.Listener<BaseModel<DetailModel>>() {

            @Override
            public void onResponse(BaseModel<DetailModel> response) {
                if (response.getRet() == 0 && response.getData() != null) {
                    DetailModel model = response.getData();
                    if (!TextUtils.isEmpty(model.getPic())) {
                        itemImage.loadImage(model.getPic(), imageLoader);
                    }

                    if (model.isExpired()) {
                        expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        expiredIcon.setVisibility(View.GONE);
                    }

                    detailTitleView.setText(model.getTitle());
                    // The server value replaces any earlier state, so the collect button acts on
                    // the server's view.
                    collected = model.iscollect();

                    // title1 is appended to the main title in red (ARGB 255, 245, 78, 84); an
                    // empty title1 adds nothing.
                    final SpannableString span = new SpannableString(model.getTitle1());
                    if (span.length() > 0) {
                        span.setSpan(new ForegroundColorSpan(Color.argb(255, 245, 78, 84)), 0,
                                span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        detailTitleView.append(span);
                    }

                    mallView.setText(model.getMall());
                    // In select mode this shows the read count, for example 37 gives "37人浏览";
                    // otherwise it shows the name field.
                    if (selectMode) {
                        readView.setText(model.getRead() + "人浏览");
                    } else {
                        readView.setText(model.getName());
                    }
                    timeView.setText(model.getTime());

                    reviewCount = model.getReview();
                    if (model.getReview() > 0) {
                        reviewCount = model.getReview();
                    }

                    url = model.getUrl();
                    mallId = model.getMallid();
                    tbId = model.getTbid();

                    // These replace the default share values set in initView.
                    shareUrl = model.getShareurl();
                    shareImage = model.getShareimg();
                    shareTitle = model.getSharetitle();
                    shareDesc = model.getSharedesc();
                    plainTitle = model.getTitle();
                    detailUrl = url;
                    // The HTML body is loaded with a null base URL, so relative links in it have
                    // no page URL to resolve against.
                    webView.loadDataWithBaseURL(null, model.getDetail(), "text/html", "UTF-8", null);

                    hideTipView(800);

                    // 三秒后如果还没有加载好，就把Loading界面去掉
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed)
                                dismissLoading();
                        }
                    }, 3000);

                    // Makes the content visible; initListener left it INVISIBLE unless the page
                    // was opened from the list.
                    if (goodsScroll.getVisibility() != View.VISIBLE) {
                        goodsScroll.setVisibility(View.VISIBLE);
                    }

                    if (showShareTip)
                        shareTipsIcon.setVisibility(View.VISIBLE);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The url comes from the response, so it is read when the task runs,
                            // 200 ms later.
                            if (!TextUtils.isEmpty(url) && fromShare) {
                                UrlRouter.open(DetailBrokeActivity.this, url);
                            }
                        }
                    }, 200);

                }
            }
        };
    }

    @OnClick(R.id.share_tips)
    public void ShareTips(View v) {
        shareTipsIcon.setVisibility(View.GONE);
        // Stores the flag so the hint is not shown again.
        PrefsHelper.putBoolean(DetailBrokeActivity.this, "ShareTip", true);
    }

    /**
     * Detail requests state a cache life of 10 * 60 * 1000 = 600,000 ms, ten minutes.
     */
    protected void loadDetail(String url) {
        GsonTypeRequest<BaseModel<DetailModel>> request = new GsonTypeRequest<BaseModel<DetailModel>>(
                Request.Method.GET, url, new TypeToken<BaseModel<DetailModel>>() {
                }.getType(), detailListener(), createDefaultErrorListener()) {
            @Override
            public long getCacheValidTime() {
                return 10 * 60 * 1000;
            }
        };
        executeRequest(request, true);
    }

    protected synchronized void requestCollectAdd(final String url, final String itemId,
                                                  final int type) {
        // The URL is built as url?id=<itemId>&t=<type>, for example id 42 with type 1 gives
        // "...?id=42&t=1"; itemId is not URL-encoded.
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.GET, url + "?id="
                + itemId + "&t=" + type, BaseModel.class, collectAddListener(),
                createErrorListener(false)) {

        };
        executeRequest(request, false);
    }

    protected synchronized void requestCollectCancel(final String url, final String itemId,
                                                     final int type) {
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.GET, url + "?id="
                + itemId + "&t=" + type, BaseModel.class, collectCancelListener(),
                createErrorListener(false)) {

        };
        executeRequest(request, false);
    }

    @OnClick(R.id.title_left)
    public void back(View v) {
        this.finish();
    }

    @OnClick(R.id.detail_buy)
    public void buy(View v) {
        UrlRouter.open(this, url);
        AnalyticsHelper.onEvent(this, "broke_gm");
    }

    @OnClick(R.id.detail_collect)
    public void collect(View v) {
        // The request is sent only after runAfterLogin calls back. The analytics event below is
        // logged at once, whether or not login finishes.
        runAfterLogin(new OnCompleteListener() {

            @Override
            public void onComplete() {
                String info = "";
                // A second tap before the response reads the old flag and sends the same request
                // again.
                if (collected) {
                    requestCollectCancel(UrlConfig.GET_COLLECTION_CANCEL, itemId, collectType);
                    info = "取消中...";
                } else {
                    requestCollectAdd(UrlConfig.GET_COLLECTION_ADD, itemId, collectType);
                    info = "收藏中...";
                }

                ToastUtil.showUpdatingToast(DetailBrokeActivity.this, info);
            }
        });
        AnalyticsHelper.onEvent(this, "broke_sc");
    }

    @OnClick(R.id.detail_comment)
    public void comment(View v) {
        // String.valueOf gives "null" when itemId is null.
        String id = String.valueOf(itemId);
        CommentActivity.start(activity, id, selectMode);
    }

    @Override
    protected void initView() {
        imageLoader = VolleyManager.getImageLoader();
        // getExtras() returns null for an intent with no extras, and the reads below would then
        // throw.
        Bundle bundle = getIntent().getExtras();
        itemId = bundle.getString("id");
        selectMode = bundle.getBoolean("isSelect");
        uid = bundle.getString("uid");
        fromShare = bundle.getBoolean("mIsFromShare");
        fromMainIndex = bundle.getBoolean("isFromMainIndex");

        // A uid from the extras is saved with the time. With no uid, a saved one is used only if
        // it was saved within 24*1000*60*60*2 = 172,800,000 ms (48 hours); otherwise uid is empty.
        if (!TextUtils.isEmpty(uid)) {
            PrefsHelper.putStringIn(DetailBrokeActivity.this, "uid", uid, "userConfig");
            PrefsHelper.putLongIn(DetailBrokeActivity.this, "uid_save_time",
                    System.currentTimeMillis(), "userConfig");
        } else {
            long uidTime = PrefsHelper.getLongIn(DetailBrokeActivity.this, "uid_save_time", 0,
                    "userConfig");
            if (System.currentTimeMillis() - uidTime <= 24 * 1000 * 60 * 60 * 2) {
                uid = PrefsHelper
                        .getStringIn(DetailBrokeActivity.this, "uid", "", "userConfig");
            } else {
                uid = "";
            }

        }

        if (selectMode) {
            replyUrl = UrlConfig.COMMENT_SEL_REPLY;
            collectType = 0;
            commentType = "detail";
        } else {
            replyUrl = UrlConfig.COMMENT_NEWS_REPLY;
            collectType = 1;
            commentType = "broke";
        }

        // Default share values and title, used if the detail response never arrives.
        shareUrl = "http://www.deals.example/app";
        shareImage = "http://m.deals.example/app/content/img/icon114.png";
        shareTitle = getText(R.string.share_title).toString();
        shareDesc = getText(R.string.share_content).toString();
        plainTitle = getText(R.string.share_title).toString();
        detailUrl = "http://www.deals.example/app";

        // Returns the list position that was passed in, or -1 if missing, so the list can mark
        // that item as read.
        if (fromMainIndex) {
            Intent i = new Intent();
            i.putExtra("hasReadPosition", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, i);
        }

    }

    @Override
    protected void initData() {
        // Must run before initListener, which uses the views bound here; initView does not touch
        // views.
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(getText(R.string.back));

        if (selectMode)
            titleView.setText(getText(R.string.select_detail));
        else
            titleView.setText(getText(R.string.all_news_detail));

        titleRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_ic_share));

        // Needs the bound views and the uid resolved in initView.
        if (TextUtils.isEmpty(uid) && !PrefsHelper.getBoolean(DetailBrokeActivity.this, "ShareTip"))
            showShareTip = true;
        else
            showShareTip = false;

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int dmHeight = dm.heightPixels;
        RelativeLayout.LayoutParams busImgLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dmHeight / 4);

        int show_img = PrefsHelper.getIntIn(activity,
                "show_img", "userConfig");
        // Off WiFi, a non-zero show_img preference gives the image a placeholder.
        if (!NetworkUtils.getNetworkType(activity).equals("WIFI")) {
            if (show_img != 0)
                itemImage.setDefaultImageResId(R.drawable.img_error_square);

        }

        itemImage.setErrorImageResId(R.drawable.img_error_square);
        itemImage.setDoNotClearWhenDefaultImageNotSet(true);

        WebViewUtils.init(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page finish closes the loading view and starts the 200 ms hint fade.
                dismissLoading();
                hideTipView(200);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Logger logger = new Logger("DetailActivity");
                logger.debugIfDebug("----->" + description);

                // After a load error the page shows the plain text "加载失败".
                view.loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with an SSL error is not loaded.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlRouter.open(DetailBrokeActivity.this, url);
                AnalyticsHelper.onEvent(DetailBrokeActivity.this, "broke_ly");
                // Returning true stops the WebView from navigating; each link goes through
                // UrlRouter and is counted.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    dismissLoading();
                }

            }
        });
        // The reload path builds the URL without the uid, even in select mode.
        setReloadCallBack(new BaseTask() {

            @Override
            public void doWork() {
                if (selectMode)
                    loadDetail(UrlConfig.GET_SELECT_DETAIL + itemId);
                else
                    loadDetail(UrlConfig.GET_NEWS_DETAIL + itemId);

            }
        });

        // 如果是上一个页面点击进来的，不显示Loading动画，并尽早展示已有的数据
        if (!fromMainIndex) {
            showLoading();
        }

        if (selectMode) {
            // In select mode a known uid is sent as an extra "&uid=" query parameter.
            if (!TextUtils.isEmpty(uid))
                loadDetail(UrlConfig.GET_SELECT_DETAIL + itemId + "&uid=" + uid);
            else
                loadDetail(UrlConfig.GET_SELECT_DETAIL + itemId);
        } else
            loadDetail(UrlConfig.GET_NEWS_DETAIL + itemId);

        // Fills the header at once from the list item's extras while the request runs; the
        // response overwrites these fields later.
        if (fromMainIndex) {
            Bundle bundle = getIntent().getExtras();
            String picUrl = bundle.getString("picUrl");
            String title = bundle.getString("title");
            String title1 = bundle.getString("title1");
            int browser = bundle.getInt("readCount");
            String mall = bundle.getString("mall");
            String time = bundle.getString("time");

            if (!TextUtils.isEmpty(picUrl)) {

                int picWidth = bundle.getInt("picWidth");
                int picHeight = bundle.getInt("picHeight");
                // Setting 0 removes the off-WiFi placeholder, and the list item's size is passed
                // to the load.
                itemImage.setDefaultImageResId(0);
                itemImage.loadImage(picUrl, imageLoader, picWidth, picHeight);
            }

            if (!TextUtils.isEmpty(title)) {
                detailTitleView.setText(title);

                // A null title1 would make this constructor throw; an empty one adds nothing.
                final SpannableString span = new SpannableString(title1);
                if (span.length() > 0) {
                    span.setSpan(new ForegroundColorSpan(Color.argb(255, 245, 78, 84)), 0,
                            span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    detailTitleView.append(span);
                }
            }

            readView.setText(browser + "人浏览");

            if (!TextUtils.isEmpty(mall))
                mallView.setText(mall);

            if (!TextUtils.isEmpty(time))
                timeView.setText(time);

            goodsScroll.setVisibility(View.VISIBLE);

        } else {
            goodsScroll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initState() {

    }

    /**
     * POSTs type (the comment type, "detail" or "broke") and data (the item id); the response is
     * ignored.
     */
    protected synchronized void reportShareSuccess() {
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST,
                UrlConfig.SUCCESS_SHARE, BaseModel.class, shareListener(),
                createDefaultErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("type", commentType).with("data", itemId);
            }
        };
        executeRequest(request, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_broke);
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released and nulled, pending handler tasks and messages are removed, and
        // a running fade is cancelled, so no callback touches views after this point.
        super.onDestroy();
        if (webView != null) {
            WebViewUtils.release(webView, webContainer);
            webView = null;
        }

        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.detail_share)
    public void share(View v) {
        showShareDialog();
        AnalyticsHelper.onShare(this, "broke");
    }
}
