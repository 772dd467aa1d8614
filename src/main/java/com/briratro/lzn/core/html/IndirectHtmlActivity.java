/*
 * Hosts a WebView page chosen by the "url" extra: the target string is sent to a GET_HTML
 * endpoint, and the page address that comes back is loaded with headers from WebViewUtils. Pages
 * call back into the activity through the object registered as "JSInterface". Those calls can
 * share to WeChat or QQ, route elsewhere, open login, or set up a nav-bar share icon or jump link
 * whose state lives in this activity's fields. For the targets "sign" and "zhuanjifen", the
 * right-hand text instead drives a two-step retroactive request flow and keeps a count in the
 * "userInfo" prefs. The onCreate order initView, initData, initListener, initState matters,
 * because each step uses the fields set by the one before.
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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.model.RetroactiveModel;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.UpdateProgressActivity;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.personInfo.activity.BindTelActivity;
import com.briratro.lzn.core.share.ShareDialog;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.ui.SignDialog;
import com.briratro.lzn.ui.SignDialogWithCancel;
import com.briratro.lzn.util.ClipboardUtils;
import com.briratro.lzn.util.PackageUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.HashMap;
import java.util.Map;

//间接的webview
public class IndirectHtmlActivity extends BaseFragActivity {
    private SwipeRefreshLayout swipeRefresh;
    private WebView webView;
    /**
     * Target string taken from the launch extras; it is passed through loadPage rather than loaded
     * directly, and its exact value selects the "sign"/"zhuanjifen" mode and the share report
     * type.
     */
    private String url;
    /**
     * currentUrl is updated on every page start and is what refresh, login return and retroactive
     * success reload; the share* fields and navBar* fields are filled only by page calls to
     * runNavBarShare and runNavBarJump.
     */
    private String currentUrl, shareTitle, shareText, shareUrl, shareImageUrl, shareCallbackId, navBarTitle, navBarUrl;
    private TextView titleView, backView, rightText, closeView;
    private ImageView rightImage;
    Logger logger = new Logger("HtmlActivity");
    /**
     * Request code used by openLoginView so that onActivityResult can recognise a return from
     * LoginActivity and reload with synced cookies.
     */
    private final int loginRequestCode = 5;
    /**
     * Debounce flag for the retroactive text button; it goes false on a click and back to true
     * 1500 ms later.
     */
    private boolean retroactiveReady = true;
    /**
     * Created when the activity is constructed on the main thread, so its delayed runnables touch
     * views safely; onDestroy clears every pending one.
     */
    private Handler handler = new Handler();

    /**
     * Packs the target under the "url" key, which initView reads back; starts with the caller's
     * context, so a non-Activity context would need FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, IndirectHtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Shares the content stored by runNavBarShare through ShareManager, then reports the outcome
     * to the page as isShareSuccess(shareType, status, callbackId), where status is "cancel",
     * "success" or "error".
     */
    private void shareWith(String site, ShareDialog dialog, String shareType) {
        ShareManager.share(this, shareTitle, shareText, shareImageUrl, shareUrl,
                site, new ShareManager.ShareCallback() {
                    @Override
                    public void onCancel() {
                        // Dismissal is posted to the UI thread, so it holds whichever thread
                        // ShareManager calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // The callback id goes through jsStringContent so it cannot break out of
                        // the single-quoted JavaScript literal; shareType is one of the fixed
                        // literals from showShareDialog.
                        webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "cancel" + "','" + jsStringContent(shareCallbackId) + "')");
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // Only a logged-in user's successful share is reported to the server; the
                        // page is told of the success either way.
                        if (LoginState.isLoggedIn(activity)) {
                            reportShareSuccess();
                        }
                        webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "success" + "','" + jsStringContent(shareCallbackId) + "')");
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "error" + "','" + jsStringContent(shareCallbackId) + "')");
                    }
                });
    }

    /**
     * Second step of the retroactive flow: posts the date returned by requestRetroactive, and
     * retroactiveResultListener handles the result.
     */
    private synchronized void retroactiveAction(final String date) {
        GsonTypeRequest<BaseModel<RetroactiveModel>> request = new GsonTypeRequest<BaseModel<RetroactiveModel>>(Request.Method.POST, UrlConfig.POST_RETROACTIVE_ACTION,
                new TypeToken<BaseModel<RetroactiveModel>>() {
                }.getType(), retroactiveResultListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("date", date);
            }
        };
        executeRequest(request, false);
    }

    /**
     * Every reload in this activity goes through here, so all of them carry the same WebViewUtils
     * headers.
     */
    private Map<String, String> headersFor(String url) {
        return WebViewUtils.getHeaders(this, url);
    }

    private static String jsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Surrogate pairs are escaped one unit at a time, which JavaScript rejoins into
                // the original character.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Opened by the share icon, which runNavBarShare makes visible; each platform button maps to a
     * ShareSDK name and to the shareType reported back to the page.
     */
    private void showShareDialog() {
        final ShareDialog dialog = new ShareDialog(this);
        // Outside touches are ignored, so the dialog closes only through a button or a share
        // callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
            @Override
            public void onClick() {
                shareWith(WechatMoments.NAME, dialog, "timeline");
            }
        });
        dialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
            @Override
            public void onClick() {
                shareWith(Wechat.NAME, dialog, "friends");
            }
        });
        dialog.listeners.setQqListener(new ShareDialog.QqListener() {
            @Override
            public void onClick() {
                shareWith(QQ.NAME, dialog, "qq");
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

    /**
     * First step of the retroactive flow: posts with no parameters and lets
     * retroactiveDialogListener show the server's message.
     */
    private synchronized void requestRetroactive() {
        GsonTypeRequest<BaseModel<RetroactiveModel>> request = new GsonTypeRequest<BaseModel<RetroactiveModel>>(Request.Method.POST, UrlConfig.POST_RETROACTIVE,
                new TypeToken<BaseModel<RetroactiveModel>>() {
                }.getType(), retroactiveDialogListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams params = new ApiParams();
                return params;
            }
        };
        executeRequest(request, false);
    }

    /**
     * Saves the returned retroactive count to prefs whenever data is present. If ret is 0, it
     * shows a confirm/cancel dialog whose confirm button calls retroactiveAction with the returned
     * date; any other ret shows a single-button dialog with the message.
     */
    private Response.Listener<BaseModel<RetroactiveModel>> retroactiveDialogListener() {
        return new Response.Listener<BaseModel<RetroactiveModel>>() {
            @Override
            public void onResponse(final BaseModel<RetroactiveModel> response) {
                final RetroactiveModel model = response.getData();
                if (model != null) {
                    PrefsHelper.putIntIn(activity, "retroactive", model.getRetroactive(), "userInfo");
                }
                if (response.getRet() == 0) {
                    final SignDialogWithCancel dialog = new SignDialogWithCancel(activity);
                    dialog.setContent(response.getMes());
                    dialog.cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retroactiveAction(model.getDate());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    final SignDialog dialog = new SignDialog(activity);
                    dialog.setContent(response.getMes());
                    dialog.sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        };
    }

    /**
     * On ret 0 it stores the new count, rebuilds the button label and reloads the current page
     * with its cache cleared; a toast shows the server message whatever ret is.
     */
    private Response.Listener<BaseModel<RetroactiveModel>> retroactiveResultListener() {
        return new Response.Listener<BaseModel<RetroactiveModel>>() {
            @Override
            public void onResponse(BaseModel<RetroactiveModel> response) {
                if (response.getRet() == 0) {
                    PrefsHelper.putIntIn(activity, "retroactive", response.getData().getRetroactive(), "userInfo");
                    rightText.setText("补签");
                    // With a count of 3 the label becomes "补签(3)"; with 0 it stays "补签".
                    int count = response.getData().getRetroactive();
                    if (count > 0) {
                        rightText.append("(" + count + ")");
                    }
                    if (!TextUtils.isEmpty(currentUrl)) {
                        webView.clearCache(true);
                        webView.loadUrl(currentUrl, headersFor(currentUrl));
                    }
                }
                Toast.makeText(activity, response.getMes(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Used where the response body does not matter; failures still go through
     * createDefaultErrorListener.
     */
    private Response.Listener<BaseModel> emptyListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {

            }
        };
    }


    /**
     * The response data is the page address to show; a non-zero ret or empty data leaves the
     * WebView as it is.
     */
    private Response.Listener<BaseModel<String>> htmlListener() {
        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> response) {
                if (response.getRet() == 0 && !TextUtils.isEmpty(response.getData())) {
                    webView.clearCache(true);
                    webView.loadUrl(response.getData(), headersFor(response.getData()));
                }
            }
        };
    }

    /**
     * Triggered by the page's forceUpdate call; versionListener acts on the reply.
     */
    private void checkVersion() {
        GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>> request = new GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>>(Request.Method.POST,
                UrlConfig.GET_DETECTION_VERSION, new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
        }.getType(), versionListener(), createDefaultErrorListener()) {
        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> versionListener() {
        return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
            @Override
            public void onResponse(BaseModel2<HomeCampaingModel, UpdateModel> response) {
                // The reply can arrive after the activity is gone, so it must not start another
                // activity then.
                if (isDestroyed)
                    return;
                if (response.getRet() == 0) {
                    UpdateModel dataver = response.getDataver();
                    // An empty update URL means nothing to download, so no update screen is
                    // opened.
                    if (!TextUtils.isEmpty(dataver.getUrl())) {
                        UpdateProgressActivity.start(activity, dataver.getUrl());
                    }
                }
            }
        };
    }

    /**
     * Uri.encode escapes the target as a query value, e.g. "a b&c" becomes "a%20b%26c", so it
     * cannot add extra parameters to the GET_HTML request.
     */
    protected synchronized void loadPage(String target) {
        String enTarget = Uri.encode(target).toString();
        GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(Request.Method.GET, UrlConfig.GET_HTML + "?" + "target=" + enTarget,
                new TypeToken<BaseModel<String>>() {
                }.getType(), htmlListener(), createDefaultErrorListener()) {
        };
        executeRequest(request, true);
    }

    /**
     * Direct ShareSDK share for page-initiated shares; unlike shareWith, it takes its content and
     * callback id per call and does not report to the server.
     */
    protected void share(String title, String text, String targetUrl, String image, final String platform, final String callbackMethod, final String shareType) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(image);
        // QQ takes the link through setTitleUrl, while the WeChat platforms take it through
        // setUrl.
        if (platform.equals(QQ.NAME)) {
            sp.setTitleUrl(targetUrl);
        } else {
            sp.setUrl(targetUrl);
        }
        sp.setShareType(4);
        Platform pl1 = ShareSDK.getPlatform(platform);
        pl1.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                ToastUtil.showUpdatingToast(IndirectHtmlActivity.this, "分享成功");
                // Reports the outcome to the page with the same isShareSuccess(shareType, status,
                // callbackId) contract that shareWith uses.
                webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "success" + "','" + jsStringContent(callbackMethod) + "')");
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                ToastUtil.showUpdatingToast(IndirectHtmlActivity.this, "分享失败");
                logger.debugIfDebug("----->分享失败 " + arg2.getMessage());
                webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "error" + "','" + jsStringContent(callbackMethod) + "')");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                ToastUtil.showUpdatingToast(IndirectHtmlActivity.this, "分享取消");
                webView.loadUrl("javascript:isShareSuccess('" + shareType + "','" + "cancel" + "','" + jsStringContent(callbackMethod) + "')");
            }
        });
        pl1.share(sp);
    }

    /**
     * Replaces the base error listener for every request in this activity. It stops the refresh
     * spinner and loading dialog and re-enables touch.
     */
    @Override
    public Response.ErrorListener createDefaultErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                dismissLoading();
                canTouch = true;
                // HTTP 401 is taken as an expired session: login prefs and "userInfo" are cleared
                // and LoginActivity is started, but not for a result, so no reload follows.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    PrefsHelper.putBoolean(IndirectHtmlActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(IndirectHtmlActivity.this, "userInfo");
                    Intent intent = new Intent(IndirectHtmlActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        };
    }

    /**
     * Only reads the target; if the extra is missing, url stays null and initListener's url.equals
     * throws.
     */
    @Override
    protected void initView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            url = getIntent().getExtras().getString("url");
        }
    }

    /**
     * Binds the views from activity_html; initListener and initState rely on them being non-null.
     */
    @Override
    protected void initData() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title_middle);
        backView = (TextView) findViewById(R.id.goods_back);
        closeView = (TextView) findViewById(R.id.goods_close);
        rightImage = (ImageView) findViewById(R.id.right_iv);
        rightText = (TextView) findViewById(R.id.right_tv);
    }

    @Override
    protected void initListener() {
        swipeRefresh.setColorSchemeResources(R.color.key, R.color.key, R.color.key);
        swipeRefresh.setRefreshing(false);
        // For "sign" and "zhuanjifen" the right text becomes the retroactive button, showing the
        // cached count; for other targets it stays hidden until runNavBarJump shows it.
        if (url.equals("sign") || url.equals("zhuanjifen")) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("补签");
            int count = PrefsHelper.getIntIn(activity, "retroactive", "userInfo");
            if (count > 0) {
                rightText.append("(" + count + ")");
            }
        } else {
            rightText.setVisibility(View.GONE);
        }
        rightImage.setVisibility(View.GONE);
        WebViewUtils.setupWebView(webView);
        // The page sees this object as window.JSInterface; its methods run on a WebView background
        // thread, not the UI thread.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        webView.setWebViewClient(new CustomWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
                titleView.setText(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on every navigation, so later reloads and the getClipboard check use
                // the page actually shown, not the first one loaded.
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // pages with invalid certificates are not loaded
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // The title updates as soon as the page reports one; onPageFinished sets it again from
            // view.getTitle().
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress clears the loading dialog and spinner even if onPageFinished is
                // late.
                if (newProgress == 100) {
                    dismissLoading();
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });
        // The task handed to runAfterLogin loads the same target; the lines after it show the
        // loading dialog and request the page straight away.
        runAfterLogin(new BaseTask() {
            @Override
            public void doWork() {
                loadPage(url);
            }
        });
        showLoading();
        loadPage(url);
    }

    @Override
    protected void initState() {
        // 监听下拉刷新
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh reloads the current page, not the original target, with its
                        // cache cleared; nothing is reloaded before the first page has started.
                        if (!TextUtils.isEmpty(currentUrl)) {
                            webView.clearCache(true);
                            webView.loadUrl(currentUrl, headersFor(currentUrl));
                        }

                        // The spinner is stopped after 4 seconds whatever the load state; the
                        // isDestroyed check keeps it from touching a torn-down layout.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed) {
                                    return;
                                }
                                swipeRefresh.setRefreshing(false);
                            }
                        }, 4000);
                    }
                }
        );
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In retroactive mode a second tap within 1500 ms of the first is ignored, so at
                // most one requestRetroactive call starts per window.
                if ((url.equals("sign") || url.equals("zhuanjifen")) && retroactiveReady) {
                    retroactiveReady = false;
                    requestRetroactive();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retroactiveReady = true;
                        }
                    }, 1500);
                } else {
                    // Taps that the debounce blocks in retroactive mode do nothing, instead of
                    // falling through to the nav-bar behaviour.
                    if (url.equals("sign") || url.equals("zhuanjifen")) {
                        return;
                    }
                    // Without a nav-bar link the button acts as a manual refresh with a 600 ms
                    // spinner; with one it routes there through UrlRouter.
                    if (TextUtils.isEmpty(navBarUrl)) {
                        swipeRefresh.setRefreshing(true);
                        if (!TextUtils.isEmpty(currentUrl)) {
                            webView.clearCache(true);
                            webView.loadUrl(currentUrl, headersFor(currentUrl));
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        }, 600);
                    } else {
                        UrlRouter.route(IndirectHtmlActivity.this, navBarUrl);
                    }
                }


            }
        });
    }

    /**
     * Tells the server a nav-bar share succeeded; type is the target itself only when it is
     * "lingyuanchou", otherwise "other", and data is always empty.
     */
    protected synchronized void reportShareSuccess() {
        GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.SUCCESS_SHARE, BaseModel.class, emptyListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                String type = url.equals("lingyuanchou") ? url : "other";
                return new ApiParams().with("type", type).with("data", "");
            }
        };
        executeRequest(request, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started by openLoginView triggers a reload; a
        // cancelled login leaves the page alone.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            WebViewUtils.syncCookies(this);
            // Cookies are synced before reloading, so the reload carries the new session;
            // clearCache(false) drops only the in-memory cache.
            webView.clearCache(false);
            if (!TextUtils.isEmpty(currentUrl)) {
                webView.loadUrl(currentUrl, headersFor(currentUrl));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature has to be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_html);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending delayed runnable, so no refresh or debounce callback runs after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (webView != null){
            // The WebView is torn down together with its refresh container and then nulled, so the
            // null check stops a second destroy.
            WebViewUtils.destroyWebView(webView,swipeRefresh);
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and closes the activity only when there is
        // none; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                closeView.getVisibility();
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

    /**
     * Bridge methods may be called from any loaded page. Those that change views post to the UI
     * thread, and the rest start activities or write fields directly.
     */
    public class JavaScriptInterface {
        private Activity activity;

        public JavaScriptInterface(Activity activity) {
            super();
            this.activity = activity;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the string from the page verbatim as a non-cancelable dialog message.
                    new AlertDialog.Builder(IndirectHtmlActivity.this).setTitle("HTML").setMessage(html).setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
                }
            });
        }

        /**
         * Warns when WeChat is missing but still attempts the share, leaving ShareSDK's error or
         * cancel callback to report the outcome.
         */
        @JavascriptInterface
        public void runShareTimeline(String title, String text, String targetUrl, String image, String callbackMethod) {
            if (PackageUtils.isNotInstalled("com.tencent.mm")) {
                ToastUtil.showUpdatingToast(IndirectHtmlActivity.this, "您还没有安装微信");
            }
            share(title, text, targetUrl, image, WechatMoments.NAME, callbackMethod, "timeline");
        }


        @JavascriptInterface
        public void runShareFriends(String title, String text, String targetUrl, String image, String callbackMethod) {
            if (PackageUtils.isNotInstalled("com.tencent.mm")) {
                ToastUtil.showUpdatingToast(IndirectHtmlActivity.this, "您还没有安装微信");
            }
            share(title, text, targetUrl, image, Wechat.NAME, callbackMethod, "friends");
        }

        @JavascriptInterface
        public void runShareQQ(String title, String text, String targetUrl, String image, String callbackMethod) {
            logger.debugIfDebug("----->分享到QQ");
            share(title, text, targetUrl, image, QQ.NAME, callbackMethod, "qq");
        }

        @JavascriptInterface
        public String getClipboard() {
            // Only the app's own pages read the clipboard; a page navigated to elsewhere gets "".
            if (!WebViewUtils.isOwnPage(currentUrl)) {
                return "";
            }
            return ClipboardUtils.getClipboardText(IndirectHtmlActivity.this);
        }

        /**
         * Starts login for a result, so onActivityResult can sync cookies and reload on success.
         */
        @JavascriptInterface
        public void openLoginView() {
            Intent intent = new Intent(IndirectHtmlActivity.this, LoginActivity.class);
            startActivityForResult(intent, loginRequestCode);
        }

        @JavascriptInterface
        public void openBindPhone() {
            // The bind screen opens only when LoginState reports no phone number; otherwise the
            // call does nothing.
            if (!LoginState.hasTel(IndirectHtmlActivity.this)) {
                Intent intent = new Intent(IndirectHtmlActivity.this, BindTelActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void closeApp() {
            // Closes only this activity, through the Activity passed to the constructor.
            activity.finish();
        }

        @JavascriptInterface
        public void showImage(String image) {

        }

        @JavascriptInterface
        public void runOpenBrowser(String url) {
            // An empty address is ignored; any other address is handed to the system ACTION_VIEW
            // chooser.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }

        /**
         * Both jump methods pass the page's string unchanged to UrlRouter; their only difference
         * is the name exposed to JavaScript.
         */
        @JavascriptInterface
        public void runJumpStation(String params) {
            UrlRouter.route(IndirectHtmlActivity.this, params);
        }

        @JavascriptInterface
        public void runJumpBridge(String info) {
            UrlRouter.route(IndirectHtmlActivity.this, info);
        }

        /**
         * Stores the share content for later and only reveals the share icon; the dialog opens
         * when the user taps it, and shareCallbackId is echoed back in isShareSuccess.
         */
        @JavascriptInterface
        public void runNavBarShare(String title, String text, String url, String imgUrl, String callback) {
            shareTitle = title;
            shareText = text;
            shareUrl = url;
            shareImageUrl = imgUrl;
            shareCallbackId = callback;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightImage.setVisibility(View.VISIBLE);
                }
            });

        }

        /**
         * The fields are set on the bridge thread before the UI update is posted, so the label and
         * the later click both see the new values.
         */
        @JavascriptInterface
        public void runNavBarJump(String title, String url) {
            navBarTitle = title;
            navBarUrl = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightText.setText(navBarTitle);
                    rightText.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public void openAddAddress() {

        }

        /**
         * Starts the version check that may open UpdateProgressActivity.
         */
        @JavascriptInterface
        public void forceUpdate() {
            checkVersion();
        }
    }


}
