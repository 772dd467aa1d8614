/*
 * Shows web pages in a WebView, opened either through start with a Uri and the isBaiChuan flag, or
 * with a plain url extra. onCreate reads the intent extras and then runs initData, initListener,
 * initState and initView in that order. Each step depends on the one before: views are found
 * first, then listeners are wired, then the page loads. In Baichuan mode the Uri is loaded through
 * helper classes using the shared webViewClient and webChromeClient. Its query parameters drive
 * the share icon and a bottom coupon bar, which can open a second WebView in a popup. The two
 * clients share the title, progress and loadSucceeded fields to decide when the title bar and the
 * error layout change.
 */
package com.briratro.lzn.core.html;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseShareFragActivity;
import com.briratro.lzn.db.ReadRecordCache;
import com.briratro.lzn.scheme.HuimScheme;
import com.briratro.lzn.third.baichuan.BaichuanHelper;
import com.briratro.lzn.util.AppSettings;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.util.NetworkUtils;

/**
 * 阿里百川活动详情 H5
 */
public class BaiChuanWebViewActivity extends BaseShareFragActivity {
    /**
     * Read from the isBaiChuan extra in onCreate. It picks helper-driven loading over
     * loadUrl(pageUrl), and it gates payment-URL reporting.
     */
    private boolean baiChuanMode;
    /**
     * Set only in Baichuan mode, so it stays null otherwise. Its openurl2, t, shopid and numiid
     * query parameters drive the bottom bar, the auto-opened popup and the share icon.
     */
    private Uri uri;
    private RelativeLayout toolbar;
    private ImageView leftIcon;
    private TextView rightText;
    private TextView titleText;
    private ImageView rightIcon;
    private ProgressBar progressBar;
    private WebView webView;
    private View noNetworkLayout2;
    /**
     * In plain mode this comes from the url extra. In Baichuan non-cart mode it holds what
     * HuimScheme.loadUri returns.
     */
    private String pageUrl;
    private PopupWindow popupWindow;
    private FrameLayout shareBgLayout;
    private ImageView shareTipsView;
    private RelativeLayout bottomLayout;
    private TextView bottomTitle1;
    private TextView bottomTitle2;
    private TextView bottomTitleCenter;
    private ImageView arrowImage;
    private TextView centerButton;
    /**
     * Last value seen by onProgressChanged. onReceivedTitle reads it to hold back a product-detail
     * title until the page reaches 100.
     */
    private int progress;
    /**
     * Created on the first toggleBottomPopup call and reused afterwards, so its WebView loads only
     * the first URL it was given.
     */
    private PopupWindow bottomPopup;
    private WebView bottomWebView;
    private View bottomBackground;
    /**
     * Read from the isCart extra, which start never sets. When true, the cart view is opened, the
     * share icon is hidden and the bottom bar is hidden.
     */
    private boolean cartMode;

    /**
     * onReceivedTitle matches this host, the next one and the detail path with contains() against
     * the main WebView's current URL.
     */
    private final String tmallDetailHost = "detail.m.tmall.com";

    private final String tmallHost = "detail.tmall.com";

    private final String taobaoDetailPath = "h5.m.taobao.com/awp/core/detail.htm";

    private final String httpScheme = "http://";

    private final String httpsScheme = "https://";

    /** A title that is only a page address, which the title bar does not show. */
    private boolean isUrl(String title) {
        return title.startsWith(httpScheme) || title.startsWith(httpsScheme);
    }

    /**
     * Last title chosen by onReceivedTitle. onProgressChanged reapplies it at 100 unless it starts
     * like an address.
     */
    private String title;

    /**
     * Cleared by the four-argument onReceivedError and set back to true only by reloadPage. While
     * it is false, reaching 100 leaves the no-network layout visible.
     */
    private boolean loadSucceeded = true;


    /**
     * Marks the launch as Baichuan mode and passes the Uri. Because isCart is absent, cartMode
     * ends up false.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, BaiChuanWebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("isBaiChuan",true);
        context.startActivity(intent);
    }

    /**
     * Any exception from pullOrder is swallowed, so a reporting failure never stops
     * shouldOverrideUrlLoading from returning.
     */
    private void reportPaymentUrl(String url) {
        try {
           BaichuanHelper.pullOrder(url, false);
        } catch (Exception e) {
        }
    }

    /**
     * The drawable is the reverse of the flag: true, passed while the popup is showing, sets the
     * down arrow; false sets the up arrow.
     */
    private void updateArrow(boolean up) {
        if (up) {
            arrowImage.setImageResource(R.drawable.tb_arrow_down);
        } else {
            arrowImage.setImageResource(R.drawable.tb_arrow_up);
        }
    }

    private void updateTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Does nothing for an empty URL. The first call builds the popup and loads the URL into its
     * WebView. Later calls only show or hide that popup, so a different URL passed later is not
     * loaded.
     */
    private void toggleBottomPopup(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (bottomPopup == null) {
            View root = LayoutInflater.from(this)
                    .inflate(R.layout.web_browser_bottom, null);
            // Full-screen with clipping off. The background drawable plus focus let the popup take
            // outside touches and the back key.
            bottomPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomPopup.setClippingEnabled(false);
            bottomPopup.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.trans));
            bottomPopup.setFocusable(true);
            // Resets the arrow however the popup closes: background tap, toggle, back key or
            // onDestroy.
            bottomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateArrow(false);
                }
            });
            bottomPopup.setAnimationStyle(R.style.ppw_m_coupon);
            bottomWebView = (WebView) root.findViewById(R.id.bottom_webview);
            bottomBackground = root.findViewById(R.id.bottom_background);
            WebViewUtils.setup(bottomWebView);
            bottomBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomPopup.dismiss();
                }
            });
            // The popup's client cancels every SSL error and lets its WebView load each link
            // itself.
            WebViewClient client = new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.log("Base2Activity", "shouldOverrideUrlLoading: " + url);
                    return false;
                }
            };
            // Loads the URL through BaichuanHelper with tracking parameters built from uri and the
            // literal "2". This chrome client only logs titles, so the popup never changes the
            // title bar.
            BaichuanHelper.openUrl(this, url, HuimScheme.getTrackParams(this, uri), "2", bottomWebView, client, new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    Log.e("Base2Activity", "onReceivedTitle: " + title);
                    super.onReceivedTitle(view, title);
                }
            });
        }
        if (bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        } else {
            // The y offset equals the bar's height, so with a 48 px bar the popup's bottom edge
            // sits 48 px up from the screen bottom.
            int height = bottomLayout.getHeight();
            bottomPopup.showAtLocation(bottomLayout, Gravity.LEFT | Gravity.BOTTOM, 0, height);
            updateArrow(true);
        }
    }

    /**
     * Shared by the main WebView. In Baichuan mode it is handed to the helpers in initView; in
     * plain mode initListener attaches it directly.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // isDestroyed is checked so no script is injected into a WebView that onDestroy has
            // torn down.
            if (isDestroyed) {
                return;
            }
            // Runs on every finished page, including redirects, so the script tag is appended to
            // each page that loads.
            injectBridgeScript();
        }

        // Four-argument overload: marks the load as failed and shows the no-network layout until
        // reloadPage and a full load succeed.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.log("Base2Activity", "onReceivedError: " + errorCode + "," + description);
            loadSucceeded = false;
            ViewUtil.setVisibilityIfChanged(noNetworkLayout2, View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The framework's default routes main-frame errors to the four-argument overload
            // above, so failed subresources do not show the error layout.
            super.onReceivedError(view, request, error);
        }

        // Any SSL error cancels that load rather than proceeding.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        // Always returns false, so the WebView loads every URL itself. In Baichuan mode, URLs with
        // the payment prefix or containing pay_order_id are reported first.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            LogUtils.log("Base2Activity", "shouldOverrideUrlLoading: " + url);
            if (baiChuanMode) {
                if (!TextUtils.isEmpty(url) && (url.startsWith("https://maliprod.alipay.com/w/trade_pay.do") || url.contains("pay_order_id"))) {
                    reportPaymentUrl(url);
                }
            }
            return false;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (isDestroyed) {
                return;
            }
            LogUtils.log("Base2Activity", "onProgressChanged: " + i + ", " + title);
            // Stored so onReceivedTitle can tell whether the page has finished.
            progress = i;
            // Below 100, a pending hide is cancelled so that a new load starting soon after a
            // finished one keeps the bar visible.
            if (i < 100) {
                handler.removeCallbacks(hideProgressTask);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                // At 100 the stored title is applied unless it starts like an address; a null
                // title clears the text view.
                if (title == null || !isUrl(title)) {
                    updateTitleText(title);
                }
                // The bar is hidden 100 ms later through handler; another load below 100 in that
                // window cancels the hide.
                handler.postDelayed(hideProgressTask, 100);
                if (loadSucceeded) {
                    ViewUtil.setVisibilityIfChanged(noNetworkLayout2, View.GONE);
                }
            }
            progressBar.setProgress(i);
        }

        // Webview返回列表中当前网页对应的title
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            LogUtils.log("Base2Activity", "onReceivedTitle: " + s);
            if (isDestroyed) {
                return;
            }
            if ("优惠券".equals(s) || "淘宝卡券".equals(s) || "天猫卡券".equals(s)) {
                title = "喵友专享券";
            } else {
                title = s;
                String url = BaiChuanWebViewActivity.this.webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (url.contains(tmallDetailHost) || url.contains(tmallHost)) {
                    title = "天猫商品";
                } else if (url.contains(taobaoDetailPath)) {
                    title = "淘宝商品";
                    if (progress != 100) {
                        return;
                    }
                } else {
                    if (isUrl(title)) {
                        return;
                    }
                }
            }
            updateTitleText(title);
        }
    };

    private void injectBridgeScript() {
        // Creates a script element with a fixed remote source and appends it to the first body
        // element of the current page.
        webView.loadUrl("javascript:(function(){"
                + "var s = document.createElement('script'); "
                + "s.setAttribute('src', 'https://appimg.static.example/resources/bridgelayout.js');"
                + "s.setAttribute('type', 'text/javascript');"
                + "document.getElementsByTagName('body')[0].appendChild(s);"
                + "})()");
    }

    /**
     * Posted so widths are read after layout. Both margins take the larger side: a left width of
     * 40 and a right total of 30 + 50 = 80 give margins of 80, which keeps the title centered.
     */
    private void centerTitleText() {
        titleText.post(new Runnable() {
            @Override
            public void run() {
                int left = leftIcon.getWidth();
                int right = rightIcon.getWidth() + rightText.getWidth();
                int offset = Math.max(left, right);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(offset, 0, offset, 0);
                    titleText.setLayoutParams(layoutParams);
                }
            }
        });
    }


    /**
     * Works from the t parameter. Empty t hides the bar. Either exact button label shows only the
     * center button. Any other text needs openurl2, or the bar hides. With openurl2, the text
     * fills the title views and the bar toggles the popup.
     */
    private void updateBottomBar() {
        if (cartMode) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        final String openUrl = uri.getQueryParameter("openurl2");
        String coupon = uri.getQueryParameter("t");
        if (TextUtils.isEmpty(coupon)) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        bottomLayout.setVisibility(View.VISIBLE);

        // Everything is reset to hidden before one layout is chosen, so no view from another
        // layout stays visible.
        bottomTitle1.setVisibility(View.GONE);
        bottomTitle2.setVisibility(View.GONE);
        bottomTitleCenter.setVisibility(View.GONE);
        centerButton.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);

        if ("前往抢购".equals(coupon)) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText("前往抢购");
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openUrl is passed to UrlRouter as read, even when the parameter is absent.
                    UrlRouter.open(BaiChuanWebViewActivity.this, openUrl);
                }
            });
            return;
        }

        if ("返回选购商品".equals(coupon)) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText("返回选购商品");
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return;
        }

        if (TextUtils.isEmpty(openUrl)) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        arrowImage.setVisibility(View.VISIBLE);
        updateArrow(false);
        // The whole bar toggles the popup; the popup's dismiss listener resets the arrow.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomPopup(openUrl);
            }
        });
        // Splits on a literal "|", and String.split drops trailing empty parts. "A|" gives 1 part,
        // "A|B" gives 2, and 3 or more parts leave every title view hidden while the bar and arrow
        // still show.
        String[] array = coupon.split("\\|");
        if (array.length == 1) {
            bottomTitle1.setVisibility(View.GONE);
            bottomTitle2.setVisibility(View.GONE);
            bottomTitleCenter.setVisibility(View.VISIBLE);
            String raw = array[0];
            int loc1 = raw.indexOf("领");
            int loc2 = raw.lastIndexOf("券");
            // The split needs "领" after index 0 and the last "券" after it. For example, "点击领100元券"
            // gives tip1 "点击领", a red "100元" and tip2 "券".
            if (loc1 > 0 && loc2 > loc1) {
                String tip1 = raw.substring(0, loc1 + 1);
                String tip2 = raw.substring(loc2, raw.length());
                String val = raw.substring(loc1 + 1, loc2);
                SpannableString ss = new SpannableString(val);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.textcolor_ff4d53)), 0, val.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomTitleCenter.setText(tip1);
                bottomTitleCenter.append(ss);
                bottomTitleCenter.append(tip2);
            } else {
                bottomTitleCenter.setText(raw);
            }
        } else if (array.length == 2) {
            bottomTitle1.setVisibility(View.VISIBLE);
            bottomTitle2.setVisibility(View.VISIBLE);
            bottomTitleCenter.setVisibility(View.GONE);
            String raw = array[0];
            // index > 0 requires text before the suffix. For example, "9.9券后价|原价19" gives a red
            // "9.9" followed by the suffix, with "原价19" on the second line.
            int index = raw.indexOf("券后价");
            if (index > 0) {
                String val = raw.substring(0, index);
                SpannableString ss = new SpannableString(val);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.textcolor_ff4d53)), 0, val.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomTitle1.setText(ss);
                bottomTitle1.append("券后价");
            } else {
                bottomTitle1.setText(array[0]);
            }
            bottomTitle2.setText(array[1]);
        }

        // The popup opens on its own once per shop id. A recorded id skips it, a new id opens it
        // and is recorded, and an empty id always opens it without recording anything.
        final String shopId = uri.getQueryParameter("shopid");
        boolean openPopup;
        if (TextUtils.isEmpty(shopId)) {
            openPopup = false;
        } else {
            openPopup = ReadRecordCache.containsShopId(shopId);
        }
        if (!openPopup) {
            // Posted so bottomLayout has been measured and toggleBottomPopup gets a real height
            // for its offset.
            bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    toggleBottomPopup(openUrl);
                    if (!TextUtils.isEmpty(shopId)) {
                        ReadRecordCache.addShopId(shopId);
                    }
                }
            });
        }
    }


    /**
     * tv_right and reload_tv both reload. The tips tap hides the overlay and stores the current
     * time in seconds, which initView later checks through isLastShowTimeWebExpired.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    BaiChuanWebViewActivity.this.finish();
                    break;
                case R.id.tv_right:
                case R.id.reload_tv:
                    reloadPage();
                    break;
                case R.id.title_right_iv: //分享按钮
                    BaiChuanWebViewActivity.this.share();
                    break;
                case R.id.share_tips: //分享提示按钮
                    shareBgLayout.setVisibility(View.GONE);
                    long time = System.currentTimeMillis() / 1000L;
                    AppSettings.setLastShowTimeWeb(BaiChuanWebViewActivity.this, time);
                    break;
            }
        }
    };

    /**
     * Offline, it only shows a toast and leaves the page as is. Online, loadSucceeded is reset
     * first so the error layout hides at 100 unless the reload fails again.
     */
    private void reloadPage() {
        if (NetworkUtils.isConnected(this)) {
            //加载成功，则可以隐藏 layout
            loadSucceeded = true;
            // reload方式重新加载该URL
            doReload();
        } else {
            ToastUtil.showToast(this, getString(R.string.load_error));
        }
    }

    private void doReload() {
        webView.reload();
    }

    /**
     * Built during activity construction, so it posts to the main thread's looper. onDestroy
     * removes the pending hide task.
     */
    private Handler handler = new Handler();

    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
            // shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Needs the views and clients set up by the earlier init steps. The cart branch opens the cart
     * view. Otherwise HuimScheme loads the Uri, and a numiid parameter shows the share icon, may
     * show the tips overlay and requests share info. Plain mode loads pageUrl directly.
     */
    @Override
    protected void initView() {
        shareBgLayout.setVisibility(View.GONE);
        if (baiChuanMode) {
            // 隐藏右侧按钮
            if (cartMode) {
                BaichuanHelper.openMyCartsWithView(this, webView, webViewClient, webChromeClient);
                rightIcon.setVisibility(View.GONE);
            } else {
                pageUrl = HuimScheme.loadUri(this, uri, webView, webViewClient, webChromeClient);
                String numiid = uri.getQueryParameter("numiid");
                if (!TextUtils.isEmpty(numiid)) {
                    rightIcon.setVisibility(View.VISIBLE);
                    boolean shouldSiow = AppSettings.isLastShowTimeWebExpired(this);
                    if (shouldSiow) {
                        shareBgLayout.setVisibility(View.VISIBLE);
                    }
                    requestShareInfo(numiid);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
            }
            // Runs for both Baichuan branches; updateBottomBar itself hides the bar in cart mode.
            centerTitleText();
            updateBottomBar();
        } else {
            webView.loadUrl(pageUrl);
        }
    }



    /**
     * Only looks up views. It must run first because every later init step dereferences these
     * fields.
     */
    @Override
    protected void initData() {
       toolbar = (RelativeLayout) findViewById(R.id.toolbar);
      leftIcon = (ImageView) findViewById(R.id.iv_left);
      rightText = (TextView) findViewById(R.id.tv_right);
       titleText = (TextView) findViewById(R.id.tv_title);
        rightIcon = (ImageView) findViewById(R.id.title_right_iv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);
        noNetworkLayout2 = findViewById(R.id.nonetwork_layout);
        shareBgLayout = (FrameLayout) findViewById(R.id.layout_share_bg);
        shareTipsView = (ImageView) findViewById(R.id.share_tips);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        bottomTitle1 = (TextView) findViewById(R.id.tv_bottom_title1);
        bottomTitle2 = (TextView) findViewById(R.id.tv_bottom_title2);
        bottomTitleCenter = (TextView) findViewById(R.id.tv_bottom_title_center);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        centerButton = (TextView) findViewById(R.id.tv_center_btn);

    }

    /**
     * Both modes get the same WebView setup. The clients are attached here only in plain mode,
     * because Baichuan mode passes them to the helpers in initView.
     */
    @Override
    protected void initListener() {
        WebViewUtils.setup(webView);
        if (!baiChuanMode) {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initState() {
        leftIcon.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        rightIcon.setOnClickListener(clickListener);
        shareTipsView.setOnClickListener(clickListener);
        findViewById(R.id.reload_tv).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("WebBrowserActivity", "onActivityResult: " + requestCode);
        // Forwards every activity result to the SDK's CallbackContext.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The extras must be read before the init steps, because initListener and initView branch on
     * baiChuanMode and cartMode, and initView reads uri or pageUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baichuan_webview);

        baiChuanMode = getIntent().getBooleanExtra("isBaiChuan", false);
        cartMode = getIntent().getBooleanExtra("isCart",false);

        if (baiChuanMode) {
            uri = (Uri) getIntent().getParcelableExtra("uri");
        } else {
            pageUrl = getIntent().getStringExtra("url");
        }

        initData();
        initListener();
        initState();
        initView();
    }

    /**
     * Destroys the main WebView, dismisses a showing popup (its listener then resets the arrow),
     * destroys the popup WebView, shuts down the SDK and drops the pending hide task before super
     * runs.
     */
    @Override
    public void onDestroy() {
        if (null != webView) {
            WebViewUtils.destroy(webView);
        }
        if (bottomPopup != null && bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        }
        if (bottomWebView != null) {
            WebViewUtils.destroy(bottomWebView);
        }
        AlibcTradeSDK.destory();
        handler.removeCallbacks(hideProgressTask);
        super.onDestroy();
    }

    /**
     * Back moves through the WebView history first and finishes when there is none; either way the
     * key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击回退进行判断，如果有网页上一级则执行网页返回操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A showing popupWindow is dismissed and the field is cleared whenever the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
