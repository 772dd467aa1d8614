/*
 * Drives the sign page against the test server that AppDriver holds, checking both the page's text
 * and the server's record of the user. Opening the page signs today in and shows a success dialog,
 * which is dismissed before the title-bar retroactive button is tapped. That button asks for
 * confirmation, then either spends points on the latest missed day or refuses when the user has
 * too few.
 */
package com.briratro.lzn.core.sign.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	/** Opens the sign page as the user with auth, the way the app does (attachToActivity). */
	private static Activity openSign(String auth) {
		AppDriver.logIn(auth);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SignFragment.attachToActivity(from);
		// The sign page is the activity that attachToActivity started from the plain host
		// activity, and the run call lets its requests and dialog be handled before the asserts
		// read them.
		Activity sign = AppDriver.next(from);
		AppDriver.run(2000);
		return sign;
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		AppDriver.run(1000);
	}

	@Test
	public void openingSignsTodayInAndAMissedDayIsSignedRetroactively() {
		Store.User u = driver.server.store.user("auth-1001");
		Activity sign = openSign("auth-1001");
		// signed yesterday and the two days before: today makes a run of 4, 5 + 2 * 3 points
		assertTrue(u.signDays.contains(0));
		// 131 is auth-1001's 120 points, as its profile reports, plus the 11 earned today; spaces
		// in the label are removed before comparing.
		assertEquals("积分131金币5", ((TextView) sign.findViewById(R.id.tv_top_1)).getText().toString().replace(" ", ""));
		String success = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(success, success.contains("签到成功，积分+11") && success.contains("已连续签到4天"));
		tap(ShadowDialog.getLatestDialog(), R.id.tv_ok);

		// 补签: the latest missed day (4 days ago) for 20 points, after a confirmation
		sign.findViewById(R.id.title_right).performClick();
		AppDriver.run(1000);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("需要消耗20积分"));
		tap(confirm, R.id.sure_tv);
		assertTrue(u.signDays.contains(-4));
		// 131 minus the 20 points named in the confirmation leaves 111.
		assertEquals(111, u.jifen);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("已连续签到5天"));
		assertEquals("补签(3)", ((TextView) sign.findViewById(R.id.title_right)).getText().toString());
	}

	@Test
	public void retroactiveSignInNeedsEnoughPoints() {
		Store.User u = driver.server.store.user("auth-1003");
		Activity sign = openSign("auth-1003");
		assertEquals(5, u.jifen);
		tap(ShadowDialog.getLatestDialog(), R.id.tv_ok);
		sign.findViewById(R.id.title_right).performClick();
		AppDriver.run(1000);
		// auth-1003 holds 5 points, fewer than the 20 that auth-1001 paid, so a refusal dialog
		// appears and neither the missed day nor the points change.
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(refused.getWindow().getDecorView()).contains("积分不足"));
		assertFalse(u.signDays.contains(-1));
		assertEquals(5, u.jifen);
	}
}
