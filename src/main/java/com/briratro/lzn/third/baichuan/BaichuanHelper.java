/*
 * Static entry points for the Alibc trade SDK: they open the cart, item detail pages or arbitrary
 * URLs, start SDK initialisation and post order ids to a tracking endpoint. openPage and openUrl
 * build the same display settings. They use taoke params from createTaokeParams and pass a new
 * BaiChunaCallback, which calls pullOrder with isConfirm true when a payment succeeds. initSdk
 * only starts the asynchronous init and logs how it ends.
 */
package com.briratro.lzn.third.baichuan;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.android.volley.Request;
import com.android.volley.Response;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

public class BaichuanHelper {
    /**
     * Builds a new params object on every call, so no open shares mutable taoke state with
     * another. The null check makes sure extraParams exists before the app key is put into it.
     */
    private static AlibcTaokeParams createTaokeParams() {
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.pid = "YOUR_TAOKE_PID";
        if (taokeParams.extraParams == null) {
            taokeParams.extraParams = new HashMap<>();
        }
        taokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APP_KEY");
        return taokeParams;
    }

    /**
     * Passes no type and no isv code, so the page opens in Auto mode with the taobao client, with
     * a null WebView and default clients.
     */
    public static void openMyCarts(Activity activity) {
        openPage(activity, null, null, new AlibcMyCartsPage(), null, new WebViewClient(), new WebChromeClient());
    }


    public static void openMyCartsWithView(Activity activity, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        openPage(activity, null, null, new AlibcMyCartsPage(), webView, webViewClient, webChromeClient);
    }

    /**
     * Shared path for page-based opens; the page's class decides the biz code that goes to
     * AlibcTrade.openByBizCode.
     */
    private static void openPage(Activity activity, String type, String isvCode, AlibcBasePage page, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        LogUtils.debug("百川", "打开百川BizCode: " + page);

        AlibcShowParams alibcShowParams = new AlibcShowParams();

        String clientType;
        // Type "1" means native taobao, "3" means native tmall, and anything else, null included,
        // means Auto mode with taobao.
        if ("1".equals(type) || "3".equals(type)) {
            alibcShowParams.setOpenType(OpenType.Native);
            if ("3".equals(type)) {
                clientType = "tmall";
            } else {
                clientType = "taobao";
            }
        } else {
            clientType = "taobao";
            alibcShowParams.setOpenType(OpenType.Auto);
        }

        alibcShowParams.setClientType(clientType);

        // Sets the back URL passed to the SDK. If the native open fails, the download fallback
        // mode is used.
        alibcShowParams.setBackUrl("alisdk://");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);

        AlibcTaokeParams alibcTaokeParams = createTaokeParams();

        Map<String, String> exParams = new HashMap<>();
        // isv_code is added only when non-empty, so a null or "" isvCode sends an empty
        // extra-params map.
        if (!TextUtils.isEmpty(isvCode)) {
            exParams.put("isv_code", isvCode);
        }

        // Detail pages get "detail" and cart pages get "cart"; any other page subclass keeps an
        // empty biz code.
        String bizCode = "";
        if (page instanceof AlibcDetailPage) {
            bizCode = "detail";
        } else if (page instanceof AlibcMyCartsPage) {
            bizCode = "cart";
            alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        }

        AlibcTrade.openByBizCode(activity, page, webView, webViewClient, webChromeClient, bizCode, alibcShowParams, alibcTaokeParams, exParams, new BaiChunaCallback());
    }

    /**
     * content_id goes straight into AlibcDetailPage; type and isvCode follow the rules in
     * openPage.
     */
    public static void openDetail(Activity activity, String content_id, String isvCode, String type, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        openPage(activity, type, isvCode, new AlibcDetailPage(content_id), webView, webViewClient, webChromeClient);
    }

    /**
     * Uses the same type-to-client mapping, back URL and fallback as openPage, but opens by URL
     * with an empty biz code.
     */
    public static void openUrl(Activity activity, String url, String isvCode, String type, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        LogUtils.debug("百川", "打开百川url: " + url);

        AlibcShowParams alibcShowParams = new AlibcShowParams();

        String clientType;
        if ("1".equals(type) || "3".equals(type)) {
            alibcShowParams.setOpenType(OpenType.Native);
            if ("3".equals(type)) {
                clientType = "tmall";
            } else {
                clientType = "taobao";
            }
        } else {
            clientType = "taobao";
            alibcShowParams.setOpenType(OpenType.Auto);
        }

        alibcShowParams.setClientType(clientType);

        alibcShowParams.setBackUrl("alisdk://");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);

        AlibcTaokeParams alibcTaokeParams = createTaokeParams();

        Map<String, String> exParams = new HashMap<>();
        // Unlike openPage, isv_code is always put here, even when isvCode is null or empty.
        exParams.put("isv_code", isvCode);

        String bizCode = "";

        AlibcTrade.openByUrl(activity, bizCode, url, webView, webViewClient, webChromeClient, alibcShowParams, alibcTaokeParams, exParams, new BaiChunaCallback());
    }


    /**
     * Ignores the url and always returns false.
     */
    public static boolean isIntercepted(String url) {
        return false;
    }

    public static void initSdk(Application application) {
        AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.info("百川", "AlibcTradeSDK.asyncInit success");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.error("百川", "AlibcTradeSDK.asyncInit onFailure: " + code + ", msg: " + msg);
            }
        });
    }

    /**
     * Queues a POST to UrlConfig.POST_TRACKING, then records an analytics event straight away,
     * whatever the request's outcome. With isConfirm true that is a finished payment; otherwise it
     * is a submitted one.
     */
    public static void pullOrder(final String tkOrderId, final boolean isConfirm) {
        LogUtils.error("百川", "pullOrder: " + isConfirm + ", " + tkOrderId);
        GsonRequest<BaseModel> requst = new GsonRequest<BaseModel>(Request.Method.POST,
                UrlConfig.POST_TRACKING, BaseModel.class, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // The response is only logged, and failures go to the shared default error
                // listener.
                if (response != null) {
                    LogUtils.error("百川", "onResponse: " + response.getRet());
                }
            }
        }, DefaultListeners.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                ApiParams params = new ApiParams();
                if (isConfirm) {
                    params.with("con2", "1");
                }
                params.with("con", tkOrderId);
                return params;
            }
        };
        VolleyManager.addRequest(requst, null);

        if (isConfirm) {
            AnalyticsHelper.onFinishPayment(AppInitializer.appContext, tkOrderId);
        } else {
            AnalyticsHelper.onSubmitPayment(AppInitializer.appContext, tkOrderId);
        }
    }
}
