/*
 * Routes links through UrlRouter.open from a plain host activity and checks which activity it
 * starts and with what extras. App links of the huim scheme name a screen and carry their
 * arguments as percent-encoded query parameters. Web links go to one of two page activities.
 */
package com.briratro.lzn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.html.BaiChuanWebViewActivity;
import com.briratro.lzn.core.html.BlankHtmlActivity;
import com.briratro.lzn.core.html.WebBrowserActivity;
import com.briratro.lzn.core.main.activity.DetailBrokeActivity;
import com.briratro.lzn.core.search.SqtSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {
	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Returns the intent the router started, or null when it started none; reading the intent also
	 * removes it, so each call sees only its own start.
	 */
	private Intent open(String url) {
		UrlRouter.open(screen, url);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void appLinksOpenTheirScreens() {
		Intent detail = open("huim://detail?id=501");
		assertEquals(DetailBrokeActivity.class.getName(), detail.getComponent().getClassName());
		Intent search = open("huim://sqtresult?key=%E6%89%8B%E6%9C%BA");
		assertEquals(SqtSearchActivity.class.getName(), search.getComponent().getClassName());
		// The key parameter arrives decoded from its UTF-8 percent form.
		assertEquals("手机", search.getStringExtra("key"));
		assertNull(open("huim://nosuchscreen"));
	}

	@Test
	public void webLinksOpenTheAppsPagesApartFromOthers() {
		// The online base URL is selected before the web links are routed.
		UrlConfig.changeBaseUrl(true, false);
		assertEquals(BlankHtmlActivity.class.getName(), open("huim://web?target=http%3A%2F%2Fh5.shop.example%2Fhelp").getComponent().getClassName());
		assertEquals(WebBrowserActivity.class.getName(), open("https://www.example.org/item").getComponent().getClassName());
	}

	/** A Taobao link with a coupon page shows its coupon text on the bar, also when the text ends with the separator. */
	@Test
	public void aTaobaoLinkShowsItsCouponText() {
		Intent taobao = open("huim://baichuan?url=https%3A%2F%2Fitem.shop.example%2F1&openurl2=https%3A%2F%2Fitem.shop.example%2Fcoupon&t=%E7%82%B9%E5%87%BB%E9%A2%86100%E5%85%83%E5%88%B8%7C");
		// The router's intent starts the page itself; the t parameter decodes to the coupon text
		// followed by a | separator, and the bar leaves the separator out.
		Activity page = Robolectric.buildActivity(BaiChuanWebViewActivity.class, taobao).setup().get();
		assertEquals("点击领100元券", ((TextView) page.findViewById(R.id.tv_bottom_title_center)).getText().toString());
	}
}
