package com.briratro.lzn.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.config.UrlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings, login headers and cookies, and teardown for the app's WebViews. The pages call back
 * through JS bridges, so JavaScript is on everywhere.
 */
public class WebViewUtils {

	public static void init(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	public static void setup(WebView webView) {
		init(webView);
	}

	public static void setupWebView(WebView webView) {
		init(webView);
	}

	public static void initWebView(WebView webView) {
		init(webView);
	}

	public static void initSettings(WebView webView) {
		init(webView);
	}

	public static void configure(WebView webView) {
		init(webView);
	}

	/**
	 * Headers for loadUrl. Only the app's own pages (under UrlConfig.BASE_URL or BASE_H5_URL) get
	 * the login name and the device; any other address gets none.
	 */
	public static Map<String, String> buildHeaders(Context context, String url) {
		Map<String, String> headers = new HashMap<String, String>();
		if (!isOwnPage(url)) {
			return headers;
		}
		headers.put("Custom-Auth-Name", PrefsHelper.getStringIn(context, "auth", "", "userInfo"));
		headers.put("imei", AppInitializer.imei == null ? "" : AppInitializer.imei);
		headers.put("client", "0");
		headers.put("nettype", NetworkUtils.getNetworkType(context));
		return headers;
	}

	public static Map<String, String> getHeaders(Context context, String url) {
		return buildHeaders(context, url);
	}

	/**
	 * After a login: sets the login name as the "auth" cookie of the app's page hosts, so pages
	 * loaded later see the user.
	 */
	public static void syncCookies(Context context) {
		String auth = PrefsHelper.getStringIn(context, "auth", "", "userInfo");
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		cm.setCookie(UrlConfig.BASE_H5_URL, "auth=" + auth);
		cm.setCookie(UrlConfig.BASE_URL, "auth=" + auth);
		cm.flush();
	}

	public static void updateLoginState(Context context) {
		syncCookies(context);
	}

	/**
	 * At logout: removes every cookie, so no page keeps the old user.
	 */
	public static void clearSession(Context context) {
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookies(null);
		cm.flush();
	}

	/**
	 * Stops the page, takes the view out of its parent and destroys it. Call once; the view is
	 * unusable afterwards.
	 */
	public static void destroy(WebView webView) {
		ViewGroup parent = (ViewGroup) webView.getParent();
		destroy(webView, parent);
	}

	/**
	 * As destroy(WebView), with the parent that holds the view; null is allowed.
	 */
	public static void destroy(WebView webView, ViewGroup parent) {
		webView.stopLoading();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}

	public static void release(WebView webView) {
		destroy(webView);
	}

	public static void release(WebView webView, ViewGroup parent) {
		destroy(webView, parent);
	}

	public static void destroyWebView(WebView webView, ViewGroup parent) {
		destroy(webView, parent);
	}

	public static boolean isOwnPage(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return (UrlConfig.BASE_URL != null && url.startsWith(UrlConfig.BASE_URL))
				|| (UrlConfig.BASE_H5_URL != null && url.startsWith(UrlConfig.BASE_H5_URL));
	}
}
