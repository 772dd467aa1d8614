package com.briratro.lzn.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.fragment.BrokeFragment;
import com.briratro.lzn.core.main.fragment.JkjFragment;
import com.briratro.lzn.event.BrokeTabEvent;
import com.briratro.lzn.server.Store;
import com.briratro.lzn.util.AgreementState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filtered lists: the news ("broke") by tag, the recommend tab reloaded, the 9.9 (jkj) tab by category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, to see a whole page of rows
public class BrokeActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/** The news list shows the newest items; a tag picked in the tag popup lists that tag's items only. */
	@Test
	public void aChosenTagFiltersTheNews() {
		Activity broke = Robolectric.buildActivity(BrokeActivity.class).setup().get();
		AppDriver.run(2000);
		String all = AppDriver.texts(broke.findViewById(R.id.grid_view));
		assertShows(all, "帆布鞋 经典款", "降噪蓝牙耳机");
		assertFalse(all, all.contains("充电宝 20000mAh 双向快充")); // past the first page

		broke.findViewById(R.id.type_tv).performClick();
		PopupWindow popup = shadowOf(AppInitializer.application).getLatestPopupWindow();
		((GridView) popup.getContentView().findViewById(R.id.gridview)).performItemClick(null, 2, 0); // 数码家电
		AppDriver.run(2000);
		assertEquals("数码家电", ((TextView) broke.findViewById(R.id.type_tv)).getText().toString());
		String digital = AppDriver.texts(broke.findViewById(R.id.grid_view));
		assertShows(digital, "降噪蓝牙耳机", "充电宝 20000mAh 双向快充");
		assertFalse(digital, digital.contains("帆布鞋 经典款"));
	}

	/**
	 * A tag picked while the next page loads still reloads the list for that tag; a next page asked
	 * for while the tab's reload runs leaves the reload to replace the list and stop its spinner.
	 */
	@Test
	public void aReloadIsNotLostToALoadMore() {
		FragmentActivity broke = Robolectric.buildActivity(BrokeActivity.class).setup().get();
		AppDriver.run(2000);
		BrokeFragment news = null;
		for (Fragment f : broke.getSupportFragmentManager().getFragments()) {
			if (f instanceof BrokeFragment) {
				news = (BrokeFragment) f;
			}
		}
		news.onLoadMore();
		broke.findViewById(R.id.type_tv).performClick();
		PopupWindow popup = shadowOf(AppInitializer.application).getLatestPopupWindow();
		((GridView) popup.getContentView().findViewById(R.id.gridview)).performItemClick(null, 2, 0); // 数码家电
		AppDriver.run(2000);
		String digital = AppDriver.texts(broke.findViewById(R.id.grid_view));
		assertShows(digital, "降噪蓝牙耳机", "充电宝 20000mAh 双向快充");
		assertFalse(digital, digital.contains("帆布鞋 经典款"));

		EventBus.getDefault().post(new BrokeTabEvent()); // the tab tapped again: a reload after 1 s
		AppDriver.run(1100);
		news.onLoadMore();
		AppDriver.run(2000);
		assertFalse(((SwipeRefreshLayout) broke.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
		String again = AppDriver.texts(broke.findViewById(R.id.grid_view));
		assertEquals(again, again.indexOf("降噪蓝牙耳机"), again.lastIndexOf("降噪蓝牙耳机"));
	}

	/**
	 * Tapping the recommend tab again reloads it with a newly published pick; on the 9.9 tab a
	 * category tab shows that category's shops.
	 */
	@Test
	public void recommendReloadsAndJkjSwitchesCategory() {
		AgreementState.getInstance().setAgreed();
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(2500);
		main.findViewById(R.id.tab2).performClick();
		AppDriver.run(2500);
		Store.Pick pick = new Store.Pick();
		pick.id = "523";
		pick.title = "真空保温杯 500ml";
		pick.title1 = "到手价 ¥39";
		pick.mall = "京东";
		synchronized (driver.server.store) {
			driver.server.store.seed.picks.add(pick);
		}
		main.findViewById(R.id.tab2).performClick();
		AppDriver.run(2500);
		assertShows(AppDriver.texts(main.findViewById(R.id.container_fragment)), "真空保温杯 500ml", "茶具套装");

		main.findViewById(R.id.tab3).performClick();
		AppDriver.run(2500);
		JkjFragment jkj = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof JkjFragment) {
				jkj = (JkjFragment) f;
			}
		}
		ViewGroup tabs = (ViewGroup) ((ViewGroup) jkj.getView().findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(2).performClick(); // 食品
		AppDriver.run(1500);
		assertEquals(2, ((ViewPager) jkj.getView().findViewById(R.id.viewpager)).getCurrentItem());
		Fragment page = jkj.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
		String food = AppDriver.texts(page.getView());
		assertShows(food, "辣条大礼包", "黑糖话梅 500g", "海苔脆片 10包", "柠檬片茶");
		assertFalse(food, food.contains("硅胶防滑衣架 10个")); // a featured shop of another category
	}
}
