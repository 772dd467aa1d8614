package com.briratro.lzn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briratro.lzn.config.UrlConfig;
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
		assertEquals("手机", search.getStringExtra("key"));
		assertNull(open("huim://nosuchscreen"));
	}

	@Test
	public void webLinksOpenTheAppsPagesApartFromOthers() {
		UrlConfig.changeBaseUrl(true, false);
		assertEquals(BlankHtmlActivity.class.getName(), open("huim://web?target=http%3A%2F%2Fh5.shop.example%2Fhelp").getComponent().getClassName());
		assertEquals(WebBrowserActivity.class.getName(), open("https://www.example.org/item").getComponent().getClassName());
	}
}
