/*
 * Robolectric tests drive MainActivity against driver.server, whose store seed decides the strings
 * the assertions expect. Each test builds the activity and calls AppDriver.run so requests can
 * finish. It then checks the visible texts, the latest dialog, the next started activity or a
 * downloaded file. open() accepts the agreement before every test and stop() stops the server
 * after each one. The red-dot test changes the JVM default time zone and restores it in a finally
 * block.
 */
package com.briratro.lzn.core.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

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

import java.io.IOException;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new test instance per test, so every test gets its own driver and server,
	 * which stop() shuts down.
	 */
	private final AppDriver driver = new AppDriver();
	private Activity main;

	@Before
	public void open() {
		// Runs before each test body, so every MainActivity built below starts with the agreement
		// already accepted.
		AgreementState.getInstance().setAgreed();
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	/**
	 * Needs main to be built. The click is followed by AppDriver.run(2500) so the tab's data can
	 * arrive; only the fragment container's texts are returned, so the bottom bar's labels cannot
	 * satisfy an assertion.
	 */
	private String tab(int id) {
		main.findViewById(id).performClick();
		AppDriver.run(2500);
		return AppDriver.texts(main.findViewById(R.id.container_fragment));
	}

	/**
	 * The failure message carries every shown text, so a mismatch shows what the tab held instead.
	 */
	private static void assertShows(String texts, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in:\n" + texts, texts.contains(e));
		}
	}

	/** Each tab shows what the backend stand-in sent (the seed's headline, deals, picks, items). */
	@Test
	public void eachTabShowsWhatTheBackendSent() {
		// The first AppDriver.run lets the startup loads finish before any tab is clicked.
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
		// Logging in before the build means the activity starts logged in; 喵小白 is the name
		// AccountTest finds for auth-1001 in the store.
		AppDriver.logIn("auth-1001");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(2500);
		assertShows(tab(R.id.tab4), "喵小白");
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloaded() throws IOException {
		// Must be set before the build so the startup check sees a version above the app's; 43
		// appears in the dialog as 4.3.
		driver.server.store.seed.settings.latestVersion = 43;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.run(4000);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof CampaignDialog);
		assertShows(AppDriver.texts(update.getWindow().getDecorView()), "发现新版本 4.3");
		update.findViewById(R.id.tv_update).performClick();
		// The update button is expected to start UpdateProgressActivity, which downloads to
		// DownloadConfig.APK_DIR + APK_NAME.
		assertTrue(AppDriver.next(main) instanceof UpdateProgressActivity);
		AppDriver.run(3000);
		try (ZipFile apk = new ZipFile(DownloadConfig.APK_DIR + DownloadConfig.APK_NAME)) {
			// The \A delimiter makes Scanner return the whole manifest entry as one token, and the
			// check requires versionCode="43" in it, tying the saved package to the offered
			// version.
			String manifest = new Scanner(apk.getInputStream(apk.getEntry("AndroidManifest.xml")), "UTF-8").useDelimiter("\\A").next();
			assertTrue(manifest, manifest.contains("versionCode=\"43\""));
		}
	}

	/** The local clock shows hour:30 now. */
	private static void setHour(int hour) {
		// Minute of the current UTC day, 0 to 1439.
		long utcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
		// Minutes to add to UTC so local time reads hour:30. The first % can be as low as -1439,
		// so adding 2160 makes it non-negative before folding into -720..719. Example: hour 8 at
		// 1000 UTC minutes gives 510-1000=-490, -490+2160=1670, 1670%1440=230, 230-720=-490, and
		// 1000-490=510, which is 8:30.
		long offset = ((hour * 60 + 30 - utcMinutes) % (24 * 60) + 36 * 60) % (24 * 60) - 12 * 60;
		// SimpleTimeZone takes milliseconds. Landing on :30 keeps the clock half an hour from
		// either hour change while the test runs.
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "hour" + hour));
	}

	/** The 9.9 tab's dot shows from 9:00 on (afternoons too) until the tab is opened that day. */
	@Test
	public void theDailyRedDotShowsFromNineUntilTheTabIsOpened() {
		// The saved zone is restored in finally so other tests do not inherit the zone set by
		// setHour.
		TimeZone zone = TimeZone.getDefault();
		try {
			// At 8:30 the dot must stay hidden.
			setHour(8);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(View.GONE, main.findViewById(R.id.iv_tab3_red_dot).getVisibility());
			// At 16:30, an afternoon hour past 9:00, the dot shows while the tab has not been
			// opened.
			setHour(16);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab3_red_dot).getVisibility());
			main.findViewById(R.id.tab3).performClick();
			// A fresh activity still hides the dot, so the opened state outlives the activity that
			// recorded it.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(View.GONE, main.findViewById(R.id.iv_tab3_red_dot).getVisibility());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void backTwiceExits() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both presses come with no AppDriver.run between them; the first only warns, and the
		// second finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Keys other than back, such as volume, are left to the system. */
	@Test
	public void otherKeysAreLeftToTheSystem() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// False means the key was not consumed, so the system handles it.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
