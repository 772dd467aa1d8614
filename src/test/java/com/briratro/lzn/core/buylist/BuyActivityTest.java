/*
 * Checks the bought-items screen against the seeded server for user auth-1001: only that user's
 * items are listed, and tapping the title's right button, then a row, then delete removes that
 * item from the screen and from the server's store, and hides the bottom bar.
 */
package com.briratro.lzn.core.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	/** Taps the list row showing text, as a person does. */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppDriver.texts(row).contains(text)) {
				// getPositionForView gives the adapter position, counting any header rows, which
				// is what performItemClick and getItemIdAtPosition expect; the child index alone
				// would be wrong once the list has scrolled.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Only laid-out children are searched, so a row scrolled off screen also ends here.
		throw new AssertionError(text + " not listed in:\n" + AppDriver.texts(list));
	}

	@Test
	public void theUsersListIsShownAndAnItemDeleted() {
		AppDriver.logIn("auth-1001");
		Activity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		AppDriver.run(1500);
		ListView list = (ListView) buy.findViewById(R.id.listview);
		String shown = AppDriver.texts(list);
		assertTrue(shown, shown.contains("空气炸锅") && shown.contains("机械键盘"));
		assertFalse(shown, shown.contains("扫地机器人"));

		buy.findViewById(R.id.title_right).performClick();
		tapRow(list, "空气炸锅");
		buy.findViewById(R.id.tv_delete).performClick();
		AppDriver.run(1500);

		shown = AppDriver.texts(list);
		assertFalse(shown, shown.contains("空气炸锅"));
		assertTrue(shown, shown.contains("机械键盘"));
		// The server side is checked too, so a delete that only changed the adapter would fail.
		for (Store.BuyItem b : driver.server.store.seed.buylist) {
			assertFalse(b.user.equals("auth-1001") && b.title.equals("空气炸锅"));
		}
		assertEquals(View.GONE, buy.findViewById(R.id.layout_bottom).getVisibility());
	}
}
