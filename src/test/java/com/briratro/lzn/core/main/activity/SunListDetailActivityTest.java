/*
 * Robolectric tests of the post list, post detail, a user's post page and the fans list, run with
 * auth-1001 logged in or logged out. Screens are reached as a user would: a click starts the next
 * activity, AppDriver.next returns it, and AppDriver.run lets its loads finish. Assertions then
 * read the texts under the window's decor view. detail304 opens post 304 from a bare Activity, so
 * every count seen there starts from zero and changes only through the test's own clicks. stop()
 * stops the server after each test.
 */
package com.briratro.lzn.core.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.display.BasePersonalSunListActivity;
import com.briratro.lzn.core.display.RelationActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.SunListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SunListDetailActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}


	/**
	 * The decor view takes in the title bar and the list alike, so assertShows can match text
	 * anywhere on the screen.
	 */
	private static String texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	private static void assertShows(Activity a, String... expected) {
		String shown = texts(a);
		for (String e : expected) {
			assertTrue(e + " not in:\n" + shown, shown.contains(e));
		}
	}

	/** The row of the post list that shows text. */
	private static View row(Activity list, String text) {
		// Only the rows now laid out are searched, so a post scrolled off screen is reported as
		// not listed.
		ListView lv = (ListView) list.findViewById(R.id.xlistview);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppDriver.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		// Throwing instead of returning null makes a missing post fail with its text.
		throw new AssertionError(text + " not listed");
	}

	/** The post of user 1003 (新来的喵), which nobody liked, commented or follows yet. */
	private static Activity detail304() {
		// A plain Activity serves as the caller, so the detail is the only activity it starts.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SunListDetailActivity.start(home, "304", false);
		Activity detail = AppDriver.next(home);
		AppDriver.run(1500);
		return detail;
	}

	@Test
	public void theListShowsPostsALikeCountsAndAPostOpens() {
		// Logged in, so the like below is counted instead of sending the user to login.
		AppDriver.logIn("auth-1001");
		Activity list = Robolectric.buildActivity(SunListActivity.class).setup().get();
		AppDriver.run(1500);
		assertShows(list, "大橘", "蓝牙音箱音质超出预期，低音很足，放在书桌刚好。");
		row(list, "蓝牙音箱").findViewById(R.id.like_ll).performClick();
		AppDriver.run(1000);
		// The row is looked up again instead of kept, so the check reads whatever view holds the
		// post after the like.
		assertTrue(AppDriver.texts(row(list, "蓝牙音箱")).contains("喜欢 1"));

		row(list, "蓝牙音箱").findViewById(R.id.content_tv).performClick();
		Activity detail = AppDriver.next(list);
		AppDriver.run(1500);
		assertTrue(detail instanceof SunListDetailActivity);
		// TA们也喜欢 1 counts the like just made, and 已关注 shows that auth-1001 already follows this
		// author.
		assertShows(detail, "晒单详情", "蓝牙音箱音质超出预期", "TA们也喜欢 1", "已关注");
	}

	@Test
	public void aPostIsLikedCommentedAndItsAuthorFollowedWhoseFansListIt() {
		AppDriver.logIn("auth-1001");
		Activity detail = detail304();
		// +关注 shows that auth-1001 does not follow this author yet.
		assertShows(detail, "新来的喵", "第一次晒单，这双跑步鞋很轻", "+关注");
		// Like, follow and the comment box are clicked in turn, and one wait below covers all
		// three requests.
		detail.findViewById(R.id.bottom_like_tv).performClick();
		detail.findViewById(R.id.relation_tv).performClick();
		detail.findViewById(R.id.bottom_write_tv).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.message_et)).setText("鞋子颜色也很好看");
		input.findViewById(R.id.send_tv).performClick();
		AppDriver.run(2000);
		// Each counter went from zero to one.
		assertShows(detail, "喜欢 1", "TA们也喜欢 1", "已关注", "评论 1");
		// scrolled down to the comments, the new one is listed
		ListView comments = (ListView) detail.findViewById(R.id.xlistview);
		// Selecting the first position after the headers scrolls the comment rows into view; the
		// short run lets them lay out.
		comments.setSelection(comments.getHeaderViewsCount());
		AppDriver.run(200);
		assertShows(detail, "喵小白", "鞋子颜色也很好看");

		// The author's name opens that user's post page.
		detail.findViewById(R.id.name_ly).performClick();
		Activity user = AppDriver.next(detail);
		AppDriver.run(1500);
		assertTrue(user instanceof BasePersonalSunListActivity);
		// TA的晒单 1: the author has this one post, and the follow made above shows here too.
		assertShows(user, "新来的喵", "TA的晒单 1", "已关注");
		user.findViewById(R.id.fans_tv).performClick();
		Activity fans = AppDriver.next(user);
		AppDriver.run(1500);
		assertTrue(fans instanceof RelationActivity);
		// The follower added above is listed among the author's fans.
		assertShows(fans, "TA的粉丝", "喵小白");
	}

	/** A user's posts opened while logged out ask for the login, and after it each post is listed once. */
	@Test
	public void aUsersPostsOpenedLoggedOutAreListedOnceAfterTheLogin() {
		// Built logged out for user 1002, so the page asks for the login when it loads.
		ActivityController<BasePersonalSunListActivity> screen = Robolectric.buildActivity(
				BasePersonalSunListActivity.class, new Intent().putExtra("usrid", "1002")).setup();
		Activity user = screen.get();
		AppDriver.run(1500);
		Intent login = shadowOf(user).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		ListView posts = (ListView) user.findViewById(R.id.xlistview);
		// The row count before the login; the reload after it must match it.
		int rows = posts.getAdapter().getCount();

		// Pausing, logging in, delivering RESULT_OK and resuming follow the lifecycle of a return
		// from the login screen.
		screen.pause();
		AppDriver.logIn("auth-1001");
		shadowOf(user).receiveResult(login, Activity.RESULT_OK, null);
		screen.resume();
		AppDriver.run(1500);
		// Equal counts mean the reload replaced the rows instead of appending them again.
		assertEquals(rows, posts.getAdapter().getCount());
	}

	@Test
	public void likingAndCommentingWhileLoggedOutAskForTheLogin() {
		Activity detail = detail304();
		// Logged out, the comment button starts LoginActivity at once, with no request to wait
		// for.
		detail.findViewById(R.id.bottom_write_tv).performClick();
		assertTrue(AppDriver.next(detail) instanceof LoginActivity);
		// The like goes through a wait before LoginActivity starts.
		detail.findViewById(R.id.bottom_like_tv).performClick();
		AppDriver.run(1000);
		assertTrue(AppDriver.next(detail) instanceof LoginActivity);
		// The label keeps no count, so the refused like left nothing behind.
		assertEquals("喜欢 ", ((TextView) detail.findViewById(R.id.bottom_like_tv)).getText().toString());
	}
}
