/*
 * Opens a ShareDialog whose three options each close the dialog and share the same title, text,
 * image and link to one ShareSDK platform, WechatMoments, Wechat or QQ by its NAME; cancel only
 * closes it. shareTo hands the share to ShareManager and wraps the caller's result callback in
 * CallbackAdapter, so one ShareResultCallback learns which platform each result came from.
 */
package com.briratro.lzn.core.share;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享类<br>
 * 
 */
public class ShareHelper {
	
	public static void showShareDialog(Context context, 
			final String title, final String text, final String imageUrl,
			final String url, ShareResultCallback callback) {
		final ShareDialog dialog = new ShareDialog(context);
		// Touching outside does not close the dialog; its options are the way out.
		dialog.setCanceledOnTouchOutside(false);
		
		// 设置监听器
		dialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
			@Override
			public void onClick() {
				// The dialog is closed before the share starts.
				dialog.dismiss();
				shareTo(context, title, text, imageUrl, url, WechatMoments.NAME, callback);
			}
		});
		dialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				shareTo(context, title, text, imageUrl, url, Wechat.NAME, callback);
			}
		});
		dialog.listeners.setQqListener(new ShareDialog.QqListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				shareTo(context, title, text, imageUrl, url, QQ.NAME, callback);
			}
		});
		dialog.listeners.setCancelListener(new ShareDialog.CancelListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private static void shareTo(Context context, String title, String text,
			String imagePath, String url, String platform, ShareResultCallback callback) {
		// A null result callback stays null, which ShareManager checks before each call.
		ShareManager.share(context, title, text, imagePath, url, platform, callback == null ? null
				: new CallbackAdapter(callback, platform));
	}

	/**
	 * 分享结果的回调
	 */
	public static interface ShareResultCallback {
		/** 发生异常*/
		void onError(String platform);
		/** 完成*/
		void onComplete(String platform);
		/** 取消*/
		void onCancel(String platform);
	}
	
	
	/**
	 * 适配器，包装了“platform”参数
	 */
	public static class CallbackAdapter implements ShareManager.ShareCallback {
		private String platform;
		private ShareResultCallback callback;
		public CallbackAdapter(ShareResultCallback callback, String platform) {
			this.platform = platform;
			this.callback = callback;
		}
		
		@Override
		public void onComplete() {
			callback.onComplete(platform);
		}
		
		@Override
		public void onError() {
			callback.onError(platform);
		}
		
		@Override
		public void onCancel() {
			callback.onCancel(platform);
		}
	}
}
