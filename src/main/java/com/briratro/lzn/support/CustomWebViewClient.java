/*
 * Sends each URL the embedded page tries to load to a destination: demoapp links go to the in-app
 * router, and weixin links go to an outside app when one can take them. Other non-http schemes are
 * left to the WebView, and http loads open a new screen or stay in the same view, depending on the
 * last hit test. Certificate errors always cancel the load. The activity given to the constructor
 * launches every intent and screen.
 */
package com.briratro.lzn.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratro.lzn.core.html.BlankHtmlActivity;
import com.briratro.lzn.core.html.WebBrowserActivity;
import com.briratro.lzn.util.IntentUtils;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.UrlRouter;

public class CustomWebViewClient extends WebViewClient {

    private Activity mActivity;

    public CustomWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Any URL starting with demoapp, with or without a following ://, goes to UrlRouter and is
        // never loaded by the WebView.
        if (url.startsWith("demoapp")) {
            UrlRouter.route(mActivity, url);
            return true;
        }

        try {
            if (url.startsWith("weixin://")) {
                Intent weixinIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                // When no installed app takes the weixin intent, control falls through to the
                // scheme check below, which returns false.
                if (IntentUtils.isIntentAvailable(mActivity, weixinIntent)) {
                    mActivity.startActivity(weixinIntent);
                    return true;
                }
            }
        } catch (Exception e) {

            // A failure while parsing or starting the intent returns false, so the WebView handles
            // the URL itself.
            return false;
        }

        if (!(url.startsWith("http") || url.startsWith("https"))) {
            return false;
        }


        // The hit test describes the element last touched in this view, and its type alone picks
        // the branch below.
        WebView.HitTestResult result = view.getHitTestResult();
        LogUtils.log("test", "shouldOverrideUrlLoading: " + result + ", " + url);

        LogUtils.log("test", "hitTestResult: " + ((result == null) ? "null" : result.getType()));
        // loads with a known hit test type open in a new activity, other loads stay in this view
        if (result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // The two h5 hosts and any host UrlRouter.isLanHost accepts open in BlankHtmlActivity;
            // every other host opens in WebBrowserActivity.
            if (host != null && (host.equals("h5.demoapp.example") ||
                    host.equals("h5test.demoapp.example") ||
                    UrlRouter.isLanHost(host))) {
                BlankHtmlActivity.launch(mActivity, url);
                return true;
            }
            WebBrowserActivity.start(mActivity, url);
            return true;
        } else {
            // Loads of an unknown hit type stay in the current view.
            view.loadUrl(url);
            return true;
        }
    }

}
