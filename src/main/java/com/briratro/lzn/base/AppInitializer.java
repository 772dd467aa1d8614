package com.briratro.lzn.base;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.emoji.EmojiManager;
import com.briratro.lzn.third.baichuan.BaichuanHelper;
import com.briratro.lzn.third.jd.KeplerHelper;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.AgreementState;
import com.briratro.lzn.util.NamedPrefs;
import com.briratro.lzn.volley.VolleyManager;
import com.igexin.sdk.PushManager;

/**
 * The application: keeps the app-wide context and device values, starts what the app needs at
 * once, and starts the third parties only once the user has accepted the agreement.
 */
public class AppInitializer extends Application {
	private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
	private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

	public static AppInitializer application;
	public static Context appContext;
	public static String imei;
	/** The upload secret, fetched from the server by the post screens when it is still empty. */
	public static String channel;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		appContext = getApplicationContext();
		imei = getImei();
		NamedPrefs.init(appContext, "app");
		UrlConfig.load(appContext);
		VolleyManager.init(appContext);
		EmojiManager.getInstance().init(appContext);
		AnalyticsHelper.preInit(appContext, UMENG_APP_KEY, "update");
		if (AgreementState.getInstance().isAgreed()) {
			initThirdParty();
		}
	}

	public static String getImei() {
		if (TextUtils.isEmpty(imei) && appContext != null) {
			imei = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** Starts the third-party SDKs; called once the user agreement is accepted. */
	public static void initThirdParty() {
		AnalyticsHelper.initAnalytics(appContext, UMENG_APP_KEY, "update", UMENG_MESSAGE_SECRET);
		PushManager.getInstance().initialize(appContext);
		BaichuanHelper.initSdk(application);
		KeplerHelper.init(application);
	}
}
