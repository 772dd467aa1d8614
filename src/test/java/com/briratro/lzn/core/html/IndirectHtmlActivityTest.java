package com.briratro.lzn.core.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.core.share.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web pages: a page name resolved through the backend (IndirectHtmlActivity), the links a page
 * hands its JS bridge (the app's own pages in BlankHtmlActivity, others in WebBrowserActivity), and
 * sharing a page through the share dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class IndirectHtmlActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	private static Activity open(String target) {
		Intent intent = new Intent().putExtra("url", target);
		Activity page = Robolectric.buildActivity(IndirectHtmlActivity.class, intent).setup().get();
		AppDriver.run(1500);
		return page;
	}

	private static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	/** A page name loads the address the backend gives; the page's bridge opens the links it is handed. */
	@Test
	public void aNamedPageLoadsAndItsBridgeOpensLinks() {
		String base = driver.server.baseUrl();
		Activity page = open("yaoqing");
		assertEquals(base + "h5/yaoqing", shadowOf(web(page)).getLastLoadedUrl());

		// the page hands over one of the app's own pages: it opens in BlankHtmlActivity
		IndirectHtmlActivity.JavaScriptInterface bridge =
				(IndirectHtmlActivity.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("JSInterface");
		bridge.runJumpBridge("huim://web?target=" + base + "h5/package");
		Activity blank = AppDriver.next(page);
		assertTrue(blank instanceof BlankHtmlActivity);
		assertEquals(base + "h5/package", shadowOf(web(blank)).getLastLoadedUrl());

		// that page hands over another site: it opens in the browser screen
		BlankHtmlActivity.JavaScriptInterface blankBridge =
				(BlankHtmlActivity.JavaScriptInterface) shadowOf(web(blank)).getJavascriptInterface("JSInterface");
		blankBridge.runJumpStation("https://www.example.org/deal");
		Activity browser = AppDriver.next(blank);
		assertTrue(browser instanceof WebBrowserActivity);
		assertEquals("https://www.example.org/deal", shadowOf(web(browser)).getLastLoadedUrl());
	}

	/** The bridge reads the clipboard for the app's own pages; a page navigated to elsewhere gets nothing. */
	@Test
	public void onlyTheAppsOwnPagesReadTheClipboard() {
		((ClipboardManager) AppInitializer.application.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("code", "券口令 AbC123"));
		Activity page = open("yaoqing");
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		IndirectHtmlActivity.JavaScriptInterface bridge =
				(IndirectHtmlActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
		client.onPageStarted(web, driver.server.baseUrl() + "h5/yaoqing", null);
		assertEquals("券口令 AbC123", bridge.getClipboard());
		client.onPageStarted(web, "https://www.example.org/deal", null);
		assertEquals("", bridge.getClipboard());
	}

	/** A page name the backend does not know loads nothing. */
	@Test
	public void anUnknownPageLoadsNothing() {
		assertNull(shadowOf(web(open("nosuchpage"))).getLastLoadedUrl());
	}

	/**
	 * A page offering itself for sharing shows the share button; sharing to WeChat goes through the
	 * share dialog to ShareSDK, and the page is told the answer.
	 */
	@Test
	public void sharingAPageTellsThePageTheAnswer() {
		Activity page = open("yaoqing");
		IndirectHtmlActivity.JavaScriptInterface bridge =
				(IndirectHtmlActivity.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("JSInterface");
		bridge.runNavBarShare("邀请好友", "一起来领券", driver.server.baseUrl() + "h5/yaoqing", "", "cb1");
		View share = page.findViewById(R.id.right_iv);
		assertEquals(View.VISIBLE, share.getVisibility());

		share.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog);
		dialog.findViewById(R.id.weixin_parent).performClick();
		AppDriver.run(200);
		assertFalse(dialog.isShowing());
		assertEquals("javascript:isShareSuccess('friends','success','cb1')", shadowOf(web(page)).getLastLoadedUrl());
	}
}
