/*
 * Checks a phone number and a password of 6 to 12 characters, sends them with the password
 * encrypted, and on success stores the session and profile and finishes. canTouch guards against a
 * second submission while a request is in flight: login clears it, and the response listener,
 * onRequestError and a failed executeRequest each set it back. While the screen is resumed, a
 * LoginButtonThread is given isInputValid as its check for styling the commit button; the thread
 * is created in onResume and asked to stop in onPause. Fragments registered with AppManager that
 * implement LoginStateListener are told once the prefs are written.
 */
package com.briratro.lzn.core.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.ui.CleanNoEditText;
import com.briratro.lzn.core.login.ui.DoubleRightView;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.crypto.CryptoUtil;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.InputValidator;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 登录：手机号 + 密码。
 * <p>
 * The credentials go to UrlConfig.GET_PROFILE (POST, parameters phone and pwd, the password
 * encrypted by CryptoUtil); the answer is the user's profile with auth and token. On success the
 * "userInfo" prefs get token (AES-encrypted with the sign salt, as ApiRequest reads it), auth,
 * nickName, headUrl, tel, address and ispwd, "is_login" becomes true, the fragments that listen
 * are told, and the screen finishes with RESULT_OK (runAfterLogin waits for it).
 */
public class LoginActivity extends BaseFragActivity {

	/** Told when the user logs out (SettingActivity). */
	public interface OnLoginOutListener {
		void onLoginOut();
	}

	/** Told when the user has logged in here. */
	public interface LoginStateListener {
		void loginSuccess();
	}

	/** The login answer: the profile plus the credentials of the session. */
	public static class LoginModel {
		/**
		 * Filled from the answer's data. Any String field may be null, and saveLogin turns a null
		 * into an empty string.
		 */
		private String auth;
		private String token;
		private String name;
		private String pic;
		private String phone;
		private String address;
		private boolean ispwd;

		public String getAuth() {
			return auth;
		}

		public String getToken() {
			return token;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}

		public boolean ispwd() {
			return ispwd;
		}
	}

	private TextView titleLeft;
	private TextView titleMiddle;
	private TextView titleRight;
	private CleanNoEditText phoneInput;
	private DoubleRightView passwordInput;
	private TextView commitButton;
	private LoginButtonThread inputWatcher;

	/**
	 * One listener serves both clickable views; any other id is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left:
					finish();
					break;
				case R.id.login_commit:
					login();
					break;
			}
		}
	};

	private String getPhone() {
		// Trimmed before normalizing, so surrounding spaces never make a valid number fail.
		return InputValidator.normalizePhone(phoneInput.getText().toString().trim());
	}

	private String getPassword() {
		return passwordInput.getText().toString().trim();
	}

	private boolean isInputValid() {
		int length = getPassword().length();
		// Same rules that login enforces: a 5-character password fails, 6 and 12 pass, and 13
		// fails.
		return InputValidator.isPhone(getPhone()) && length >= 6 && length <= 12;
	}

	private void login() {
		// Taps while a request is pending are dropped.
		if (!canTouch) {
			return;
		}
		String phone = getPhone();
		String password = getPassword();
		if (!InputValidator.isPhone(phone)) {
			ToastUtil.showUpdatingToast(this, getString(R.string.tel_error));
			return;
		}
		if (password.length() < 6 || password.length() > 12) {
			ToastUtil.showUpdatingToast(this, getString(R.string.passwd_error));
			return;
		}
		// If encryption throws, the stack trace is printed and pwd stays the empty string.
		String encrypted = "";
		try {
			encrypted = CryptoUtil.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Final copy so that the anonymous request can read it in getParams.
		final String pwd = encrypted;
		// The credentials travel in the request body, where no address log records them.
		GsonTypeRequest<BaseModel<LoginModel>> request = new GsonTypeRequest<BaseModel<LoginModel>>(
				Request.Method.POST, UrlConfig.GET_PROFILE, new TypeToken<BaseModel<LoginModel>>() {
		}.getType(), loginListener(), createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("phone", phone).with("pwd", pwd);
			}
		};
		// Cleared before sending so that a second tap cannot start another request.
		canTouch = false;
		showLoading();
		// executeRequest returning false means nothing was sent, so the guard, the loading view
		// and the user are all released here.
		if (!executeRequest(request, false)) {
			canTouch = true;
			dismissLoading();
			ToastUtil.showUpdatingToast(this, "网络不可用");
		}
	}

	private Response.Listener<BaseModel<LoginModel>> loginListener() {
		return new Response.Listener<BaseModel<LoginModel>>() {
			@Override
			public void onResponse(BaseModel<LoginModel> response) {
				if (isDestroyed) {
					return;
				}
				dismissLoading();
				// Reset before the result check, so both a success and a refused login let the
				// user try again.
				canTouch = true;
				if (response != null && response.getRet() == 0 && response.getData() != null) {
					saveLogin(response.getData());
					AnalyticsHelper.onLogin(LoginActivity.this);
					notifyLoginSuccess();
					ToastUtil.showUpdatingToast(LoginActivity.this, "登录成功");
					// RESULT_OK lets a caller that started this screen for a result carry on.
					setResult(RESULT_OK);
					finish();
				} else {
					// A null response falls back to the generic message, and so does an empty mes.
					String mes = response == null ? null : response.getMes();
					ToastUtil.showUpdatingToast(LoginActivity.this, TextUtils.isEmpty(mes) ? "登录失败" : mes);
				}
			}
		};
	}

	private void saveLogin(LoginModel user) {
		// A null token is stored as the encryption of an empty string.
		String token = user.getToken() == null ? "" : user.getToken();
		// The whole userInfo file is cleared first, so keys not written below, such as level and
		// points read by the me tab, are gone after a login.
		PrefsHelper.clearPrefs(this, "userInfo");
		PrefsHelper.putStringIn(this, "token", AesHelper.encrypt(token, SignSalt.getSalt(this)), "userInfo");
		PrefsHelper.putStringIn(this, "auth", orEmpty(user.getAuth()), "userInfo");
		PrefsHelper.putStringIn(this, "nickName", orEmpty(user.getName()), "userInfo");
		PrefsHelper.putStringIn(this, "headUrl", orEmpty(user.getPic()), "userInfo");
		PrefsHelper.putStringIn(this, "tel", orEmpty(user.getPhone()), "userInfo");
		PrefsHelper.putStringIn(this, "address", orEmpty(user.getAddress()), "userInfo");
		PrefsHelper.putBooleanIn(this, "ispwd", user.ispwd(), "userInfo");
		PrefsHelper.putBooleanIn(this, "is_third", false, "userInfo");
		// is_login is written through putBoolean without the "userInfo" name, unlike the keys
		// above.
		PrefsHelper.putBoolean(this, "is_login", true);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Every registered fragment that implements LoginStateListener is told.
	 */
	private void notifyLoginSuccess() {
		List<Fragment> fragments = AppManager.getInstance().getFragments();
		// A null list means nobody is told.
		if (fragments == null) {
			return;
		}
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f instanceof LoginStateListener) {
				((LoginStateListener) f).loginSuccess();
			}
		}
	}

	/**
	 * A failed login stays on this screen: a 401 here means wrong credentials, not an expired
	 * session.
	 */
	@Override
	protected void onRequestError(VolleyError error) {
		if (isDestroyed) {
			return;
		}
		// Releases the loading view and the tap guard, as the success path does.
		dismissLoading();
		canTouch = true;
		ToastUtil.showUpdatingToast(this, "登录失败，请稍后重试");
	}

	@Override
	protected void initData() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (TextView) findViewById(R.id.title_right);
		phoneInput = (CleanNoEditText) findViewById(R.id.login_phone_et);
		passwordInput = (DoubleRightView) findViewById(R.id.login_pwd);
		commitButton = (TextView) findViewById(R.id.login_commit);
	}

	@Override
	protected void initView() {
		titleLeft.setText(R.string.back);
		titleMiddle.setText("登录");
		titleRight.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		titleLeft.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
	}

	@Override
	protected void initState() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
		initListener();
		initState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Styles the login button enabled while the phone and password are well formed.
		inputWatcher = new LoginButtonThread(commitButton, new LoginStatusProvider() {
			@Override
			public boolean isLoggedIn() {
				return isInputValid();
			}
		});
		inputWatcher.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (inputWatcher != null) {
			inputWatcher.requestStop();
		}
	}
}
