/*
 * Robolectric tests of the settings, feedback, about and base-URL switch screens for auth-1001,
 * logged in before each test. open() builds a screen and runs 1000. Results are read from
 * ShadowToast and ShadowDialog, from driver.server.store for backend effects, and from the static
 * UrlConfig fields and the url_config prefs for the switch. stop() stops the server after each
 * test.
 */
package com.briratro.lzn.core.personInfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.cache.CachePaths;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.ui.CampaignDialog;
import com.briratro.lzn.test.ChangeBaseUrlFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screens of a logged-in user (auth-1001) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void login() {
		AppDriver.logIn("auth-1001");
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	private static Activity open(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		AppDriver.run(1000);
		return a;
	}

	@Test
	public void clearingTheCacheDropsTheShownSize() throws Exception {
		File dir = CachePaths.getVolleyCacheDir();
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "entry"))) {
			// 2 << 20 is 2,097,152 bytes, which the settings row shows as 2.0M.
			out.write(new byte[2 << 20]);
		}
		Activity setting = open(SettingActivity.class);
		String before = AppDriver.texts(setting.findViewById(R.id.clear_mv));
		// The size is read when the screen opens, so the file must exist before open().
		assertTrue(before, before.contains("2.0M"));

		setting.findViewById(R.id.clear_mv).performClick();
		AppDriver.run(1000);
		String after = AppDriver.texts(setting.findViewById(R.id.clear_mv));
		// After the clear the row reads 0.0M.
		assertTrue(after, after.contains("0.0M"));
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
	}

	private static Activity feedback(String text) {
		Activity a = open(FeedbackActivity.class);
		((EditText) a.findViewById(R.id.feedback_et)).setText(text);
		a.findViewById(R.id.btn_submit).performClick();
		AppDriver.run(1000);
		return a;
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		// Text of only spaces is refused as empty: the screen stays open and feed_error is
		// toasted.
		Activity empty = feedback("   ");
		assertFalse(empty.isFinishing());
		assertEquals(empty.getString(R.string.feed_error), ShadowToast.getTextOfLatestToast());

		// Real text is sent, the screen finishes and feed_ok is toasted.
		Activity ok = feedback("首页加载有点慢，希望优化");
		assertTrue(ok.isFinishing());
		assertEquals(ok.getString(R.string.feed_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutEndsTheSessionHereAndAtTheBackend() {
		// A clientId is set so its removal by the logout can be seen in the store.
		driver.server.store.user("auth-1001").clientId = "cid-1";
		Activity setting = open(SettingActivity.class);
		setting.findViewById(R.id.signout_mv).performClick();
		// Sign out only opens a confirm dialog; its sure button does the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_tv).performClick();
		AppDriver.run(1000);
		assertFalse(LoginState.isLoggedIn(setting));
		assertTrue(setting.isFinishing());
		// The backend cleared the user's clientId, so the session ended there as well.
		assertNull(driver.server.store.user("auth-1001").clientId);
	}

	@Test
	public void aboutOffersTheUpdateOnlyWhenANewerVersionExists() {
		// The seed's latest version is not newer, so the check only toasts.
		Activity about = open(AboutActivity.class);
		about.findViewById(R.id.checkupdate_mv).performClick();
		AppDriver.run(1000);
		assertEquals("当前已经是最新版", ShadowToast.getTextOfLatestToast());

		// The version is raised and a fresh screen is opened before the second check.
		driver.server.store.seed.settings.latestVersion = 43;
		about = open(AboutActivity.class);
		about.findViewById(R.id.checkupdate_mv).performClick();
		AppDriver.run(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The update offer uses the same CampaignDialog as the home screen and must be showing.
		assertTrue(dialog instanceof CampaignDialog && dialog.isShowing());
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("发现新版本 4.3"));
	}

	/** The switch screen's rows, which give no text size or colour, show their labels. */
	@Test
	public void theSwitchScreenShowsItsRowLabels() {
		Activity setting = open(SettingActivity.class);
		ChangeBaseUrlFragment.attach(setting);
		// attach starts the switch screen from the settings activity, and AppDriver.next returns
		// it.
		Activity screen = AppDriver.next(setting);
		TextView label = (TextView) screen.findViewById(R.id.tv_version).findViewById(R.id.left_tv);
		assertEquals("版本号", label.getText().toString());
		// The label must have a positive size and a non-transparent colour, or it would be
		// invisible though its text is right.
		assertTrue(label.getTextSize() > 0 && Color.alpha(label.getCurrentTextColor()) > 0);
	}

	@Test
	public void confirmingTheSwitchMovesTheAppOnline() {
		Activity setting = open(SettingActivity.class);
		ChangeBaseUrlFragment.attach(setting);
		Activity screen = AppDriver.next(setting);
		AppDriver.run(500);
		screen.findViewById(R.id.switch_online).performClick();
		// The click only opens a confirm dialog, so the app is not online yet.
		assertFalse(UrlConfig.ONLINE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.run(500);
		// Only the positive button makes the switch.
		assertTrue(UrlConfig.ONLINE);
		assertEquals("http://api.shop.example/", UrlConfig.BASE_URL);
		// The choice is also saved as online in the url_config prefs.
		assertTrue(AppInitializer.application.getSharedPreferences("url_config", Context.MODE_PRIVATE).getBoolean("online", false));
	}
}
