package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.core.personInfo.ui.MeView;
import com.briratro.lzn.util.PrefsHelper;

/**
 * 个人资料: the logged-in user's nickname and phone, each opening the screen that changes it, and
 * the password change. Opened from the settings screen once the user is logged in.
 */
public class DetailInfoActivity extends SimpleFragActivity {

	private TextView titleLeft, titleMiddle, titleRight;
	private MeView nicknameView, telView, passwdView;

	public static void start(Context context) {
		Intent starter = new Intent(context, DetailInfoActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void initData() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (TextView) findViewById(R.id.title_right);
		nicknameView = (MeView) findViewById(R.id.nickname_mv);
		telView = (MeView) findViewById(R.id.tel_mv);
		passwdView = (MeView) findViewById(R.id.passwd_mv);
	}

	@Override
	protected void initListener() {
		titleLeft.setText(R.string.back);
		titleMiddle.setText("个人资料");
		titleRight.setVisibility(View.GONE);
		nicknameView.setRightTvVisible(true);
		telView.setRightTvVisible(true);
	}

	@Override
	protected void initState() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nicknameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, NicknameActivity.class));
			}
		});
		telView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bound phone is changed; without one, one is bound.
				Class<?> target = LoginState.hasTel(activity) ? ModifyTelActivity.class : BindTelActivity.class;
				startActivity(new Intent(activity, target));
			}
		});
		passwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswdModifyActivity.launch(activity);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		initData();
		initListener();
		initState();
	}

	/**
	 * The values are read again on each return, since the rows' screens change them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		nicknameView.setRightTv(PrefsHelper.getStringIn(this, "nickName", "", "userInfo"));
		telView.setRightTv(PrefsHelper.getStringIn(this, "tel", "", "userInfo"));
	}
}
