/*
 * Checks what DetailActivity shows for a pick and DetailBrokeActivity shows for a news item, along
 * with collecting, commenting, sharing and buying, all against the driver's server. open starts a
 * detail screen the way a list would, through the static start method. It then builds the screen
 * from the intent that start produced. Tests that need a user call logIn before open. Results are
 * read back from the server's store, the ShareSDK Platform.SHARES list, the started intents and
 * the latest toast.
 */
package com.briratro.lzn.core.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.comment.CommentActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.personInfo.activity.MyCollectionActivity;
import com.briratro.lzn.core.share.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}


	/** Opens the screen from a list screen, as its static start method asks for it. */
	private static Activity open(boolean select, String id) {
		// A plain Activity serves as the caller; its shadow records the intent that start sends,
		// which is then used to build the real screen.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		if (select) {
			DetailActivity.start(list, id);
		} else {
			DetailBrokeActivity.start(list, id);
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		// One variable can hold either class because DetailActivity is assignable to
		// DetailBrokeActivity.
		Class<? extends DetailBrokeActivity> screen = select ? DetailActivity.class : DetailBrokeActivity.class;
		Activity detail = Robolectric.buildActivity(screen, intent).setup().get();
		AppDriver.run(1500);
		return detail;
	}

	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/** A pick opens with its title, mall and reads; collecting it lists it in "my collection". */
	@Test
	public void aPickShowsAndCollectingItListsItInMyCollection() {
		// Logged in before open, because collecting while logged out only leads to login (see the
		// last test).
		AppDriver.logIn("auth-1001");
		Activity detail = open(true, "501");
		assertShows(AppDriver.texts(detail.findViewById(R.id.goods_scroll)), "空气炸锅 历史低价到手价 ¥82", "京东", "127人浏览");

		detail.findViewById(R.id.detail_collect).performClick();
		AppDriver.run(1500);
		Activity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		AppDriver.run(2000);
		assertShows(AppDriver.texts(collection.getWindow().getDecorView()), "空气炸锅 历史低价");
	}

	/** A news item shows; comment opens its comments, a share is delivered and reported, buy opens the shop's page. */
	@Test
	public void aNewsItemShowsAndLeadsToCommentsShareAndBuy() {
		AppDriver.logIn("auth-1001");
		Activity detail = open(false, "701");
		assertShows(AppDriver.texts(detail.findViewById(R.id.goods_scroll)), "充电宝 20000mAh 双向快充", "京东");

		detail.findViewById(R.id.detail_comment).performClick();
		Intent comment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("701", comment.getStringExtra("id"));
		// The default is true, so reading false shows the extra was set to false rather than
		// missing.
		assertEquals(false, comment.getBooleanExtra("isSelect", true));

		detail.findViewById(R.id.detail_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_parent).performClick();
		AppDriver.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("分享成功"));
		// The last entry of SHARES is the share just made through the dialog.
		Platform.Shared shared = Platform.SHARES.get(Platform.SHARES.size() - 1);
		assertEquals("Wechat", shared.platform);
		assertTrue(shared.link, shared.link.contains("h5/share/news/701"));
		// The share is also reported: the store lists today among this user's share days.
		assertTrue(driver.server.store.user("auth-1001").shareDays.contains(driver.server.store.today()));

		detail.findViewById(R.id.detail_buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertTrue(String.valueOf(buy.getExtras()), String.valueOf(buy.getExtras()).contains("h5/news/701/buy"));
	}

	/** Logged out, collecting asks for login first and stores nothing. */
	@Test
	public void collectingLoggedOutAsksForLogin() {
		Activity detail = open(true, "502");
		detail.findViewById(R.id.detail_collect).performClick();
		AppDriver.run(500);
		assertTrue(AppDriver.next(detail) instanceof LoginActivity);
		// A store with no state_collections key counts as zero, so the check holds whether the key
		// was never written or was written empty.
		assertEquals(0, driver.server.store.raw.has("state_collections")
				? driver.server.store.raw.getAsJsonArray("state_collections").size() : 0);
	}
}
