// Stand-in for the Alibaba trade SDK AlibcTrade class (the real SDK is not served by any registry).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

/**
 * Opens trade pages. There is no Taobao/Tmall client or trade service here: a URL given with a
 * WebView is loaded in that WebView (as the SDK does in its H5 mode), and everything else answers
 * the callback with onFailure. No trade ever completes, so onTradeSuccess is never called.
 */
public class AlibcTrade {
    /** Failure code given when the page cannot be opened. */
    public static final int CODE_UNAVAILABLE = -1;

    public static void openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
                                     WebViewClient webViewClient, WebChromeClient webChromeClient,
                                     String bizCode, AlibcShowParams showParams,
                                     AlibcTaokeParams taokeParams, Map<String, String> exParams,
                                     AlibcTradeCallback callback) {
        callback.onFailure(CODE_UNAVAILABLE, "Alibaba trade pages are not available: " + page);
    }

    public static void openByUrl(Activity activity, String bizCode, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> exParams, AlibcTradeCallback callback) {
        if (webView == null || url == null) {
            callback.onFailure(CODE_UNAVAILABLE, "Alibaba trade pages are not available: " + url);
            return;
        }
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        webView.loadUrl(url);
    }
}
