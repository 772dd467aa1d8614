/*
 * Walks through the inventory pages that InventoryFragment.attachToActivity opens. It covers a tag
 * page's article and its comments, an inventory's goods and their pictures, and the login and
 * length checks on commenting. Views are found by their text: click and row search the view tree
 * depth first. shownPage picks the pager's selected page by its left edge, so a search through it
 * never touches text on a neighbouring page. comment taps the comment box, fills in the input
 * dialog, sends it and returns the dialog.
 */
package com.briratro.lzn.core.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.fragment.InventoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InventoryDetailNewActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}


	/** The inventory pages in their own screen (SingleFragmentActivity), on the tab with the given title. */
	private static Activity pages(String tab) {
		// A plain host activity; attachToActivity starts the pages screen from it, and next
		// returns that screen.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		InventoryFragment.attachToActivity(home);
		Activity pages = AppDriver.next(home);
		AppDriver.run(1500);
		click(pages.getWindow().getDecorView(), tab);
		AppDriver.run(1500);
		return pages;
	}

	/** Taps the list row or the clickable view that shows text. */
	private static boolean click(View v, String text) {
		// Only a shown TextView whose whole text equals the given text counts; hidden copies are
		// passed over.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			// Walks up from the text view itself: the first view that is a row of an AdapterView
			// gets an item click at its position, otherwise the first view with a click listener
			// is clicked; the result of that tap ends the search.
			for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
				if (p.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) p.getParent();
					return list.performItemClick(p, list.getPositionForView(p), 0);
				} else if (p.hasOnClickListeners()) {
					return p.performClick();
				}
			}
		}
		// Depth first over the children, stopping at the first tap made; for a view that is not a
		// ViewGroup the loop does not run.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The selected tab's page (neighbours are laid out beside it; Robolectric runs no smooth scroll). */
	private static View shownPage(Activity pages) {
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Page i is laid out at left i times the pager width, so the child at the current
			// item's offset is the selected page; for example, current item 1 with width 480 picks
			// the child whose left is 480.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	private static Activity open(Activity pages, String title) {
		// The title is the assertion message, so a title not found on the shown page is named in
		// the failure.
		assertTrue(title, click(shownPage(pages), title));
		Activity detail = AppDriver.next(pages);
		AppDriver.run(1500);
		return detail;
	}

	private static String texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/** Taps the comment box, types text and sends it; returns the input dialog. */
	private static Dialog comment(Activity article, String text) {
		article.findViewById(R.id.et_comment).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.message_et)).setText(text);
		input.findViewById(R.id.send_tv).performClick();
		AppDriver.run(1500);
		// Returned so a caller can check whether sending closed the dialog.
		return input;
	}

	@Test
	public void aTagPageListsItsArticleWhoseCommentsTakeANewOne() {
		AppDriver.logIn("auth-1001");
		Activity pages = pages("生活家");
		String shown = AppDriver.texts(shownPage(pages));
		assertTrue(shown, shown.contains("租房党好物清单"));
		// The tag page lists only its own articles; this title belongs to the 精选 tab.
		assertFalse(shown, shown.contains("夏日解暑清单"));

		Activity article = open(pages, "租房党好物清单");
		shown = texts(article);
		assertTrue(shown, article instanceof InventoryDetailNewActivity && shown.contains("文章详情")
				&& shown.contains("同意，小空间收纳最重要了"));

		comment(article, "收纳盒已经下单了");
		assertTrue(texts(article).contains("收纳盒已经下单了"));
		// listed again when the article is opened anew
		assertTrue(texts(open(pages, "租房党好物清单")).contains("收纳盒已经下单了"));
	}

	/** The list row of an inventory with three goods shows a picture for each. */
	@Test
	public void aListRowShowsEachOfItsGoods() {
		// row gives the list row that holds the title, so the three images are read from that row
		// alone.
		View row = row(shownPage(pages("精选")), "夏日解暑清单");
		for (int image : new int[] {R.id.image0, R.id.image1, R.id.image2}) {
			BitmapDrawable picture = (BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable();
			assertTrue(picture.getBitmap() != null);
		}
	}

	/** The list row that shows text. */
	private static View row(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// Climbs from the text to the view whose parent is the AdapterView, which is the row
			// itself; unlike click, this does not require the text to be shown.
			while (!(v.getParent() instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View row = row(((ViewGroup) v).getChildAt(i), text);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void anInventoryShowsItsGoodsAndTappingOneOpensItsPage() {
		Activity list = open(pages("精选"), "夏日解暑清单");
		String shown = texts(list);
		// The newline after ￥289 makes the match end where that text ends, so a longer figure such
		// as ￥2890 would not pass.
		assertTrue(shown, shown.contains("清单详情") && shown.contains("冷萃咖啡自己做") && shown.contains("￥289\n"));
		assertTrue(click(list.getWindow().getDecorView(), "冷萃咖啡自己做"));
		Activity page = AppDriver.next(list);
		// page != null is checked inside the assertion, so a tap that opened nothing fails with
		// the message "null" rather than a NullPointerException.
		assertTrue(String.valueOf(page), page != null && page.getIntent().getStringExtra("url").endsWith("h5/pick/510"));
	}

	@Test
	public void commentingWantsALoginAndFiveCharacters() {
		Activity article = open(pages("生活家"), "租房党好物清单");
		article.findViewById(R.id.et_comment).performClick();
		// Logged out, tapping the comment box opens login instead of the input dialog.
		assertTrue(AppDriver.next(article) instanceof LoginActivity);

		AppDriver.logIn("auth-1001");
		// Two characters are fewer than the five the test asks for, so the input dialog stays open
		// after send.
		assertTrue(comment(article, "好的").isShowing());
	}
}
