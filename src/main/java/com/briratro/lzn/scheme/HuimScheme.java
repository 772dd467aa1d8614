package com.briratro.lzn.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratro.lzn.third.baichuan.BaichuanHelper;
import com.briratro.lzn.util.PrefsHelper;

/**
 * The app's own links, huim://HOST?params. util.UrlRouter opens them on the app's screens; this
 * class reads them.
 * <p>
 * A Taobao page link (host "baichuan") carries: url (the page), numiid (the item id, when the page
 * is an item), type (the Baichuan open type, "2" by default: in the WebView), isv_code (the
 * tracking code), and for the bottom bar openurl2, t and shopid.
 */
public class HuimScheme {
	public static final String SCHEME = "huim";
	public static final String PREFIX = SCHEME + "://";

	public static boolean isHuimLink(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	/**
	 * What a link points at, for the analytics events: the host of a huim:// link with its target
	 * (huim://web?target=souquan gives "web:souquan"), else the link itself.
	 */
	public static String parse(String url) {
		if (!isHuimLink(url)) {
			return url == null ? "" : url;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost() == null ? "" : uri.getHost();
		String target = uri.getQueryParameter("target");
		return TextUtils.isEmpty(target) ? host : host + ":" + target;
	}

	/**
	 * The target parameter of a huim:// link (huim://web?target=souquan gives "souquan"); for any
	 * other link, or one without a target, the link itself.
	 */
	public static String parseTarget(String url) {
		if (isHuimLink(url)) {
			String target = Uri.parse(url).getQueryParameter("target");
			if (!TextUtils.isEmpty(target)) {
				return target;
			}
		}
		return url == null ? "" : url;
	}

	/**
	 * The tracking code handed to Baichuan with a page of this link: its isv_code, else the
	 * logged-in user's auth (empty when logged out).
	 */
	public static String getTrackParams(Context context, Uri uri) {
		String isvCode = uri == null ? null : uri.getQueryParameter("isv_code");
		if (!TextUtils.isEmpty(isvCode)) {
			return isvCode;
		}
		String auth = PrefsHelper.getStringIn(context, "auth", "", "userInfo");
		return auth == null ? "" : auth;
	}

	/**
	 * Opens the Taobao page of the link in webView through Baichuan, with the given clients, and
	 * returns the page's url (empty when the link names only an item id).
	 */
	public static String loadUri(Activity activity, Uri uri, WebView webView,
								 WebViewClient webViewClient, WebChromeClient webChromeClient) {
		String url = uri.getQueryParameter("url");
		String numiid = uri.getQueryParameter("numiid");
		String type = uri.getQueryParameter("type");
		if (TextUtils.isEmpty(type)) {
			type = "2";
		}
		String track = getTrackParams(activity, uri);
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(numiid)) {
			BaichuanHelper.openDetail(activity, numiid, track, type, webView, webViewClient, webChromeClient);
			return "";
		}
		BaichuanHelper.openUrl(activity, url, track, type, webView, webViewClient, webChromeClient);
		return url == null ? "" : url;
	}

	/**
	 * Same as loadUri, for the web browser screen.
	 */
	public static String openInWebView(Activity activity, Uri uri, WebView webView,
									   WebViewClient webViewClient, WebChromeClient webChromeClient) {
		return loadUri(activity, uri, webView, webViewClient, webChromeClient);
	}
}
