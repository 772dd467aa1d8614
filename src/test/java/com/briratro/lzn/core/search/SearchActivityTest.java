/*
 * Robolectric tests of SearchActivity, which open() builds and loads before each test. A typed
 * key, a hot sort or a hot mall starts a result activity. Its result tabs are fragments, found by
 * class with find() through nested child fragment managers. Each tab's texts must contain an item
 * that matches and lack one that does not.
 */
package com.briratro.lzn.core.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.search.fragment.SearchBrokeFragment;
import com.briratro.lzn.core.search.fragment.SearchCouponFragment1;
import com.briratro.lzn.core.search.fragment.SearchIndexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private final AppDriver driver = new AppDriver();
	private Activity search;

	@Before
	public void open() {
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AppDriver.run(1500);
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	/**
	 * A depth-first search: a fragment that is not an instance is searched through its child
	 * fragments, and the first match wins. If none is found it returns null.
	 */
	private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> c) {
		for (Fragment f : fragments) {
			Fragment found = c.isInstance(f) ? f : find(f.getChildFragmentManager().getFragments(), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of one result tab of the result screen. */
	private static String tab(Activity result, Class<? extends Fragment> c) {
		// The texts of the tab fragment's own view, so other tabs do not count.
		return AppDriver.texts(find(((FragmentActivity) result).getSupportFragmentManager().getFragments(), c).getView());
	}

	private static void assertShows(String texts, String shown, String notShown) {
		assertTrue(shown + " not in:\n" + texts, texts.contains(shown));
		assertFalse(notShown + " in:\n" + texts, texts.contains(notShown));
	}

	/** A typed key opens the three result tabs, each with what matches the key. */
	@Test
	public void typedKeyShowsMatchingCouponsPicksAndNews() {
		// The filter area lists hot words such as 蓝牙耳机 and sort names such as 美容护理.
		String filters = AppDriver.texts(search.findViewById(R.id.container_fragment));
		assertTrue(filters, filters.contains("蓝牙耳机") && filters.contains("美容护理"));

		EditText box = (EditText) search.findViewById(R.id.search_et);
		// A key of only spaces counts as empty, so nothing is started and next returns null.
		box.setText("   ");
		search.findViewById(R.id.search_r).performClick();
		assertNull(AppDriver.next(search));

		box.setText("蓝牙");
		search.findViewById(R.id.search_r).performClick();
		Activity result = AppDriver.next(search);
		AppDriver.run(2500);
		// The result screen's box carries the key.
		assertTrue(AppDriver.texts(result.findViewById(R.id.search_et)).contains("蓝牙"));
		// Coupons, picks and news each show a 蓝牙 item and leave out an unrelated one.
		assertShows(tab(result, SearchCouponFragment1.class), "无线蓝牙耳机", "纯棉短袖T恤");
		assertShows(tab(result, SearchIndexFragment.class), "蓝牙音箱", "空气炸锅");
		assertShows(tab(result, SearchBrokeFragment.class), "降噪蓝牙耳机", "充电宝 20000mAh");
	}

	/** A hot sort and a hot mall each open their filtered results. */
	@Test
	public void hotSortAndHotMallOpenTheirResults() {
		ViewGroup sorts = (ViewGroup) search.findViewById(R.id.sort_filter_flow_layout);
		// Every sort labelled 美容护理 is clicked; the loop does not stop at the first.
		for (int i = 0; i < sorts.getChildCount(); i++) {
			TextView name = (TextView) sorts.getChildAt(i).findViewById(R.id.hotsort_tv);
			if (name.getText().toString().equals("美容护理")) {
				sorts.getChildAt(i).performClick();
			}
		}
		Activity sort = AppDriver.next(search);
		AppDriver.run(2500);
		// The filtered screen names its sort in the title.
		assertTrue(AppDriver.texts(sort.findViewById(R.id.title_middle)).contains("筛选“美容护理”"));
		assertShows(tab(sort, SearchCouponFragment1.class), "补水保湿面膜 20片", "纯棉短袖T恤");
		assertShows(tab(sort, SearchBrokeFragment.class), "氨基酸洗面奶 2支装", "充电宝 20000mAh");

		// the first mall is the one with most items: 京东
		((ViewGroup) search.findViewById(R.id.hotmall_flow_layout)).getChildAt(0).performClick();
		Activity mall = AppDriver.next(search);
		AppDriver.run(2500);
		assertTrue(AppDriver.texts(mall.findViewById(R.id.title_middle)).contains("京东优惠快报"));
		assertShows(tab(mall, SearchCouponFragment1.class), "密封保鲜盒 6件套", "纯棉短袖T恤");
		assertShows(tab(mall, SearchIndexFragment.class), "空气炸锅", "机械键盘");
	}
}
