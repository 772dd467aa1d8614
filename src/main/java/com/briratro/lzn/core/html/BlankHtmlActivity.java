/*
 * Hosts a web page in a WebView inside a swipe-to-refresh layout, loading each URL with headers
 * from WebViewUtils and exposing a JavaScript bridge that page scripts reach as "JSInterface".
 * Scripts use the bridge to set up the toolbar (right-hand text or search icon, share icon), open
 * login, phone binding, routes, the external browser and the update check, and to start shares.
 * Share outcomes go back to the page by running its isShareSuccess function with a type, a status
 * and an extra value. onCreate runs initView, initData, initListener and initState in that order.
 * currentUrl is kept current by the WebViewClient and reused for refreshes and the reload after
 * login.
 */
package com.briratro.lzn.core.html;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.activity.UpdateProgressActivity;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.personInfo.activity.BindTelActivity;
import com.briratro.lzn.core.search.SqtSearchActivity;
import com.briratro.lzn.core.share.ShareDialog;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.util.ClipboardUtils;
import com.briratro.lzn.util.PackageUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge methods run on a WebView background thread rather than the main thread, which is why
 * every bridge method that touches views posts its work through runOnUiThread.
 */
public class BlankHtmlActivity extends BaseFragActivity implements
        View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private TextView titleView;
    /**
     * Read from the "url" extra in initView; it stays null when the intent carries no extras.
     */
    private String initialUrl;
    /**
     * Updated in onPageStarted for every page, so refreshes, the right-text reload and the
     * post-login reload target the page being shown, not initialUrl; null before the first page
     * starts.
     */
    private String currentUrl;
    private String navBarText;
    /**
     * Set by runNavBarJump; when empty, a tap on the right-hand text reloads currentUrl instead of
     * routing.
     */
    private String navBarJumpTarget;
    /**
     * The five share fields are filled by runNavBarShare and read later by shareViaDialog when the
     * share icon is tapped; shareExtra is echoed back to the page as the third isShareSuccess
     * argument.
     */
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImageUrl;
    private String shareExtra;
    private TextView backButton;
    private TextView closeButton;
    private TextView rightTextView;
    private ImageView shareButton;
    private ImageView searchButton;
    /**
     * Request code for the login screen opened from openLoginView; onActivityResult matches on it.
     */
    private final int loginRequestCode = 5;
    private final String baseUrl = "http://h5.shop.example/";
    /**
     * isTrustedUrl appends "/" to this prefix, so a longer host name that merely starts with the
     * same characters does not match.
     */
    private final String testBaseUrl = "http://h5test.shop.example";
    /**
     * On its own this prefix is not enough; isTrustedUrl also requires UrlRouter.isLanHost to
     * accept the parsed host.
     */
    private final String lanBaseUrl = "http://192.";
    /**
     * Created during construction on the main thread, so delayed runnables posted here run on the
     * UI thread; onDestroy removes them all.
     */
    private Handler handler = new Handler();

    private Map<String, String> buildHeaders(String url) {
        return WebViewUtils.getHeaders(this, url);
    }

    /**
     * Returns true when the URL starts with baseUrl, with testBaseUrl plus "/", with a non-empty
     * UrlConfig.BASE_H5_URL, or with the LAN prefix on a host UrlRouter accepts. A URL with no
     * parsable host can still pass through the first three prefix checks, because the host is only
     * consulted for the LAN case.
     */
    private boolean isTrustedUrl(String url) {
        String host = Uri.parse(url).getHost();
        return url.startsWith(baseUrl) || url.startsWith(testBaseUrl + "/")
                || (!TextUtils.isEmpty(UrlConfig.BASE_H5_URL) && url.startsWith(UrlConfig.BASE_H5_URL))
                || (url.startsWith(lanBaseUrl) && host != null && UrlRouter.isLanHost(host));
    }

    /**
     * 需要用来展示的Url
     */
    public static void launch(Context context, String url) {
        // The URL travels as the "url" extra, which initView reads back.
        Intent intent = new Intent();
        intent.setClass(context, BlankHtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public class JavaScriptInterface {
        private Activity activity;

        public JavaScriptInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void showImage(String url) {
        }

        @JavascriptInterface
        public String getClipboard() {
            // Returns the clipboard text synchronously, as the return value of the script call.
            return ClipboardUtils.getText(BlankHtmlActivity.this);
        }

        @JavascriptInterface
        public void closeApp() {
            activity.finish();
        }

        @JavascriptInterface
        public void forceUpdate() {
            checkForUpdate();
        }

        @JavascriptInterface
        public void showHTML(String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable, so only the OK button closes it; the message is the raw
                    // string the page passed.
                    new AlertDialog.Builder(BlankHtmlActivity.this).setTitle("HTML")
                            .setMessage(html)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(false).create().show();
                }
            });
        }

        @JavascriptInterface
        public void openAddAddress() {

        }

        @JavascriptInterface
        public void runJumpBridge(String stageLink) {
            // runJumpBridge and runJumpStation both hand the link to UrlRouter.route unchanged.
            UrlRouter.route(BlankHtmlActivity.this, stageLink);
        }

        @JavascriptInterface
        public void runJumpStation(String stageLink) {
            UrlRouter.route(BlankHtmlActivity.this, stageLink);
        }

        @JavascriptInterface
        public void openLoginView() {
            Intent intent = new Intent(BlankHtmlActivity.this,
                    LoginActivity.class);
            // On RESULT_OK, onActivityResult refreshes the login state and reloads currentUrl.
            startActivityForResult(intent, loginRequestCode);
        }

        @JavascriptInterface
        public void runNavBarJump(String toptext, String topbtnLink) {
            // Stored before the UI post so the target is already in place for the right-text click
            // handler, even when the search icon is shown instead.
            navBarText = toptext;
            navBarJumpTarget = topbtnLink;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This one fixed label shows the search icon and leaves the right-hand text
                    // hidden; any other label is shown as text.
                    if ("搜券通".equals(toptext)) {
                        searchButton.setVisibility(View.VISIBLE);
                    } else {
                        rightTextView.setText(navBarText);
                        rightTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void runNavBarShare(String Title, String Content,
                                   String sinaTwitterUrl, String Imageurl, String pointInfo) {
            // Only stores the data and reveals the share icon; nothing is shared until the user
            // taps it and picks a platform.
            shareTitle = Title;
            shareContent = Content;
            shareUrl = sinaTwitterUrl;
            shareImageUrl = Imageurl;
            shareExtra = pointInfo;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void openBindPhone() {
            // Opens the binding screen only when LoginState reports no stored phone number;
            // otherwise the call does nothing.
            if (!LoginState.hasTel(BlankHtmlActivity.this)) {
                Intent intent = new Intent(BlankHtmlActivity.this,
                        BindTelActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void runOpenBrowser(String openpageLink) {
            // A null or empty link is ignored; otherwise the link is handed to the system as a
            // VIEW intent.
            if (!TextUtils.isEmpty(openpageLink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(openpageLink));
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void runShareTimeline(String sharetitle, String sharecontent,
                                     String sharelink, String shareImgUrl, String pointInfo) {
            // The toast does not stop anything; doShare runs whatever checkPackage returns.
            if (PackageUtils.checkPackage("com.tencent.mm")) {
                ToastUtil.showUpdatingToast(BlankHtmlActivity.this, "您还没有安装微信");
            }
            doShare(sharetitle, sharecontent, sharelink, shareImgUrl,
                    WechatMoments.NAME, pointInfo, "timeline");
        }

        @JavascriptInterface
        public void runShareFriends(String sharetitle, String sharecontent,
                                    String sharelink, String shareImgUrl, String pointInfo) {
            if (PackageUtils.checkPackage("com.tencent.mm")) {
                ToastUtil.showUpdatingToast(BlankHtmlActivity.this, "您还没有安装微信");
            }
            doShare(sharetitle, sharecontent, sharelink, shareImgUrl,
                    Wechat.NAME, pointInfo, "friends");
        }

        @JavascriptInterface
        public void runShareQQ(String sharetitle, String sharecontent,
                               String sharelink, String shareImgUrl, String pointInfo) {
            // Unlike the other two share methods, there is no package check before sharing to QQ.
            doShare(sharetitle, sharecontent, sharelink, shareImgUrl,
                    QQ.NAME, pointInfo, "qq");
        }
    }

    /**
     * Shares the fields stored by runNavBarShare through ShareManager. Each of the three callbacks
     * dismisses the dialog on the UI thread and then reports to the page with shareType and the
     * matching status.
     */
    private void shareViaDialog(String platform, final ShareDialog dialog, final String shareType) {
        ShareManager.share(this, shareTitle, shareContent, shareImageUrl, shareUrl, platform, new ShareManager.ShareCallback() {
            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                // Running a javascript: URL calls the function in the loaded page. With shareType
                // "qq" and shareExtra "p1" the call is isShareSuccess('qq','cancel','p1'); a null
                // shareExtra is concatenated as the text null.
                webView.loadUrl("javascript:isShareSuccess('"+shareType+"','cancel','"
                        + shareExtra + "')");
            }
            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                webView.loadUrl("javascript:isShareSuccess('"+shareType+"','success','"
                        + shareExtra + "')");
            }
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                webView.loadUrl("javascript:isShareSuccess('"+shareType+"','error','"
                        + shareExtra + "')");
            }
        });
    }

    /**
     * 分享对话框
     */
    private void showShareDialog() {
        final ShareDialog dialog = new ShareDialog(this);
        // 点击外部不能取消对话框
        dialog.setCanceledOnTouchOutside(false);
        // The friend listener maps to WechatMoments with type "timeline", and the weixin listener
        // maps to Wechat with type "friends", matching runShareTimeline and runShareFriends.
        dialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
            @Override
            public void onClick() {
                shareViaDialog(WechatMoments.NAME, dialog, "timeline");
            }
        });
        dialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
            @Override
            public void onClick() {
                shareViaDialog(Wechat.NAME, dialog, "friends");
            }
        });
        dialog.listeners.setQqListener(new ShareDialog.QqListener() {
            @Override
            public void onClick() {
                shareViaDialog(QQ.NAME, dialog, "qq");
            }
        });
        dialog.listeners.setCancelListener(new ShareDialog.CancelListener() {
            @Override
            public void onClick() {
                // Closing the dialog this way sends nothing to the page; only a platform choice
                // leads to an isShareSuccess call.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 检查版本并提示用户更新
     */
    private void checkForUpdate() {
        // POSTs to the version-detection URL and parses the reply into BaseModel2 through the
        // TypeToken. Successes go to createUpdateListener and failures to this class's error
        // listener.
        executeRequest(new GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>>(
                Method.POST,
                UrlConfig.GET_DETECTION_VERSION,
                new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
                }.getType(), createUpdateListener(),
                createDefaultErrorListener()) {
        }, false);
    }

    private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> createUpdateListener() {
        return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
            @Override
            public void onResponse(
                    BaseModel2<HomeCampaingModel, UpdateModel> updatemodel) {
                // The response can arrive after the activity is destroyed, so it is dropped then.
                if (isDestroyed) {
                    return;
                }
                // An update screen opens only when ret is 0 and the returned update URL is
                // non-empty; any other reply is ignored silently.
                if (updatemodel.getRet() == 0) {
                    UpdateModel dataver = updatemodel.getDataver();
                    if (!TextUtils.isEmpty(dataver.getUrl())) {
                        UpdateProgressActivity.start(activity,
                                dataver.getUrl());
                    }
                }
            }
        };
    }

    /**
     * 分享到微信朋友圈、微信好友或QQ
     */
    protected void doShare(String shareContent, String shareDec,
                           String shareurl, String imgurl, String typeflag, String pointinfo,
                           String shareFlag) {

        // Builds web-page share parameters; QQ takes the link as the title URL and the other
        // platforms take it as the plain URL. The listener toasts the outcome and reports it to
        // the page with shareFlag and pointinfo, in the same form as shareViaDialog.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareContent);
        sp.setText(shareDec);
        sp.setImageUrl(imgurl);
        if (typeflag.equals(QQ.NAME)) {
            sp.setTitleUrl(shareurl);
        } else {
            sp.setUrl(shareurl);
        }
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qzone = ShareSDK.getPlatform(typeflag);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                ToastUtil.showUpdatingToast(BlankHtmlActivity.this, "分享失败");
                webView.loadUrl("javascript:isShareSuccess('" + shareFlag
                        + "','error','" + pointinfo + "')");
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                ToastUtil.showUpdatingToast(BlankHtmlActivity.this, "分享成功");
                webView.loadUrl("javascript:isShareSuccess('" + shareFlag
                        + "','success','" + pointinfo + "')");
            }

            @Override
            public void onCancel(Platform plat, int action) {
                ToastUtil.showUpdatingToast(BlankHtmlActivity.this, "分享取消");
                webView.loadUrl("javascript:isShareSuccess('" + shareFlag
                        + "','cancel','" + pointinfo + "')");
            }
        });
        qzone.share(sp);
    }


    @Override
    public Response.ErrorListener createDefaultErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                loadingDialog.dismissLoading();
                canTouch = true;
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        PrefsHelper.putBoolean(BlankHtmlActivity.this,
                                "is_login", false);
                        PrefsHelper.clearPrefs(BlankHtmlActivity.this,
                                "userInfo");
                        Intent intent = new Intent(BlankHtmlActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    protected void initView() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getString with a default value exists only from API 12, so older devices use
            // the one-argument form; there a missing key leaves null, while newer ones get "".
            if (Build.VERSION.SDK_INT < 12) {
                initialUrl = getIntent().getExtras().getString("url");
            } else {
                initialUrl = getIntent().getExtras().getString("url", "");
            }
        }
    }

    @Override
    protected void initData() {
        // Only looks views up; initListener and initState use these fields, so this must run
        // before them.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title_middle);
        backButton = (TextView) findViewById(R.id.goods_back);

        closeButton = (TextView) findViewById(R.id.goods_close);
        shareButton = (ImageView) findViewById(R.id.right_iv);
        rightTextView = (TextView) findViewById(R.id.right_tv);
        searchButton = (ImageView) findViewById(R.id.iv_search);
    }

    @Override
    protected void initListener() {

        refreshLayout.setColorSchemeResources(R.color.key, R.color.key,
                R.color.key);
        refreshLayout.setRefreshing(false);

        // Both toolbar extras start hidden and appear only when the page calls runNavBarShare or
        // runNavBarJump.
        shareButton.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        WebViewUtils.initSettings(webView);

        // Page scripts call the bridge methods under the name "JSInterface".
        webView.addJavascriptInterface(new JavaScriptInterface(this),
                "JSInterface");

        webView.setWebViewClient(new CustomWebViewClient(this) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is set again here from the finished page, after onReceivedTitle may
                // already have set it.
                titleView.setText(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate fails, instead of
                // proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An http or https link outside the trusted prefixes opens in WebBrowserActivity
                // and stays out of this WebView; trusted links and other schemes go to
                // CustomWebViewClient. For example, a link on an unlisted host is handed off,
                // while one under baseUrl loads here.
                if (url != null && url.startsWith("http") && !isTrustedUrl(url)) {
                    WebBrowserActivity.start(BlankHtmlActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue,
                        result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (isDestroyed) {
                    return;
                }

                // The loading dialog and refresh indicator are cleared only when progress reaches
                // 100.
                if (newProgress == 100) {
                    dismissLoading();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                titleView.setText(t);
            }

        });
        // The task given to runAfterLogin loads initialUrl with headers built when the task runs.
        runAfterLogin(new BaseTask() {
            @Override
            public void doWork() {
                webView.loadUrl(initialUrl, buildHeaders(initialUrl));
            }
        });

        showLoading();
        // Passing false clears only the in-memory cache, not cached files on disk, before the
        // first load.
        webView.clearCache(false);
        webView.loadUrl(initialUrl, buildHeaders(initialUrl));
    }

    @Override
    protected void initState() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads with freshly built headers; the runnable below switches the indicator
                // off after 4000 ms even if progress never reaches 100, and skips this once the
                // activity is destroyed.
                webView.loadUrl(currentUrl, buildHeaders(currentUrl));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }

                        refreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no jump target the text acts as a reload, showing the indicator for 600 ms;
                // with a target it routes through UrlRouter.
                if (TextUtils.isEmpty(navBarJumpTarget)) {
                    refreshLayout.setRefreshing(true);
                    webView.loadUrl(currentUrl, buildHeaders(currentUrl));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 600);
                } else {
                    UrlRouter.route(BlankHtmlActivity.this,
                            navBarJumpTarget);
                }
            }
        });
        // Search goes through the activity's own onClick, which switches on the view id.
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the login state is pushed to WebViewUtils and the cache is
        // cleared, so reloading currentUrl sends the new headers.
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            WebViewUtils.updateLoginState(this);
            webView.clearCache(false);
            webView.loadUrl(currentUrl, buildHeaders(currentUrl));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is routed here; every other view has its own listener.
        switch (v.getId()) {
            case R.id.iv_search:
                SqtSearchActivity.start(this, null);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_html);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        // Order matters: the URL is read first, then views are found, then the WebView is
        // configured and starts loading, and only then are the click and refresh handlers
        // attached.
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runnables so none of them touches the refresh layout after the
        // WebView is torn down.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // webView is set to null afterwards, so a second pass through onDestroy skips
            // teardown.
            WebViewUtils.destroy(webView, refreshLayout);
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through WebView history and reveals the close button for a quick exit; at the
        // first page it finishes the activity. Either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (closeButton.getVisibility() == View.GONE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
