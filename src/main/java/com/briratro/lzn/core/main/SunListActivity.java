/*
 * A screen showing a titled list layout with a back button. onCreate sets the content view, then
 * initData finds the title views. After that, initListener hides the right icon and sets the
 * title, and initState makes the left title finish the activity. The lifecycle overrides only call
 * the superclass.
 */
package com.briratro.lzn.core.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;

public class SunListActivity extends BaseFragActivity {

	/**
	 * In this class these annotated fields are assigned by findViewById in initData, which must
	 * run before the other init methods use them.
	 */
	@ViewInject(R.id.title_left)
	private TextView titleLeft;
	@ViewInject(R.id.title_middle)
	private TextView titleMiddle;
	@ViewInject(R.id.title_right_iv)
	private ImageView titleRight;

	/**
	 * Launches the screen with no extras; none are read.
	 */
	public static void start(Context context){
		context.startActivity(new Intent(context,SunListActivity.class));
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (ImageView) findViewById(R.id.title_right_iv);
	}

	@Override
	protected void initListener() {
		titleRight.setVisibility(View.GONE);
		titleMiddle.setText(R.string.selected_sunlist);
	}

	@Override
	protected void initState() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sunlist);
		initData();
		initView();
		initListener();
		initState();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
