/*
 * Robolectric tests of the nickname, password, message centre and publish screens for auth-1001,
 * whom login() logs in before each test. Screens come from open(), which builds the activity and
 * runs 1500. Tests fill fields, click, and then check the screen (finishing, row counts, texts)
 * against the server's store or local prefs. Logging out is done by writing is_login to false and,
 * in one test, by also clearing the userInfo prefs. stop() stops the server after each test.
 */
package com.briratro.lzn.core.personInfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.server.Store;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.xList.XListViewNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** The account screens of a logged-in user (auth-1001) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void login() {
		AppDriver.logIn("auth-1001");
	}

	@After
	public void stop() {
		driver.server.stop();
	}

	/**
	 * AppDriver.run(1500) lets the screen's first loads finish before it is returned.
	 */
	private static Activity open(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		AppDriver.run(1500);
		return a;
	}

	/**
	 * The activity is returned so callers can tell an accepted name, which finishes the screen,
	 * from a refused one.
	 */
	private Activity setNickname(String name) {
		Activity a = open(NicknameActivity.class);
		((EditText) a.findViewById(R.id.nick_name_et)).setText(name);
		a.findViewById(R.id.submit_nick_name).performClick();
		AppDriver.run(1500);
		return a;
	}

	@Test
	public void aNewNicknameIsKeptAndATakenOneRefused() {
		// 大橘 is already a poster's name in the seed, so this one is refused.
		Activity taken = setNickname("大橘");
		assertFalse(taken.isFinishing());
		// The refused name leaves the stored name at 喵小白.
		assertEquals("喵小白", driver.server.store.user("auth-1001").name);

		Activity ok = setNickname("喵大王");
		assertTrue(ok.isFinishing());
		assertEquals("喵大王", driver.server.store.user("auth-1001").name);
		// The accepted name is also written to the nickName key of the userInfo prefs.
		assertEquals("喵大王", PrefsHelper.getStringIn(ok, "nickName", "", "userInfo"));
	}

	private static boolean loginWith(String password) {
		// Clearing is_login first means the result reflects this login alone, not the session from
		// login().
		PrefsHelper.putBoolean(AppInitializer.application, "is_login", false);
		Activity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000001");
		((EditText) login.findViewById(R.id.double_passwd)).setText(password);
		login.findViewById(R.id.login_commit).performClick();
		AppDriver.run(1500);
		// True only if the login with this password left the user logged in.
		return LoginState.isLoggedIn(login);
	}

	@Test
	public void aChangedPasswordReplacesTheOldOneAtLogin() {
		Activity modify = open(PasswdModifyActivity.class);
		((EditText) modify.findViewById(R.id.passwd_old_et).findViewById(R.id.double_passwd)).setText("miao1001");
		((EditText) modify.findViewById(R.id.passwd_new_et).findViewById(R.id.double_passwd)).setText("miao2002");
		// Both password fields contain a child with id double_passwd, so each is looked up inside
		// its own container.
		modify.findViewById(R.id.passwd_summit_tv).performClick();
		AppDriver.run(1500);
		assertTrue(modify.isFinishing());
		// The old password must now fail and the new one succeed.
		assertFalse(loginWith("miao1001"));
		assertTrue(loginWith("miao2002"));
	}

	private static void assertListsMessagesOnce(Activity centre) {
		ListView list = (ListView) centre.findViewById(R.id.message_list_view);
		// Header and footer rows are subtracted, so 3 counts only message rows.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		String texts = AppDriver.texts(list);
		assertTrue(texts, texts.contains("你的晒单被点赞了"));
		// An entry titled 系统通知 must not be in this user's list.
		assertFalse(texts, texts.contains("系统通知"));
	}

	/** Each of the user's messages once; logged out, the login screen first, then the reload. */
	@Test
	public void messageCentreListsTheUsersOwnMessagesOnce() throws Exception {
		assertListsMessagesOnce(open(MessageCenterActivity.class));

		// Logged out locally both by flag and by cleared user info, with the server session
		// untouched.
		PrefsHelper.putBoolean(AppInitializer.application, "is_login", false);
		PrefsHelper.clearPrefs(AppInitializer.application, "userInfo");
		Activity centre = open(MessageCenterActivity.class);
		// the login screen asked for with a result (the logged-out load's 401 opens one more)
		ShadowActivity.IntentForResult login;
		// Intents started without a result have a negative requestCode and are skipped until the
		// login asked for with a result is found.
		do {
			login = shadowOf(centre).getNextStartedActivityForResult();
		} while (login.requestCode < 0);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		AppDriver.logIn("auth-1001");
		// onActivityResult is protected in Activity, so reflection is used to call it from this
		// package.
		Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		// The result is delivered with the request code the centre used, as if the login screen
		// had returned OK.
		result.invoke(centre, login.requestCode, Activity.RESULT_OK, null);
		AppDriver.run(1500);
		// Still three rows, so the reload after login does not duplicate them.
		assertListsMessagesOnce(centre);
	}

	/** Messages past one page: loading more brings the last page. */
	@Test
	public void messageCentreLoadsItsLastPage() {
		// Ten more messages for auth-1001, ids 900 to 909, are added to the seed before the screen
		// opens.
		for (int i = 0; i < 10; i++) {
			Store.Message m = new Store.Message();
			m.id = 900 + i;
			m.to = "auth-1001";
			m.title = "降价提醒 " + i;
			m.content = "关注的商品降价了";
			driver.server.store.seed.messages.add(m);
		}
		// The centre implements the list listener, and calling onLoadMore is the same as pulling
		// up at the list's end.
		Activity centre = open(MessageCenterActivity.class);
		((XListViewNew.XListViewListener) centre).onLoadMore();
		AppDriver.run(1500);
		ListView list = (ListView) centre.findViewById(R.id.message_list_view);
		// 3 seeded plus 10 added gives 13 rows once the next page is loaded.
		assertEquals(13, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aSubmittedLinkShowsInMyPublish() {
		Activity publish = open(PublishActivity.class);
		((EditText) publish.findViewById(R.id.link_et)).setText("快看 https://item.shop.example/7777");
		// The link is typed after other text, and next submits it.
		publish.findViewById(R.id.next_tv).performClick();
		AppDriver.run(1500);
		Activity info = AppDriver.next(publish);
		// Compared by class equality, so a subclass of PublishInfoActivity would fail.
		assertEquals(PublishInfoActivity.class, info.getClass());

		String mine = AppDriver.texts(open(MyPublishActivity.class).getWindow().getDecorView());
		assertTrue(mine, mine.contains("https://item.shop.example/7777"));
		// My publish lists both the submitted link and the item title 咖啡豆 1kg 好价.
		assertTrue(mine, mine.contains("咖啡豆 1kg 好价"));
	}
}
