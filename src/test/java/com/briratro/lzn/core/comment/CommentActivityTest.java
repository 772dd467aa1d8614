package com.briratro.lzn.core.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so the whole list of a few comments is laid out
@Config(qualifiers = "h2000dp")
public class CommentActivityTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void logIn() {
		AppDriver.logIn("auth-1001");
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	/** Opens the comments of an item from its detail screen, as CommentActivity.start asks. */
	private static Activity open(String id, boolean select) {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		CommentActivity.start(detail, id, select);
		Activity comments = AppDriver.next(detail);
		AppDriver.run(1500);
		return comments;
	}

	private static String list(Activity comments) {
		return AppDriver.texts(comments.findViewById(R.id.comment_list));
	}

	/** Taps the reply box, types text in the input dialog and sends it. */
	private static void reply(Activity comments, String text) {
		comments.findViewById(R.id.detail_edit).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.message_et)).setText(text);
		input.findViewById(R.id.send_tv).performClick();
		AppDriver.run(1500);
	}

	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/** The list shows the item's comments; a reply shows at once and is listed again later. */
	@Test
	public void theListShowsCommentsAndAPostedReplyJoinsIt() {
		Activity comments = open("501", true);
		assertShows(list(comments), "空气炸锅 历史低价", "这个价格可以冲", "上次买的还不错");

		reply(comments, "容量刚好够用，推荐");
		assertShows(list(comments), "容量刚好够用，推荐");
		assertShows(list(open("501", true)), "容量刚好够用，推荐", "这个价格可以冲");
	}

	/** A news item's comments come from the news list; a reply under 5 characters is refused. */
	@Test
	public void aTooShortReplyIsRefused() {
		Activity comments = open("701", false);
		assertShows(list(comments), "这个价格很香，已下单");
		int before = driver.server.store.comments("news:701").size();

		reply(comments, " 好的 ");
		assertEquals("评论内容不少于5个字哦~", ShadowToast.getTextOfLatestToast());
		assertEquals(before, driver.server.store.comments("news:701").size());
	}

	/** The emoji panel's delete key takes back a whole [tag] at the end, else one character. */
	@Test
	public void theEmojiDeleteKeyTakesBackATagOrACharacter() {
		Activity comments = open("501", true);
		comments.findViewById(R.id.detail_edit).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		input.findViewById(R.id.face_ib).performClick();
		AppDriver.run(500);
		GridView page = (GridView) ((ViewPager) input.findViewById(R.id.contains_vp)).getChildAt(0);
		EditText edit = (EditText) input.findViewById(R.id.message_et);
		for (String[] typedAndLeft : new String[][] {{"好价[微笑]", "好价"}, {"好价]", "好价"}}) {
			edit.setText(typedAndLeft[0]);
			edit.setSelection(edit.length());
			page.performItemClick(null, page.getCount() - 1, 0);
			assertEquals(typedAndLeft[1], edit.getText().toString());
		}
	}
}
