/*
 * Gives page JavaScript a viewClose call once this object is registered on a WebView; the call
 * only logs the URL and orders.
 */
package com.briratro.lzn.core.html;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class BaiChuanJsInterface {

    @JavascriptInterface
    public void viewClose(String url, String orders) {
        Log.e("BaiChuanJsInterface", "viewClose: " + url + "," + orders);
    }
}
