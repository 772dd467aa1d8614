package com.briratro.lzn.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.core.main.activity.RankingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The miaoquan lists of CheapActivity: MCouponFragment, and PopularCouponFragmentNew as the popular list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, to see several rows under the popular header
public class CheapActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	private static String shown(Activity activity) {
		return AppDriver.texts(activity.findViewById(R.id.container));
	}

	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/**
	 * The miaoquan list shows the deals on offer, newest first, under the three most popular; a
	 * type picked in the type popup narrows the list; the popular header opens the popular list.
	 */
	@Test
	public void miaoquanListFiltersByTypeAndLeadsToThePopularList() {
		Activity cheap = Robolectric.buildActivity(CheapActivity.class).setup().get();
		AppDriver.run(2000);
		assertEquals("秒券", ((TextView) cheap.findViewById(R.id.title_middle)).getText().toString());
		String all = shown(cheap);
		// header: the most popular; list: newest first; the total counts the deals on offer
		assertShows(all, "密封保鲜盒 6件套", "迷你加湿器", "无线蓝牙耳机");
		assertEquals("10", ((TextView) cheap.findViewById(R.id.sum_tv)).getText().toString());

		cheap.findViewById(R.id.type_tv).performClick();
		PopupWindow popup = shadowOf(AppInitializer.application).getLatestPopupWindow();
		GridView types = (GridView) popup.getContentView().findViewById(R.id.gridview);
		types.performItemClick(null, 6, 0); // 母婴玩具
		AppDriver.run(2000);
		assertEquals("母婴玩具", ((TextView) cheap.findViewById(R.id.type_tv)).getText().toString());
		String baby = shown(cheap);
		assertShows(baby, "婴儿纸尿裤 L码 84片");
		// another type's deal, and a deal of this type not on offer yet, are gone
		assertFalse(baby, baby.contains("无线蓝牙耳机") || baby.contains("益智积木"));

		cheap.findViewById(R.id.gridview_container).performClick();
		Activity popular = AppDriver.next(cheap);
		AppDriver.run(2000);
		assertEquals("喵券人气榜", ((TextView) popular.findViewById(R.id.title_middle)).getText().toString());
		String hot = shown(popular);
		assertShows(hot, "密封保鲜盒 6件套", "护手霜礼盒 5支");
		assertTrue(hot, hot.indexOf("密封保鲜盒") < hot.indexOf("护手霜礼盒"));
	}

	/** Scrolled to its end without network, the popular list keeps its rows and says in its footer that the next page failed. */
	@Test
	public void aNextPageWithoutNetworkFailsInTheFooter() {
		Activity popular = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) AppInitializer.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null); // the first page is already asked for
		AppDriver.run(2000);
		RecyclerView list = (RecyclerView) popular.findViewById(R.id.recycler_View);
		for (int i = 0; i < 10; i++) {
			list.scrollBy(0, 3000);
			AppDriver.run(100);
		}
		AppDriver.run(1000);
		assertShows(AppDriver.texts(list), "纯棉短袖T恤 男女同款", "加载失败");
	}

	/** A type without deals on offer shows the empty view instead of rows. */
	@Test
	public void aTypeWithoutDealsShowsTheEmptyView() {
		Activity cheap = Robolectric.buildActivity(CheapActivity.class).setup().get();
		AppDriver.run(2000);
		cheap.findViewById(R.id.type_tv).performClick();
		PopupWindow popup = shadowOf(AppInitializer.application).getLatestPopupWindow();
		((GridView) popup.getContentView().findViewById(R.id.gridview)).performItemClick(null, 7, 0); // 其他
		AppDriver.run(2000);
		assertEquals(View.VISIBLE, cheap.findViewById(R.id.empty_data_view).getVisibility());
		assertFalse(shown(cheap).contains("无线蓝牙耳机"));
	}
}
