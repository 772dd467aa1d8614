/*
 * Logs in through LoginActivity's form, first with a wrong password and then with the right one.
 * It checks the login state and what is stored in the userInfo prefs. login builds the screen,
 * fills in the phone and password fields, taps commit and lets the driver run so the request can
 * answer.
 */
package com.briratro.lzn.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.util.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	/**
	 * Returns the screen so a caller can check that it finished; the wrong-password call ignores
	 * it.
	 */
	private static Activity login(String phone, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.double_passwd)).setText(password);
		login.findViewById(R.id.login_commit).performClick();
		AppDriver.run(1500);
		return login;
	}

	@Test
	public void wrongPasswordStaysLoggedOutRightOneStoresTheUser() {
		login("13800000001", "wrong123");
		// Checked on the application because the screen from the wrong try is not kept.
		assertFalse(LoginState.isLoggedIn(AppInitializer.application));

		Activity ok = login("13800000001", "miao1001");
		assertTrue(LoginState.isLoggedIn(ok));
		assertTrue(ok.isFinishing());
		// auth is stored as given in the userInfo prefs, unlike the token checked below.
		assertEquals("auth-1001", PrefsHelper.getStringIn(ok, "auth", "", "userInfo"));
		// the token is kept encrypted with the salt, as the request signature reads it
		assertEquals("token-1001", AesHelper.decrypt(PrefsHelper.getStringIn(ok, "token", "", "userInfo"), SignSalt.getSalt(ok)));
	}
}
