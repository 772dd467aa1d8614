/*
 * Tests the publish screen. A helper writes an 8x8 red PNG to a temporary folder and opens
 * ReleaseActivity with its path, as the image picker does, which uploads the picture. One test
 * checks the upload, picks a category and a sub-category on the type screen, hands that result
 * back, fills in text and price, publishes, and then finds the post in SunListActivity. The other
 * checks that too-short text and a missing type are each refused with a toast and that the screen
 * stays open.
 */
package com.briratro.lzn.core.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.SunListActivity;
import com.upyun.block.api.c.c;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {
	private final AppDriver driver = new AppDriver();
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private File png;

	@After
	public void stop() {
		driver.server.stop();
	}

	/** The publish screen as the image picker opens it, with one small PNG picked and uploaded. */
	private Activity release() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		png = tmp.newFile("cat.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(png.getPath());
		// selectedType is static, so without clearing it a type picked in one test would carry
		// over and the missing-type refusal could not be reached.
		ReleaseActivity.selectedType = null; // no type chosen yet in this process
		Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
		ReleaseActivity.start(picker, paths, 273);
		Activity release = AppDriver.next(picker);
		AppDriver.run(1500);
		return release;
	}

	/** Taps the row of the type list that shows text. */
	private static void tap(ExpandableListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppDriver.texts(row).contains(text)) {
				// The position counts group and child rows the way the expandable list flattens
				// them; tapping a group expands it so its children are laid out for the next tap,
				// hence the short run.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				AppDriver.run(200);
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void aPostWithAPictureATypeAndTextIsPublishedAndHeadsThePosts() throws Exception {
		AppDriver.logIn("auth-1001");
		Activity release = release();
		// the picture's bytes are in the bucket
		byte[] bytes = Files.readAllBytes(png.toPath());
		assertTrue(c.STORED.values().stream().anyMatch(b -> Arrays.equals(b, bytes)));

		release.findViewById(R.id.type_rl).performClick();
		Activity types = AppDriver.next(release);
		AppDriver.run(1500);
		ExpandableListView list = (ExpandableListView) types.findViewById(R.id.expandablelistview);
		tap(list, "数码");
		tap(list, "耳机");
		types.findViewById(R.id.commit_tv).performClick();
		assertTrue(types.isFinishing());
		// Robolectric does not deliver a finished activity's result, so receiveResult hands the
		// result code and intent to release, matched to the request by the type screen's starting
		// intent.
		shadowOf(release).receiveResult(types.getIntent(),
				shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertTrue(AppDriver.texts(release.getWindow().getDecorView()).contains("数码"));

		((EditText) release.findViewById(R.id.content_et)).setText("新买的降噪耳机，通勤路上终于清静了");
		((EditText) release.findViewById(R.id.price_center_tv)).setText("299");
		release.findViewById(R.id.release_tv).performClick();
		AppDriver.run(1500);
		assertTrue(release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// A fresh SunListActivity loads posts from the server, so the text shows only if the
		// publish reached it.
		Activity posts = Robolectric.buildActivity(SunListActivity.class).setup().get();
		AppDriver.run(1500);
		assertTrue(AppDriver.texts(posts.getWindow().getDecorView()).contains("新买的降噪耳机，通勤路上终于清静了"));
	}

	@Test
	public void tooShortTextOrNoTypeIsRefused() throws Exception {
		AppDriver.logIn("auth-1001");
		Activity release = release();
		EditText content = (EditText) release.findViewById(R.id.content_et);
		content.setText("好用");
		release.findViewById(R.id.release_tv).performClick();
		// The text check comes before the type check, so this toast shows even though no type is
		// chosen either.
		assertEquals("啊哦，别惜字如金嘛，再说几句~", ShadowToast.getTextOfLatestToast());
		content.setText("这个耳机很好用");
		release.findViewById(R.id.release_tv).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		AppDriver.run(500);
		// Neither refusal finishes the screen, even after pending work has run.
		assertFalse(release.isFinishing());
	}
}
