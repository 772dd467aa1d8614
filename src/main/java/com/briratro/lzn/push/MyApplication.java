/*
 * Sets up the app's libraries once per process when onCreate runs: the LitePal database, the push
 * service, Volley, the Alibaba trade SDK and the MagicWindow deep-link SDK. After MagicWindow
 * starts, MLink gets a default handler plus handlers for the "mmzdetail" and "invitation" keys.
 */
package com.briratro.lzn.push;

import android.content.Context;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.igexin.sdk.PushManager;
import com.briratro.lzn.volley.VolleyConfig;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class MyApplication extends LitePalApplication {
	public static String appId;
	private Context context;
	private static final String className = MyApplication.class.getName();

	private void initMagicWindow() {
		MWConfiguration config = new MWConfiguration(this);
		// channel按具体渠道进行情况填写， false关闭debug信息打印
		config.setChannel("WanDouJia").setDebugModel(false)
				.setPageTrackWithFragment(true).setSharePlatform(0);
		MagicWindowSDK.initSDK(config);
		// Links are registered only when initSDK has left an MLink instance available.
		if (MagicWindowSDK.getMLink() != null) {
			registerLinks();// 注册Mlink
		}
	}

	private void initVolley() {
		VolleyConfig.init(this);
	}

	private void initAlibaba() {
		// 配置taokePid
		TradeConfigs.defaultTaokePid = "YOUR_TAOKE_PID";
		// Init runs asynchronously and reports to AlibabaInitCallback, so the SDK may not be ready
		// when onCreate returns.
		AlibabaSDK.asyncInit(this, new AlibabaInitCallback(this));
	}

	private void registerLinks() {
		MLink mLink = MLink.getInstance(context);
		mLink.registerDefault(new DefaultLinkHandler(this));
		mLink.register("mmzdetail", new MmzDetailLinkHandler(this));
		mLink.register("invitation", new InvitationLinkHandler(this));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before initMagicWindow, because registerLinks passes this field to
		// MLink.getInstance.
		this.context = this;
		LitePalApplication.initialize(this);
		Connector.getDatabase();
		PushManager.getInstance().initialize(getApplicationContext());// 推送配置
		initVolley();
		initAlibaba();
		initMagicWindow();
	}
}
