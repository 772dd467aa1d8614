/*
 * Shares a title, text, image URL and link through ShareSDK to the platform named by the caller.
 * It fills a ShareParams, gets the Platform by name, attaches a listener and then starts the
 * share, whose result arrives later through that listener. Success and failure each show a toast,
 * failure also logs the error message, cancel is silent, and each result is forwarded to the
 * optional callback.
 */
package com.briratro.lzn.core.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.log.Logger;

import java.util.HashMap;

/**
 * 分享管理
 * 
 */
public class ShareManager {

	private static Logger logger = new Logger("ShareManager");
	
	/** 
	 * 图文分享。支持 Wechat(微信好友)、WechatMoments(微信朋友圈)、QQ
	 * @param context
	 * @param title		分享标题
	 * @param context2	分享内容
	 * @param imgUrl	图片路径。可以为空
	 * @param clickUrl	点击跳转至的链接
	 * @param platform	要被分享到的平台
	 * @param callback	分享后的回调。可以为null
	 */
	public static void share(
			final Context context,
			String title, String context2,
			String imgUrl, final String clickUrl, String platform,
			final ShareCallback callback) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(context2);
		sp.setImageUrl(imgUrl);
		// The click link is set both as the URL and as the title link.
		sp.setUrl(clickUrl);
		sp.setTitleUrl(clickUrl);
		// 分享类型为图文分享
		sp.setShareType(4);
		// Looked up by platform name, such as Wechat.NAME, WechatMoments.NAME or QQ.NAME from
		// ShareHelper.
		Platform plat = ShareSDK.getPlatform(platform);
		
		// Attached before share() starts, so this call's results reach this callback.
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int ret, Throwable error) {
				ToastUtil.showUpdatingToast(context, "分享失败");
				logger.debugIfDebug("---------------->"+error.getMessage());
				if (callback != null) {
					callback.onError();
				}
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				ToastUtil.showUpdatingToast(context, "分享成功");
				if (callback != null) {
					callback.onComplete();
				}
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		
		// 执行图文分享
		plat.share(sp);
	}
	
	
	/**
	 * 分享的回调
	 * 
	 */
	public static interface ShareCallback {
		/** 发生异常 */
		void onError();

		/** 完成 */
		void onComplete();

		/** 取消 */
		void onCancel();
	}
}
