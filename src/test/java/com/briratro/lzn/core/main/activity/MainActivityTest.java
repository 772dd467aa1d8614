package com.briratro.lzn.core.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.ui.CampaignDialog;
import com.briratro.lzn.gdhdown.DownloadConfig;
import com.briratro.lzn.util.AgreementState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final AppDriver driver = new AppDriver();
	private Activity main;

	@Before
	public void open() {
		AgreementState.getInstance().setAgreed();
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	private String tab(int id) {
		main.findViewById(id).performClick();
		AppDriver.run(2500);
		return AppDriver.texts(main.findViewById(R.id.container_fragment));
	}

	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/** Each tab shows what the backend stand-in sent (the seed's headline, deals, picks, items). */
	@Test
	public void eachTabShowsWhatTheBackendSent() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(2500);
		assertShows(tab(R.id.tab1), "今晚8点 百款好券限量开抢", "全部");
		assertShows(tab(R.id.tab2), "茶具套装", "淘宝");
		assertShows(tab(R.id.tab_middle), "家居日用", "鞋包服饰");
		assertShows(tab(R.id.tab3), "精选");
		assertShows(tab(R.id.tab4), "未登录");
	}

	@Test
	public void meTabShowsTheLoggedInUsersProfile() {
		AppDriver.logIn("auth-1001");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(2500);
		assertShows(tab(R.id.tab4), "喵小白");
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloaded() {
		driver.server.store.seed.settings.latestVersion = 43;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(4000);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof CampaignDialog);
		assertShows(AppDriver.texts(update.getWindow().getDecorView()), "发现新版本 4.3");
		update.findViewById(R.id.tv_update).performClick();
		assertTrue(AppDriver.next(main) instanceof UpdateProgressActivity);
		AppDriver.run(3000);
		assertTrue(new File(DownloadConfig.APK_DIR + DownloadConfig.APK_NAME).length() > 0);
	}

	@Test
	public void backTwiceExits() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
