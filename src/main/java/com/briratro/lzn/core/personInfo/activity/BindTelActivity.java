/*
 * onCreate reads isPassWd into needPassword before initView, which shows or hides the password
 * field. sendCode records the number and starts a countdown on the main-thread handler. A failed
 * send or any request error resets that countdown to a clickable "send again". commit accepts only
 * well-formed input for the same number that got the code, then posts it; checkListener stores the
 * result and closes the screen. An input watcher runs only between onResume and onPause.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.login.ui.DoubleRightView;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.crypto.CryptoUtil;
import com.briratro.lzn.util.InputValidator;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;

import java.util.Map;

/**
 * 绑定手机号：a verification code is sent to the number (SEND_NEW_TEL_CODE) and checked with it
 * (CHECK_NEW_TEL_CODE); the bound number is then stored as "tel" in the "userInfo" prefs. With the
 * extra "isPassWd" (a user who logged in through a third party) a password is set along with it,
 * sent as "pwd", encrypted like the other password requests.
 */
public class BindTelActivity extends BaseFragActivity {

	/** The countdown shows 89 down to 1, one second apart, like ModifyTelActivity. */
	private final int countdownStart = 89;
	/**
	 * Created with the activity on the main thread, so countdownTask runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler();
	private TextView titleLeft;
	private TextView titleMiddle;
	private TextView titleRight;
	private EditText phoneInput;
	private EditText codeInput;
	private DoubleRightView passwordInput;
	private TextView sendButton;
	private TextView commitButton;
	/**
	 * Set once in onCreate and read by the validation, commit and success paths.
	 */
	private boolean needPassword;
	/** The number the last code was sent to; the commit must use the same one. */
	private String codeTel;
	/**
	 * 0 means no countdown is running; onRequestError checks this.
	 */
	private int countdownRemaining;
	private LoginButtonThread inputWatcher;

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Resets the button. removeCallbacks also drops any other queued run of this task.
			if (countdownRemaining == 0) {
				sendButton.setClickable(true);
				sendButton.setText(getResources().getString(R.string.send_again));
				sendButton.setTextColor(getResources().getColor(R.color.bind_phone_send_code));
				handler.removeCallbacks(this);
			} else {
				// Shows the count and then decrements it. Starting from 89, the reset branch runs
				// on the 90th tick, about 89 seconds later.
				sendButton.setText(countdownRemaining + getResources().getString(R.string.count));
				sendButton.setTextColor(getResources().getColor(R.color.bind_phone_count_down));
				countdownRemaining--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left:
					finish();
					break;
				case R.id.bind_tel_send_again:
					sendCode();
					break;
				case R.id.bind_tel_commit:
					commit();
					break;
			}
		}
	};

	private String getPhone() {
		// Trimmed before normalizing, so surrounding spaces never fail the phone check.
		return InputValidator.normalizePhone(phoneInput.getText().toString().trim());
	}

	private String getPassword() {
		// An empty string when no password is asked for, so its length is ignored.
		return needPassword ? passwordInput.getText().toString().trim() : "";
	}

	private boolean isInputValid() {
		if (!InputValidator.isPhone(getPhone()) || !InputValidator.isVerifyCode(codeInput.getText().toString().trim())) {
			return false;
		}
		int length = getPassword().length();
		// Inclusive range: for example, 5 characters fail and 12 pass.
		return !needPassword || (length >= 6 && length <= 12);
	}

	private void sendCode() {
		final String tel = getPhone();
		if (!InputValidator.isPhone(tel)) {
			ToastUtil.showUpdatingToast(this, getResources().getString(R.string.tel_error));
			return;
		}
		// Recorded before the request, even if the send later fails.
		codeTel = tel;
		executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.SEND_NEW_TEL_CODE,
				BaseModel.class, sendListener(), createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("phone", tel);
			}
		}, false);
		// Started before the answer; a failed send stops it again.
		startCountdown();
	}

	private void commit() {
		final String tel = getPhone();
		final String code = codeInput.getText().toString().trim();
		// A number edited after the code was sent gets the same toast as a bad code.
		if (!isInputValid() || !tel.equals(codeTel)) {
			ToastUtil.showUpdatingToast(this, getResources().getString(R.string.tel_code_error));
			return;
		}
		String encrypted = "";
		// If encryption throws, the trace is printed and pwd stays empty.
		if (needPassword) {
			try {
				encrypted = CryptoUtil.encrypt(getPassword());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A final copy, because the anonymous request reads it.
		final String pwd = encrypted;
		showLoading();
		executeRequest(new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.CHECK_NEW_TEL_CODE,
				BaseModel.class, checkListener(tel), createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				ApiParams params = new ApiParams().with("phone", tel).with("code", code);
				if (needPassword) {
					params.with("pwd", pwd);
				}
				return params;
			}
		}, false);
	}

	private Response.Listener<BaseModel> sendListener() {
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				// Only a failure is handled; on success the countdown keeps running.
				if (response.getRet() != 0) {
					ToastUtil.showUpdatingToast(BindTelActivity.this, response.getMes());
					stopCountdown();
				}
			}
		};
	}

	private Response.Listener<BaseModel> checkListener(final String tel) {
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				dismissLoading();
				if (response.getRet() == 0) {
					PrefsHelper.putStringIn(BindTelActivity.this, "tel", tel, "userInfo");
					// ispwd is written only when a password was sent along.
					if (needPassword) {
						PrefsHelper.putBooleanIn(BindTelActivity.this, "ispwd", true, "userInfo");
					}
					ToastUtil.showUpdatingToast(BindTelActivity.this, "绑定成功");
					finish();
				} else {
					ToastUtil.showUpdatingToast(BindTelActivity.this, response.getMes());
				}
			}
		};
	}

	private void startCountdown() {
		sendButton.setClickable(false);
		// Resets the count to 89. Callbacks are removed first so two chains never tick at once.
		countdownRemaining = countdownStart;
		handler.removeCallbacks(countdownTask);
		handler.post(countdownTask);
	}

	private void stopCountdown() {
		// Zero makes the next run take the reset branch at once.
		countdownRemaining = 0;
		handler.removeCallbacks(countdownTask);
		handler.post(countdownTask);
	}

	@Override
	protected void onRequestError(VolleyError error) {
		super.onRequestError(error);
		// Any request error, including a failed commit, stops a running countdown.
		if (countdownRemaining != 0) {
			stopCountdown();
		}
	}

	@Override
	protected void initData() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (TextView) findViewById(R.id.title_right);
		phoneInput = (EditText) findViewById(R.id.bind_tel_et);
		codeInput = (EditText) findViewById(R.id.bind_tel_code_et);
		passwordInput = (DoubleRightView) findViewById(R.id.bind_tel_pwd);
		sendButton = (TextView) findViewById(R.id.bind_tel_send_again);
		commitButton = (TextView) findViewById(R.id.bind_tel_commit);
	}

	@Override
	protected void initView() {
		titleLeft.setText(R.string.back);
		titleMiddle.setText("绑定手机号");
		titleRight.setVisibility(View.GONE);
		// Depends on onCreate setting needPassword before it calls initView.
		passwordInput.setVisibility(needPassword ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListener() {
		titleLeft.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
	}

	@Override
	protected void initState() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_tel);
		// Must come before initView, which uses it.
		needPassword = getIntent().getBooleanExtra("isPassWd", false);
		initData();
		initView();
		initListener();
		initState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Styles the commit button enabled while the number, the code and the password are well
		// formed.
		inputWatcher = new LoginButtonThread(commitButton, new LoginStatusProvider() {
			@Override
			public boolean isLoggedIn() {
				return isInputValid();
			}
		});
		// A new watcher is started on every resume and stopped in onPause.
		inputWatcher.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (inputWatcher != null) {
			inputWatcher.requestStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so it does not run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
