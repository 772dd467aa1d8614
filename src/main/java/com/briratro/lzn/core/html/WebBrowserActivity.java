/*
 * Shows one web page in an in-app WebView with a title bar, a progress bar, an offline layer, an
 * overflow menu and, in baiChuanMode, a coupon bar that opens a second WebView in a bottom sheet.
 * onCreate reads the launching intent to pick the mode. In plain mode it loads the "url" extra
 * using this class's own clients. In baiChuanMode it passes the "uri" extra and those same clients
 * to HuimScheme.openInWebView and keeps the address it returns. The init steps run in the order
 * initData, initListener, initState, initView because each later step uses the views looked up in
 * initData and the mode flag read just before. The two WebView callbacks share networkOk,
 * pageTitle and the progress-hiding task posted on mainHandler.
 */
package com.briratro.lzn.core.html;

import android.content.ActivityNotFoundException;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.db.ReadRecordCache;
import com.briratro.lzn.scheme.HuimScheme;
import com.briratro.lzn.third.baichuan.BaichuanHelper;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.util.NetworkUtils;

/**
 * baiChuanMode needs an intent whose boolean extra isBaiChuan is true and whose "uri" extra is a
 * Uri; start() builds only the plain-mode intent.
 */
public class WebBrowserActivity extends SimpleFragActivity {

    private RelativeLayout toolbar;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * onReceivedError shows this layer; onProgressChanged hides it at 100% only while networkOk is
     * still true.
     */
    private View noNetworkLayout3;//无网络
    private RelativeLayout bottomLayout;
    private TextView bottomTitle1;
    private TextView bottomTitle2;
    private TextView bottomTitleCenter;
    private ImageView arrowIcon;

    /**
     * Set only in baiChuanMode and null otherwise; initBottomBar reads its openurl2, t and shopid
     * query parameters.
     */
    private Uri intentUri;
    /**
     * Last non-empty title from onReceivedTitle, kept so onProgressChanged can apply it again when
     * a load reaches 100.
     */
    private String pageTitle;
    /**
     * In plain mode this comes from the "url" extra, in baiChuanMode from openInWebView's return
     * value; openInBrowser falls back to it when the WebView has no current address.
     */
    private String pageUrl;
    /**
     * Both popups are built lazily on first show. sharePopup is dropped in onPause and rebuilt
     * later, while bottomPopup lives until onDestroy.
     */
    private PopupWindow sharePopup;
    private PopupWindow bottomPopup;
    private WebView bottomWebView;
    private View bottomBackground;//底部弹层的背景，点击后关闭弹层
    private final String httpPrefix = "http://";
    private final String httpsPrefix = "https://";

    /** A title that is only a page address, which the title bar does not show. */
    private boolean isUrl(String title) {
        return title.startsWith(httpPrefix) || title.startsWith(httpsPrefix);
    }
    /**
     * Becomes false on the first load error and returns to true only through retryLoad while
     * connected. While it is false, the offline layer stays up even after a load completes.
     */
    private boolean networkOk = true;//当前页面是否网络连接成功
    private boolean baiChuanMode;//从百川打过来
    /**
     * Created while the activity is constructed, so hideProgressTask runs on that thread's looper,
     * the UI thread.
     */
    private Handler mainHandler = new Handler();

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (isDestroyed) {
                return;
            }
            // Runs after every finished page, including reloads and in-page navigations, so each
            // page loaded here gets the bridge script appended.
            injectBridgeScript();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.log("Base2Activity", "onReceivedError: " + errorCode + "," + description);
            // The offline layer set here is not cleared at 100% progress, because
            // onProgressChanged hides it only when networkOk is true.
            networkOk = false;
            ViewUtil.setVisibilityIfChanged(noNetworkLayout3, View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
            // Refuses the load on any certificate error without asking the user, so such pages
            // never render.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("Base2Activity", "shouldOverrideUrlLoading: " + url);
            // Only in baiChuanMode is an address that starts with the fixed payment-page prefix or
            // contains pay_order_id reported. Returning false lets the WebView load every address
            // itself in both modes.
            if (baiChuanMode) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("https://maliprod.alipay.com/w/trade_pay.do") || url.contains("pay_order_id")) {
                        reportPaymentUrl(url);
                    }
                }
            }
            return false;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (isDestroyed) {
                return;
            }
            LogUtils.log("Base2Activity", "onProgressChanged: " + newProgress);
            // Below 100, any pending hide is cancelled, so a new load that starts within 100 ms of
            // the last one finishing keeps the bar visible.
            if (newProgress < 100) {
                mainHandler.removeCallbacks(hideProgressTask);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                mainHandler.postDelayed(hideProgressTask, 100);
                if (networkOk) {
                    ViewUtil.setVisibilityIfChanged(noNetworkLayout3, View.GONE);
                }
                // A null pageTitle sets null text, which clears the title. An address-like title
                // leaves the current text unchanged.
                if (pageTitle == null || !isUrl(pageTitle)) {
                    setTitleText(pageTitle);
                }
            }
            // The bar value is updated on every callback, including the final 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (isDestroyed) {
                return;
            }
            // Empty titles are ignored so the previous title stays.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            pageTitle = title;
            if (!isUrl(title)) {
                setTitleText(pageTitle);
            }
        }
    };

    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when
            // loading ends.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // reload_tv is a button inside the offline layer, wired up in initState.
            switch (view.getId()) {
                case R.id.iv_left://返回按钮
                    finish();
                    break;
                case R.id.iv_right:
                    showSharePopup();
                    break;
                case R.id.reload_tv:
                    retryLoad();
            }
        }
    };


    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    private void reportPaymentUrl(String url) {
        // Called for every matching address the main WebView loads, so one payment flow can report
        // more than once.
        BaichuanHelper.pullOrder(url, false);
    }

    /**
     * 设置TitleView文字
     *
     * @param text
     */
    private void setTitleText(String text) {
        titleView.setText(text);
    }

    private void updateArrow(boolean isUp) {
        // While the sheet is shown, the tb_arrow_down drawable is used; on dismiss, tb_arrow_up.
        if (isUp) {
            arrowIcon.setImageResource(R.drawable.tb_arrow_down);
        } else {
            arrowIcon.setImageResource(R.drawable.tb_arrow_up);
        }
    }

    /**
     * 显示底部可弹出的页面
     *
     * @param url
     */
    private void showBottomPopup(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only the first call builds the sheet and loads its address. Later calls just toggle
        // visibility, so a different url passed afterwards is not loaded.
        if (bottomPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.web_browser_bottom, null);
            // The popup fills the screen with clipping off. bottomBackground covers the area
            // outside the web content and dismisses the sheet when tapped.
            bottomPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomPopup.setClippingEnabled(false);
            bottomPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.trans));
            // Being focusable with a background drawable lets the back key dismiss the sheet
            // before the activity sees it.
            bottomPopup.setFocusable(true);

            // Resets the arrow however the sheet closes: by tapping the background, pressing back
            // or a second toggle.
            bottomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateArrow(false);
                }
            });
            bottomPopup.setAnimationStyle(R.style.ppw_m_coupon);

            bottomWebView = (WebView) contentView.findViewById(R.id.bottom_webview);
            bottomBackground = contentView.findViewById(R.id.bottom_background);
            WebViewUtils.setup(bottomWebView);
            bottomBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopup.dismiss();
                }
            });
            // Like the main client, this one refuses certificate errors and lets the WebView load
            // every link itself, but it reports no payment addresses.
            WebViewClient blankWebViewClient = new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
                    sslErrorHandler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.log("Base2Activity", "shouldOverrideUrlLoading: " + url);
                    return false;
                }
            };
            BaichuanHelper.openUrl(this, url, "", "2",
                    bottomWebView, blankWebViewClient, new WebChromeClient());
        }
        if (bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        } else {
            // A positive y offset with BOTTOM gravity lifts the sheet so it sits above the bar.
            // For example, a 120 px bar puts the sheet's bottom edge 120 px above the screen
            // bottom.
            int yoff = bottomLayout.getHeight();
            bottomPopup.showAtLocation(bottomLayout, Gravity.BOTTOM | Gravity.LEFT, 0, yoff);
            updateArrow(true);
        }
    }

    private void injectBridgeScript() {
        // The javascript: URL runs in the current page without navigating; it appends a script
        // element that loads a remote file into the first body element.
        webView.loadUrl("javascript:(function(){var s = document.createElement('script'); s.setAttribute('src', 'https://static.example/resources/bridgelayout.js');s.setAttribute('type', 'text/javascript');document.getElementsByTagName('body')[0].appendChild(s);})()");
    }

    /**
     * 初始化支持电商数据的底部跳转栏
     * 目前t=优惠券简介，按"|"分隔
     * 一段时底部展示一行，两段时分两行显示
     */
    @Deprecated
    private void initBottomBar() {
        final String targetUrl = intentUri.getQueryParameter("openurl2");
        String t = intentUri.getQueryParameter("t");
        // The bar is shown only when both the summary t and the target openurl2 are present.
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(targetUrl)) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomPopup(targetUrl);
            }
        });
        // split takes a regex, so the pipe is escaped. Trailing empty parts are dropped, so "a|"
        // gives one part. Three or more parts match neither branch, and the title views keep their
        // layout defaults.
        String[] split = t.split("\\|");
        int length = split.length;
        if (length == 1) {
            //一行，可能比较长
            bottomTitle1.setVisibility(View.GONE);
            bottomTitle2.setVisibility(View.GONE);
            bottomTitleCenter.setVisibility(View.VISIBLE);
            String oneContent = split[0];
            int lingquanIndex = oneContent.indexOf("\u9886");
            int quanIndex = oneContent.lastIndexOf("\u5238");
            // Highlighting needs both markers past index 0. Example: first marker at 2 and last at
            // 5 in a 7-char line gives result1 = chars 0..2, result2 = chars 3..4 in red, result3
            // = chars 5..6. It also requires the last marker to come after the first one.
            if (lingquanIndex > 0 && quanIndex > lingquanIndex) {
                String result1 = oneContent.substring(0, lingquanIndex + 1);
                String result3 = oneContent.substring(quanIndex, oneContent.length());
                String result2 = oneContent.substring(lingquanIndex + 1, quanIndex);
                SpannableString spannableString = new SpannableString(result2);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textcolor_ff4d53));
                spannableString.setSpan(colorSpan, 0, result2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomTitleCenter.setText(result1);
                bottomTitleCenter.append(spannableString);
                bottomTitleCenter.append(result3);
            } else {
                bottomTitleCenter.setText(oneContent);
            }
        } else if (length == 2) {
            bottomTitle1.setVisibility(View.VISIBLE);
            bottomTitle2.setVisibility(View.VISIBLE);
            bottomTitleCenter.setVisibility(View.GONE);
            String oneContent = split[0];
            // Text before the three-character marker is shown in red and the marker is appended
            // after it unstyled. With the marker at index 0 there is no prefix, so the whole first
            // part is shown plain.
            int quanhoujiaIndex = oneContent.indexOf("\u5238\u540e\u4ef7");
            if (quanhoujiaIndex > 0) {
                String result2 = oneContent.substring(0, quanhoujiaIndex);
                SpannableString spannableString = new SpannableString(result2);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textcolor_ff4d53));
                spannableString.setSpan(colorSpan, 0, result2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomTitle1.setText(spannableString);
                bottomTitle1.append("\u5238\u540e\u4ef7");
            } else {
                bottomTitle1.setText(split[0]);
            }
            // The second part is always shown as given, without styling.
            bottomTitle2.setText(split[1]);
        }
        // The sheet opens automatically once per shopid, and ReadRecordCache records each id after
        // showing it. post waits for layout so bottomLayout.getHeight() in showBottomPopup is not
        // zero.
        final String shopId = intentUri.getQueryParameter("shopid");
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        if (ReadRecordCache.containsShopId(shopId)) {
            return;
        }
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                showBottomPopup(targetUrl);
                ReadRecordCache.addShopId(shopId);
            }
        });
    }

    @Override
    protected void initView() {
        // The bottom bar exists only in baiChuanMode; initListener already hid it for plain pages.
        if (baiChuanMode) {
            pageUrl = HuimScheme.openInWebView(this, intentUri, webView, webViewClient, webChromeClient);
            initBottomBar();
        } else {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void initData() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);
        noNetworkLayout3 = findViewById(R.id.nonetwork_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        bottomTitle1 = (TextView) findViewById(R.id.tv_bottom_title1);
        bottomTitle2 = (TextView) findViewById(R.id.tv_bottom_title2);
        bottomTitleCenter = (TextView) findViewById(R.id.tv_bottom_title_center);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    protected void initListener() {
        // Both modes get the shared WebView setup, but only plain mode attaches the clients here,
        // since baiChuanMode hands them to openInWebView in initView.
        WebViewUtils.setup(webView);
        if (!baiChuanMode) {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initState() {
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        findViewById(R.id.reload_tv).setOnClickListener(clickListener);
    }

    /**
     * 重新加载网页
     */
    private void retryLoad() {
        // networkOk is reset before reloading so a successful reload can clear the offline layer
        // at 100%. With no connection, only a toast is shown and the layer stays.
        if (NetworkUtils.isConnected(this)) {
            networkOk = true;
            reloadWebView();
        } else {
            ToastUtil.showUpdatingToast(this, getString(R.string.load_error));
        }
    }

    private void reloadWebView() {
        webView.reload();
    }

    private void openInBrowser() {
        // The current address is preferred so the browser opens the page the user navigated to,
        // not the start page. If no app can handle it, nothing happens.
        String cur = webView.getUrl();
        if (TextUtils.isEmpty(cur)) {
            cur = pageUrl;
        }
        if (TextUtils.isEmpty(cur)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(cur));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 显示分享按钮点击后的浮层
     */
    private void showSharePopup() {
        if (sharePopup == null) {
            sharePopup = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_web_browser, null);
            sharePopup.setContentView(contentView);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setTouchable(true);
            sharePopup.setFocusable(true);
            sharePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.trans));
            sharePopup.setAnimationStyle(R.style.ppw_web_browser);

            sharePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch go through normal handling, so outside
                    // touches still dismiss the popup.
                    return false;
                }
            });

            View.OnClickListener popListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the open-in-browser and refresh items close the popup; share and any
                    // other view return early and leave it open.
                    if (v.getId() == R.id.layout_share) {
                        //分享，不支持
                        return;
                    } else if (v.getId() == R.id.layout_open_browse) {
                        //浏览器中打开
                        openInBrowser();
                    } else if (v.getId() == R.id.layout_refresh) {
                        reloadWebView();
                    } else {
                        return;
                    }
                    sharePopup.dismiss();
                }
            };
            contentView.findViewById(R.id.layout_share).setOnClickListener(popListener);
            contentView.findViewById(R.id.layout_open_browse).setOnClickListener(popListener);
            contentView.findViewById(R.id.layout_refresh).setOnClickListener(popListener);
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            int[] location = new int[2];
            toolbar.getLocationOnScreen(location);
            // The offset is the toolbar's bottom edge on screen. For example, a toolbar at y 72
            // with height 168 puts the popup at 240 from the top, right-aligned.
            int yoff = location[1] + toolbar.getHeight();
            sharePopup.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, 0, yoff);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("WebBrowserActivity", "onActivityResult: " + requestCode);
        // Every result is forwarded unfiltered to CallbackContext, and super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        // The mode must be read before the init steps, which branch on it.
        baiChuanMode = getIntent().getBooleanExtra("isBaiChuan", false);

        if (baiChuanMode) {
            //从百川打过来的
            intentUri = getIntent().getParcelableExtra("uri");
        } else {
            pageUrl = getIntent().getStringExtra("url");
        }

        initData();
        initListener();
        initState();
        initView();
    }

    @Override
    public void onDestroy() {
        // Both WebViews are destroyed and the sheet is dismissed before the SDK shutdown and
        // super. The pending progress hide is removed so it cannot run after teardown.
        if (webView != null) {
            WebViewUtils.destroy(webView);
        }
        if (bottomPopup != null && bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        }

        if (bottomWebView != null) {
            WebViewUtils.destroy(bottomWebView);
        }
        AlibcTradeSDK.destory();
        mainHandler.removeCallbacks(hideProgressTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the main WebView's history first and closes the activity only when there is
        // no history left; returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            // Nulling the field makes the next showSharePopup build a fresh popup and listeners.
            sharePopup = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
