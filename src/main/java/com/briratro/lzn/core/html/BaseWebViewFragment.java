/*
 * Hosts a WebView and exposes a JavaScript bridge through which page scripts trigger sharing,
 * navigation, login, phone binding, a version check and clipboard reads. setupWebView has to run
 * first, because it stores the view in the field that share callbacks and onDestroy rely on. Share
 * outcomes go back to the page by loading javascript:isShareSuccess(type, status, tag) into that
 * view. Subclasses implement onFragmentResult and may fill in the navBarJump and navBarShare
 * hooks, which do nothing here.
 */
package com.briratro.lzn.core.html;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.UpdateProgressActivity;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.personInfo.activity.BindTelActivity;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.util.ClipboardUtils;
import com.briratro.lzn.util.PackageUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.Map;

public abstract class BaseWebViewFragment extends BaseFragment {

	/**
	 * Assigned by setupWebView; the share callbacks load script into it, and onDestroy releases it
	 * and sets it back to null.
	 */
	protected WebView webView;

	@Override
	protected abstract void onFragmentResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * Call before loading a page: it stores the view, applies the WebViewUtils setup, installs the
	 * client and registers the bridge.
	 */
	@SuppressWarnings("deprecation")
	protected void setupWebView(WebView webView) {
		this.webView = webView;

		WebViewUtils.init(webView);

		// The override only defers to its parent, so URL handling is entirely that of
		// CustomWebViewClient.
		webView.setWebViewClient(new CustomWebViewClient(getActivity()) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Exposes the bridge to page scripts as window.JSInterface
		webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JSInterface");
	}

	/**
	 * Posts to the version-detection URL, passing false as executeRequest's second argument; the
	 * body is parsed as BaseModel2 carrying an UpdateModel and handled by createUpdateListener.
	 */
	private void checkVersion() {

		executeRequest(new GsonTypeRequest<BaseModel2<HomeCampaingModel, UpdateModel>>(
				Request.Method.POST, UrlConfig.GET_DETECTION_VERSION,
				new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
				}.getType(), createUpdateListener(), errorListener()) {

		}, false);

	}

	

	private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> createUpdateListener() {
		return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
			@Override
			public void onResponse(
					BaseModel2<HomeCampaingModel, UpdateModel> model) {
				// Only a ret of 0 is acted on, and only when the update URL is neither null nor
				// empty does UpdateProgressActivity start with it.
				if (model.getRet() == 0) {
					UpdateModel um = model.getDataver();
					if (!TextUtils.isEmpty(um.getUrl())) {
						UpdateProgressActivity.start(getCustomActivity(),
								um.getUrl());
					}
				}
			}
		};
	}

	
	/**
	 * Delegates to WebViewUtils, passing the hosting activity along with the URL.
	 */
	protected Map<String, String> buildHeaders(String url) {
		return WebViewUtils.buildHeaders(getActivity(), url);
	}

	/**
	 * Hook reached from the bridge's runNavBarJump; empty by default, so subclasses decide what a
	 * jump does.
	 */
	protected void navBarJump(String url, String title) {
	}

	/**
	 * Hook reached from runNavBarShare; empty unless a subclass overrides it.
	 */
	protected void navBarShare(String shareTitle, String shareContent,
			String shareUrl, String imgUrl, String tag) {
	}

	// Shares the content and reports the result back to the page via isShareSuccess()
	protected void share(String shareTitle, String shareContent,
			String shareUrl, String imgUrl, String platform, String tag,
			final String type) {
		ShareManager.share(getActivity(), shareTitle, shareContent, imgUrl,
				shareUrl, platform, new ShareManager.ShareCallback() {

					@Override
					public void onCancel() {
						ToastUtil.showUpdatingToast(getActivity(), "分享取消");
						// For example, type "qq" and tag "a1" give
						// javascript:isShareSuccess('qq','cancel','a1'); the other two callbacks
						// differ only in the status word.
						webView.loadUrl("javascript:isShareSuccess('" + type
								+ "','cancel','"+tag+"')");
					}

					@Override
					public void onComplete() {
						ToastUtil.showUpdatingToast(getActivity(), "分享成功");
						webView.loadUrl("javascript:isShareSuccess('" + type
								+ "','success','"+tag+"')");
					}

					@Override
					public void onError() {
						ToastUtil.showUpdatingToast(getActivity(), "分享失败");
						webView.loadUrl("javascript:isShareSuccess('" + type
								+ "','error','"+tag+"')");
					}
				});

	}

	public class JavaScriptInterface {

		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void showImage(String imgUrl) {
		}

		@JavascriptInterface
		public void forceUpdate() {
			// Lets a page demand an update check; an update only starts if the server answer
			// passes the checks in createUpdateListener.
			checkVersion();
		}

		@JavascriptInterface
		public void closeApp() {
			activity.finish();
		}

		@JavascriptInterface
		public void openAddAddress() {
		}

		@JavascriptInterface
		public void runNavBarJump(String url, String title) {
			navBarJump(url, title);
		}

		@JavascriptInterface
		public void runNavBarShare(String shareTitle, String shareContent,
				String shareUrl, String imgUrl, String tag) {
			navBarShare(shareTitle, shareContent, shareUrl, imgUrl, tag);
		}

		@JavascriptInterface
		public void runShareTimeline(String shareTitle, String shareContent,
				String shareUrl, String imgUrl, String tag) {
			// The toast is only a notice; the share below runs whether or not WeChat is installed.
			if (!PackageUtils.isAppInstalled("com.tencent.mm")) {
				ToastUtil.showUpdatingToast(activity, "您还没有安装微信");
			}
			// "timeline" becomes the first argument the page receives in isShareSuccess.
			share(shareTitle, shareContent, shareUrl, imgUrl,
					WechatMoments.NAME, tag,"timeline");
		}

		@JavascriptInterface
		public void runShareFriends(String shareTitle, String shareContent,
				String shareUrl, String imgUrl, String tag) {
			if (!PackageUtils.isAppInstalled("com.tencent.mm")) {
				ToastUtil.showUpdatingToast(activity, "您还没有安装微信");
			}
			share(shareTitle, shareContent, shareUrl, imgUrl, Wechat.NAME, tag,"friends");
		}

		@JavascriptInterface
		public void runShareQQ(String shareTitle, String shareContent,
				String shareUrl, String imgUrl, String tag) {
			// Unlike the WeChat calls, no install check precedes the QQ share.
			share(shareTitle, shareContent, shareUrl, imgUrl, QQ.NAME, tag,"qq");
		}

		@JavascriptInterface
		public void runOpenBrowser(String url) {
			// Null or empty URLs are ignored; otherwise the system picks an app to view the URI.
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void runJumpStation(String url) {
			// Does the same thing as runJumpBridge: both hand the URL to UrlRouter.
			UrlRouter.open(activity, url);
		}

		@JavascriptInterface
		public void runJumpBridge(String url) {
			UrlRouter.open(activity, url);
		}

		@JavascriptInterface
		public void showHTML(String html) {
			// Bridge methods are called on a WebView background thread, so building and showing
			// the dialog is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity).setTitle("HTML")
							.setMessage(html).setPositiveButton(android.R.string.ok, null)
							.setCancelable(false).create().show();
				}
			});
		}

		@JavascriptInterface
		public void openLoginView() {
		
			Intent loginIntent = new Intent(activity,
						LoginActivity.class);
						// Started from the fragment with request code 123, so that the login
						// result can be told apart when it returns.
						startActivityForResult(loginIntent,123);
		}

		@JavascriptInterface
		public void openBindPhone() {
			// Opens the bind screen only when LoginState reports no phone number; otherwise the
			// call does nothing.
			if (!LoginState.hasTel(activity)) {
				Intent bindPhoneIntent = new Intent(activity,
						BindTelActivity.class);
				startActivity(bindPhoneIntent);
			}
		}
		@JavascriptInterface
		public String getClipboard(){
			// The clipboard text becomes the return value of the JavaScript call.
			return ClipboardUtils.getClipboard(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose setupWebView never ran; clearing the field
		// afterwards prevents a second release.
		if (webView != null) {
			WebViewUtils.release(webView);
			webView = null;
		}
	}
}
