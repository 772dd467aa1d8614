/*
 * Builds every backend address from one base URL and keeps them in public static fields that
 * callers read at request time. apply rebuilds all of them together: the static initializer does
 * so for the online host, load does so again from the stored choice, and changeBaseUrl switches
 * hosts, stores the choice and can relaunch the app. Because apply overwrites the fields, a string
 * a caller copied out earlier keeps the old host. Addresses that end in "?", "=" or "/" expect the
 * caller to append a value.
 */
package com.briratro.lzn.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briratro.lzn.base.AppInitializer;

/**
 * The addresses of the backend. The base URL is a setting: ONLINE selects the online host; off,
 * the local backend given by the system property {@value #LOCAL_URL_PROPERTY} (default
 * http://localhost:8080/) is used. changeBaseUrl switches it and stores the choice.
 */
public class UrlConfig {
	/**
	 * Read on every apply with the local backend selected, so setting this property before
	 * changeBaseUrl(false, ...) or load takes effect without a rebuild.
	 */
	public static final String LOCAL_URL_PROPERTY = "lzn.local.url";
	private static final String ONLINE_BASE_URL = "http://api.shop.example/";
	private static final String ONLINE_H5_URL = "http://h5.shop.example/";
	private static final String PREFS = "url_config";

	/**
	 * Only apply writes this, so it always matches the host that BASE_URL and the addresses below
	 * were built from.
	 */
	public static boolean ONLINE = true;
	public static String BASE_URL, BASE_H5_URL;
	/** Taobao's keyword suggestions online; the local backend answers them too. */
	public static String SUGGEST_URL;
	/**
	 * Each address field below holds base + "api/" + a path, set in apply; none has a value of its
	 * own until the static initializer has run.
	 */
	public static String POST_PUT_PRODUCT;
	public static String BUY_FEED, CAMPAIGN, CHECK_NEW_TEL_CODE, CHECK_OLDTEL_CODE;
	public static String COMMENT_ADD_QINGDAN, COMMENT_GET_QINGDAN, COMMENT_NEWS, COMMENT_NEWS_REPLY;
	public static String COMMENT_SEL, COMMENT_SEL_REPLY, DELETE_BUY_ITEM, FEED_BACK;
	public static String GET_BROKE, GET_COLLECTION_ADD, GET_COLLECTION_CANCEL, GET_COUPON;
	public static String GET_COUPON_DETAIL, GET_COUPON_LIST, GET_COUPON_NOW, GET_DETECTION_VERSION;
	public static String GET_DIALOG_NEW, GET_EXPIRE_COUPON, GET_FILTER, GET_HOME_CAMPAIGN;
	public static String GET_HTML, GET_MESSAGE_COUNT, GET_MIAOQUAN, GET_NEWS;
	public static String GET_NEWS_DETAIL, GET_PICK, GET_POPULAR_MIAOQUAN, GET_POPULAR_MIAOQUAN_NEW;
	public static String GET_PRODUCT_TYPE, GET_PROFILE, GET_QINGDAN_REDDOT, GET_SEARCH_HOTKEY;
	public static String GET_SEARCH_HOTMALL, GET_SEARCH_HOTSORT, GET_SELECT_DETAIL, GET_SHAIDAN_CLASS;
	public static String GET_SHAIDAN_DETAIL, GET_SHAIDAN_GETQINGDAN_DETAIL_NEW, GET_START_PAGE, GET_TOUTIAO;
	public static String GET_USABLE_COUPON, GET_UY, LOGOUT, MESSAGE_CENTER;
	public static String NAME_SET, POST_99_HTML, POST_COLLECTION_LIST, POST_COMMENT_LIKE;
	public static String POST_GETCONTENT, POST_GETMIAOXIAOWU, POST_GETUSERRECORDS, POST_HOME_HTML;
	public static String POST_IS_SUBSCRIBED, POST_MIAO_BUY, POST_MODIFY_PWD, POST_PRODUCT_DATA;
	public static String POST_RANK24, POST_RECOMMEND_HTML, POST_RECORDING, POST_RESOURCES;
	public static String POST_RETROACTIVE, POST_RETROACTIVE_ACTION, POST_SEARCHMQ_CONTENT, POST_SEARCH_MQ;
	public static String POST_SET_USER_REMIND, POST_SHAIDAN_ADDREVIEW, POST_SHAIDAN_ADDSHAIDAN, POST_SHAIDAN_GETLIKE;
	public static String POST_SHAIDAN_GETQINGDAN_NEW, POST_SHAIDAN_GETREVIEW, POST_SHAIDAN_GETSHAIDAN, POST_SHAIDAN_GETUSER_FANS;
	public static String POST_SHAIDAN_GETUSER_FOLLOW, POST_SHAIDAN_GETUSER_SHAIDAN, POST_SHAIDAN_GETUSER_SHAIDAN_DATA, POST_SHAIDAN_LIKE;
	public static String POST_SHAIDAN_SETUSER_FOLLOW, POST_SHARE, POST_SQT_RESULT, POST_TBRECORDS;
	public static String POST_TRACKING, POST_WANTBUY_NEW, POST_ZHUANTI_BANNER, PUSH_CLIENT_ID;
	public static String PUSH_SET, PUT_PUSH, SEARCH_NEWS, SEARCH_PICK;
	public static String SEND_NEW_TEL_CODE, SEND_OLDTEL_CODE, SUCCESS_SHARE, USER_SIGN;
	public static String USER_SIGN_PAGE, WANT_BUY;

	/**
	 * Addresses grouped under their own class; apply rewrites them along with the top-level
	 * fields, so they follow a host switch too.
	 */
	public static class DropUrls {
		public static String url, STAT, ITEM_STAT, ACTION;
	}

	public static class Statistics {
		public static String POST_ACTION, POST_STAT;
	}

	static {
		// Fills every field with the online addresses at class load, so they are never null even
		// if load is never called.
		apply(true);
	}

	/** Reads the stored choice; the application calls this at start. */
	public static void load(Context context) {
		// A missing stored value reads as true, so a fresh install uses the online host.
		apply(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("online", true));
	}

	/** Switches between the online and the local backend, stores it, and restarts the app if asked. */
	public static void changeBaseUrl(boolean online, boolean restart) {
		// The switch takes effect in memory before anything is stored, so the new host is used
		// even when the store step below is skipped.
		apply(online);
		Context context = AppInitializer.appContext;
		// Before the application has set appContext, the choice is neither stored nor followed by
		// a restart, and the next load reads back the earlier stored value.
		if (context == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// apply() writes the preference asynchronously; the in-memory fields have already changed,
		// so requests made at once use the new host.
		editor.putBoolean("online", online).apply();
		if (restart) {
			// The top activity is taken before the launch intent starts, so the one finished below
			// is the old screen and not the new one.
			Activity top = AppManager.getInstance().getTopActivity();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (intent != null) {
				// The intent is started from the application context, which needs NEW_TASK;
				// CLEAR_TASK drops the old back stack so every screen is rebuilt with the new
				// addresses.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
			// With no tracked activity the new task still starts; only the finish step is skipped.
			if (top != null) {
				top.finish();
			}
		}
	}

	/**
	 * Rebuilds every address for one host in a single pass; a new endpoint must be added here or
	 * it keeps the value from the last host, or stays null if it was never set.
	 */
	private static void apply(boolean online) {
		ONLINE = online;
		String base = online ? ONLINE_BASE_URL : System.getProperty(LOCAL_URL_PROPERTY, "http://localhost:8080/");
		// Guarantees one slash between base and path: a property value x with no trailing slash
		// becomes x/, so BUY_FEED is x/api/buy_feed and not xapi/buy_feed.
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		BASE_URL = base;
		// Offline the H5 pages are served under the local backend's h5/ path instead of a separate
		// host.
		BASE_H5_URL = online ? ONLINE_H5_URL : base + "h5/";
		// Online this is an outside suggestion service, offline the local backend; either way the
		// caller appends the encoded keyword after q=.
		SUGGEST_URL = (online ? "https://suggest.taobao.com/" : base) + "sug?code=utf-8&q=";
		BUY_FEED = base + "api/buy_feed";
		CAMPAIGN = base + "api/campaign";
		CHECK_NEW_TEL_CODE = base + "api/check_new_tel_code";
		CHECK_OLDTEL_CODE = base + "api/check_oldtel_code";
		COMMENT_ADD_QINGDAN = base + "api/comment_add_qingdan";
		COMMENT_GET_QINGDAN = base + "api/comment_get_qingdan";
		COMMENT_NEWS = base + "api/comment_news";
		COMMENT_NEWS_REPLY = base + "api/comment_news_reply";
		COMMENT_SEL = base + "api/comment_sel";
		COMMENT_SEL_REPLY = base + "api/comment_sel_reply";
		DELETE_BUY_ITEM = base + "api/delete_buy_item";
		FEED_BACK = base + "api/feed_back";
		GET_BROKE = base + "api/get_broke";
		GET_COLLECTION_ADD = base + "api/get_collection_add";
		GET_COLLECTION_CANCEL = base + "api/get_collection_cancel";
		GET_COUPON = base + "api/get_coupon";
		GET_COUPON_DETAIL = base + "api/get_coupon_detail";
		GET_COUPON_LIST = base + "api/get_coupon_list";
		GET_COUPON_NOW = base + "api/get_coupon_now";
		GET_DETECTION_VERSION = base + "api/get_detection_version";
		// The trailing "?" leaves the query string for the caller to append.
		GET_DIALOG_NEW = base + "api/get_dialog_new?";
		GET_EXPIRE_COUPON = base + "api/get_expire_coupon";
		GET_FILTER = base + "api/get_filter";
		GET_HOME_CAMPAIGN = base + "api/get_home_campaign";
		GET_HTML = base + "api/get_html";
		GET_MESSAGE_COUNT = base + "api/get_message_count";
		GET_MIAOQUAN = base + "api/get_miaoquan";
		GET_NEWS = base + "api/get_news";
		// Callers append the id directly, e.g. id 42 gives base + "api/get_news_detail?id=42".
		GET_NEWS_DETAIL = base + "api/get_news_detail?id=";
		GET_PICK = base + "api/get_pick";
		GET_POPULAR_MIAOQUAN = base + "api/get_popular_miaoquan";
		GET_POPULAR_MIAOQUAN_NEW = base + "api/get_popular_miaoquan_new";
		GET_PRODUCT_TYPE = base + "api/get_product_type";
		GET_PROFILE = base + "api/get_profile";
		GET_QINGDAN_REDDOT = base + "api/get_qingdan_reddot";
		GET_SEARCH_HOTKEY = base + "api/get_search_hotkey";
		GET_SEARCH_HOTMALL = base + "api/get_search_hotmall";
		GET_SEARCH_HOTSORT = base + "api/get_search_hotsort";
		GET_SELECT_DETAIL = base + "api/get_select_detail?id=";
		GET_SHAIDAN_CLASS = base + "api/get_shaidan_class";
		GET_SHAIDAN_DETAIL = base + "api/get_shaidan_detail?id=";
		GET_SHAIDAN_GETQINGDAN_DETAIL_NEW = base + "api/get_shaidan_getqingdan_detail_new?id=";
		GET_START_PAGE = base + "api/get_start_page";
		GET_TOUTIAO = base + "api/get_toutiao";
		GET_USABLE_COUPON = base + "api/get_usable_coupon";
		GET_UY = base + "api/get_uy";
		LOGOUT = base + "api/logout";
		// The page number is appended by the caller.
		MESSAGE_CENTER = base + "api/message_center?page=";
		NAME_SET = base + "api/name_set";
		POST_99_HTML = base + "api/post_99_html";
		POST_COLLECTION_LIST = base + "api/post_collection_list";
		POST_COMMENT_LIKE = base + "api/post_comment_like";
		POST_GETCONTENT = base + "api/post_getcontent";
		POST_GETMIAOXIAOWU = base + "api/post_getmiaoxiaowu";
		POST_GETUSERRECORDS = base + "api/post_getuserrecords";
		POST_HOME_HTML = base + "api/post_home_html";
		POST_IS_SUBSCRIBED = base + "api/post_is_subscribed";
		POST_MIAO_BUY = base + "api/post_miao_buy";
		POST_MODIFY_PWD = base + "api/post_modify_pwd";
		POST_PRODUCT_DATA = base + "api/post_product_data";
		POST_RANK24 = base + "api/post_rank24";
		POST_RECOMMEND_HTML = base + "api/post_recommend_html";
		POST_RECORDING = base + "api/post_recording";
		POST_RESOURCES = base + "api/post_resources";
		POST_RETROACTIVE = base + "api/post_retroactive";
		POST_RETROACTIVE_ACTION = base + "api/post_retroactive_action";
		POST_SEARCHMQ_CONTENT = base + "api/post_searchmq_content";
		POST_SEARCH_MQ = base + "api/post_search_mq";
		POST_SET_USER_REMIND = base + "api/post_set_user_remind";
		POST_SHAIDAN_ADDREVIEW = base + "api/post_shaidan_addreview";
		POST_SHAIDAN_ADDSHAIDAN = base + "api/post_shaidan_addshaidan";
		POST_SHAIDAN_GETLIKE = base + "api/post_shaidan_getlike";
		POST_SHAIDAN_GETQINGDAN_NEW = base + "api/post_shaidan_getqingdan_new";
		POST_SHAIDAN_GETREVIEW = base + "api/post_shaidan_getreview";
		POST_SHAIDAN_GETSHAIDAN = base + "api/post_shaidan_getshaidan";
		POST_SHAIDAN_GETUSER_FANS = base + "api/post_shaidan_getuser_fans";
		POST_SHAIDAN_GETUSER_FOLLOW = base + "api/post_shaidan_getuser_follow";
		POST_SHAIDAN_GETUSER_SHAIDAN = base + "api/post_shaidan_getuser_shaidan";
		POST_SHAIDAN_GETUSER_SHAIDAN_DATA = base + "api/post_shaidan_getuser_shaidan_data";
		POST_SHAIDAN_LIKE = base + "api/post_shaidan_like";
		POST_SHAIDAN_SETUSER_FOLLOW = base + "api/post_shaidan_setuser_follow";
		POST_SHARE = base + "api/post_share";
		POST_SQT_RESULT = base + "api/post_sqt_result";
		POST_TBRECORDS = base + "api/post_tbrecords";
		POST_TRACKING = base + "api/post_tracking";
		POST_WANTBUY_NEW = base + "api/post_wantbuy_new";
		POST_ZHUANTI_BANNER = base + "api/post_zhuanti_banner";
		PUSH_CLIENT_ID = base + "api/push_client_id";
		PUSH_SET = base + "api/push_set";
		PUT_PUSH = base + "api/put_push";
		SEARCH_NEWS = base + "api/search_news";
		SEARCH_PICK = base + "api/search_pick";
		SEND_NEW_TEL_CODE = base + "api/send_new_tel_code";
		SEND_OLDTEL_CODE = base + "api/send_oldtel_code";
		SUCCESS_SHARE = base + "api/success_share";
		USER_SIGN = base + "api/user_sign";
		USER_SIGN_PAGE = base + "api/user_sign_page";
		// The trailing slash takes a path segment appended by the caller.
		WANT_BUY = base + "api/want_buy/";
		POST_PUT_PRODUCT = base + "api/post_put_product";
		// The lowercase url field is set here like the others; its name is kept as it stands.
		DropUrls.url = base + "api/drop/url";
		DropUrls.STAT = base + "api/drop/stat";
		DropUrls.ITEM_STAT = base + "api/drop/item_stat";
		DropUrls.ACTION = base + "api/drop/action";
		// The statistics addresses are rebuilt with the rest, so tracking calls also go to the
		// selected host.
		Statistics.POST_ACTION = base + "api/statistics/action";
		Statistics.POST_STAT = base + "api/statistics/stat";
	}
}
