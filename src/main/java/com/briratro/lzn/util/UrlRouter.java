package com.briratro.lzn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.coupon.CouponDetailActivity;
import com.briratro.lzn.core.html.BaiChuanWebViewActivity;
import com.briratro.lzn.core.html.BlankHtmlActivity;
import com.briratro.lzn.core.html.IndirectHtmlActivity;
import com.briratro.lzn.core.html.WebBrowserActivity;
import com.briratro.lzn.core.main.activity.DetailBrokeActivity;
import com.briratro.lzn.core.main.activity.InventoryDetailNewActivity;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.activity.SunListDetailActivity;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.core.search.SqtSearchActivity;
import com.briratro.lzn.core.sign.ui.SignFragment;
import com.briratro.lzn.scheme.HuimScheme;

/**
 * Opens a link on the screen that shows it.
 * <ul>
 * <li>huim://web?target=T: T an http(s) address opens like that address; any other T is a page
 * name that IndirectHtmlActivity resolves through the server (souquan, yaoqing, youhui, ...).</li>
 * <li>huim://sqtresult?key=K: coupon search results for K.</li>
 * <li>huim://baichuan?url=..&amp;numiid=..: a Taobao page (see HuimScheme); huim://cart: the cart.</li>
 * <li>huim://detail?id=, huim://qingdan?id=, huim://shaidan?id=, huim://coupon?id=: a deal, an
 * inventory, a post, a coupon.</li>
 * <li>huim://search, huim://sign, huim://main?tab=B&amp;top=T: the search screen, the sign-in page,
 * the main screen at bottom tab B and top tab T.</li>
 * <li>http(s): the app's own H5 pages in BlankHtmlActivity, any other page in WebBrowserActivity.</li>
 * <li>any other scheme: the app that handles it, if there is one.</li>
 * </ul>
 */
public class UrlRouter {
	private static final String TAG = "UrlRouter";

	public static void open(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		url = url.trim();
		if (HuimScheme.isHuimLink(url)) {
			openHuim(context, Uri.parse(url));
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			openHttp(context, url);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (IntentUtils.isIntentAvailable(context, intent)) {
				start(context, intent);
			} else {
				LogUtils.e(TAG, "no screen for " + url);
			}
		}
	}

	/** Same as open; used for item and campaign links. */
	public static void openUrl(Context context, String url) {
		open(context, url);
	}

	/** Same as open; used for the links that web pages hand over. */
	public static void route(Context context, String url) {
		open(context, url);
	}

	private static boolean isAppH5(String url) {
		if (!TextUtils.isEmpty(UrlConfig.BASE_H5_URL) && url.startsWith(UrlConfig.BASE_H5_URL)) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals("h5.shop.example") || host.equals("h5test.shop.example")
				|| isLanHost(host));
	}

	/** A host on the local network (192.x.x.x), where test builds of the app's pages are served. */
	public static boolean isLanHost(String host) {
		return host.matches("192(\\.\\d{1,3}){3}");
	}

	private static void openHttp(Context context, String url) {
		if (isAppH5(url)) {
			BlankHtmlActivity.launch(context, url);
		} else {
			WebBrowserActivity.start(context, url);
		}
	}

	private static void openHuim(Context context, Uri uri) {
		String host = uri.getHost() == null ? "" : uri.getHost();
		String id = uri.getQueryParameter("id");
		switch (host) {
			case "web": {
				String target = uri.getQueryParameter("target");
				if (TextUtils.isEmpty(target)) {
					return;
				}
				if (target.startsWith("http://") || target.startsWith("https://")) {
					openHttp(context, target);
				} else {
					IndirectHtmlActivity.start(context, target);
				}
				break;
			}
			case "sqtresult": {
				String key = uri.getQueryParameter("key");
				if (context instanceof Activity) {
					SqtSearchActivity.startWithKey((Activity) context, null, key);
				} else {
					Intent intent = new Intent(context, SqtSearchActivity.class);
					intent.putExtra("key", key);
					start(context, intent);
				}
				break;
			}
			case "baichuan":
				BaiChuanWebViewActivity.start(context, uri);
				break;
			case "cart": {
				Intent intent = new Intent(context, BaiChuanWebViewActivity.class);
				intent.putExtra("uri", uri);
				intent.putExtra("isBaiChuan", true);
				intent.putExtra("isCart", true);
				start(context, intent);
				break;
			}
			case "detail":
				DetailBrokeActivity.start(context, id);
				break;
			case "qingdan":
				start(context, InventoryDetailNewActivity.createIntentForId(context, id));
				break;
			case "shaidan":
				SunListDetailActivity.start(context, id, false);
				break;
			case "coupon": {
				Intent intent = new Intent(context, CouponDetailActivity.class);
				intent.putExtra("id", id);
				start(context, intent);
				break;
			}
			case "search":
				SearchActivity.start(context, 0);
				break;
			case "sign":
				SignFragment.attachToActivity(context);
				break;
			case "main":
				MainActivity.start(context, toInt(uri.getQueryParameter("tab")), toInt(uri.getQueryParameter("top")));
				break;
			default:
				LogUtils.e(TAG, "unknown link " + uri);
				break;
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
