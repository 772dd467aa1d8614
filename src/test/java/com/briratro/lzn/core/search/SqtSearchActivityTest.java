/*
 * Robolectric tests of the coupon search reached from MainActivity's middle tab, with auth-1001
 * logged in. open() accepts the agreement, logs in, builds MainActivity and discards the
 * activities it started. It then clicks tab_middle so that SqtFragment shows. Searches are typed
 * into that fragment and open an activity whose nested fragments are found by class. Row titles
 * are joined top to bottom into one string, so order can be checked by prefix.
 */
package com.briratro.lzn.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.search.fragment.SqtFragment;
import com.briratro.lzn.core.search.fragment.SqtHistoryFragment;
import com.briratro.lzn.core.search.fragment.SqtResultFragment;
import com.briratro.lzn.core.search.fragment.SqtResultListFragment;
import com.briratro.lzn.util.AgreementState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqtSearchActivityTest {
	private final AppDriver driver = new AppDriver();
	private FragmentActivity main;

	@Before
	public void open() {
		// Accepted before MainActivity is built, as in MainActivityTest.
		AgreementState.getInstance().setAgreed();
		AppDriver.logIn("auth-1001");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(2000);
		// the campaign page that opens over home is not what these tests look at
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// The loop above takes every intent MainActivity started, so later AppDriver.next(main)
		// calls see only the screens the tests open.
		main.findViewById(R.id.tab_middle).performClick();
		AppDriver.run(500);
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	/** The view of the first fragment of the class, looked for in the activity and its fragments. */
	private static View view(FragmentActivity a, Class<? extends Fragment> c) {
		return find(a.getSupportFragmentManager().getFragments(), c).getView();
	}

	private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> c) {
		for (Fragment f : fragments) {
			// Depth-first through child fragment managers; the first instance found is returned,
			// or null.
			Fragment found = c.isInstance(f) ? f : find(f.getChildFragmentManager().getFragments(), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The titles of the result list's rows, top first, one a line. */
	private static String titles(View list) {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.xlistview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View title = rows.getChildAt(i).findViewById(R.id.tv_title);
			// Rows without tv_title add nothing. The expected prefixes show each title's text
			// ending in a line break, which separates the titles.
			sb.append(title == null ? "" : AppDriver.texts(title));
		}
		return sb.toString();
	}

	private static void sortBy(View list, int tab, String top) {
		list.findViewById(tab).performClick();
		AppDriver.run(1500);
		// Only the head of the list is checked, with the assertion message holding every title.
		assertTrue(titles(list), titles(list).startsWith(top));
	}

	private FragmentActivity searchFromTab(String key) {
		View tab = view(main, SqtFragment.class);
		((EditText) tab.findViewById(R.id.search_et)).setText(key);
		tab.findViewById(R.id.title_right_tv).performClick();
		// Returns the started activity, or null when the key started nothing.
		return (FragmentActivity) AppDriver.next(main);
	}

	/** A key typed in the coupon tab lists its coupons; each sort reorders them; the key is kept in the history. */
	@Test
	public void searchSortsFourWaysAndKeepsTheKeyInHistory() {
		FragmentActivity search = searchFromTab("淘宝");
		AppDriver.run(2000);
		View list = view(search, SqtResultListFragment.class);
		// The default order puts 护手霜礼盒 5支 first.
		assertTrue(titles(list).startsWith("护手霜礼盒 5支\n补水保湿面膜 20片\n"));
		// Each sort tab is checked by the first two titles it puts on top.
		sortBy(list, R.id.tab2, "宝宝湿巾 80抽×10包\n护手霜礼盒 5支\n");
		sortBy(list, R.id.tab3, "宝宝湿巾 80抽×10包\n304不锈钢保温杯\n");
		sortBy(list, R.id.tab4, "护手霜礼盒 5支\n宝宝湿巾 80抽×10包\n");

		// back to the search box: the key is in the history; a new key searches again
		view(search, SqtResultFragment.class).findViewById(R.id.search_et).performClick();
		// Clicking the box on the results page brings up the history fragment.
		AppDriver.run(500);
		View history = view(search, SqtHistoryFragment.class);
		assertTrue(AppDriver.texts(history).contains("淘宝"));
		((EditText) history.findViewById(R.id.search_et)).setText("天猫");
		// Searching again from the history fragment reloads the same result list view.
		history.findViewById(R.id.title_right_tv).performClick();
		AppDriver.run(2000);
		// The list view taken earlier now shows 天猫 items and no longer the 淘宝 ones.
		assertTrue(AppDriver.texts(list).contains("迷你加湿器"));
		assertFalse(AppDriver.texts(list).contains("护手霜礼盒 5支"));
	}

	/** A tapped result is recorded by the backend and heads the remote history. */
	@Test
	public void aTappedResultHeadsTheRemoteHistory() {
		FragmentActivity search = searchFromTab("护手霜");
		AppDriver.run(2000);
		View list = view(search, SqtResultListFragment.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.xlistview);
		int row = 0;
		// Rows without a title, such as headers, are skipped to reach the first result.
		while (rows.getChildAt(row).findViewById(R.id.tv_title) == null) {
			row++;
		}
		rows.getChildAt(row).performClick();
		AppDriver.run(1000);
		// The history icon on the results list opens the records screen.
		list.findViewById(R.id.iv_sqt_history).performClick();
		Activity records = AppDriver.next(search);
		AppDriver.run(2000);
		String texts = AppDriver.texts(records.getWindow().getDecorView());
		// The record is grouped under 今天.
		assertTrue(texts, texts.contains("找券记录") && texts.contains("今天"));
		// The tapped item is listed before 补水保湿面膜, so the newest record comes first.
		assertTrue(texts, texts.contains("护手霜礼盒 5支\n") && texts.indexOf("护手霜") < texts.indexOf("补水保湿面膜"));
	}

	/** A category tile lists that category's coupons; links and pass codes are refused. */
	@Test
	public void categoryTileListsItsCouponsAndLinksAreRefused() {
		GridView grid = (GridView) view(main, SqtFragment.class).findViewById(R.id.gv_type);
		// Position 5 and id 5, the sixth tile, is the 鞋包服饰 category.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Activity filter = AppDriver.next(main);
		assertTrue(filter instanceof SqtFilterResultActivity);
		AppDriver.run(2000);
		String texts = AppDriver.texts(filter.getWindow().getDecorView());
		assertTrue(texts, texts.contains("鞋包服饰") && texts.contains("帆布休闲鞋"));
		// Only that category's coupons are listed.
		assertFalse(texts, texts.contains("护手霜礼盒 5支"));

		// A link key starts no activity, so searchFromTab returns null.
		assertNull(searchFromTab("https://item.taobao.com/item.htm?id=1"));
		assertEquals("不支持该格式搜索", ShadowToast.getTextOfLatestToast());
	}
}
