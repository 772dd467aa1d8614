/*
 * A screen that only shows a titled layout with a back button. onCreate sets the content view,
 * then runs initData to find the title views before initListener and initState use them; running
 * them earlier would hit null fields. The right title icon is hidden, and the left title closes
 * the activity. The lifecycle overrides only call the superclass.
 */
package com.briratro.lzn.core.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;

public class BrokeActivity extends BaseFragActivity {

	private TextView titleLeft, titleMiddle;
	private ImageView titleRight;

	/**
	 * Launches this screen with no extras; none are read.
	 */
	public static void start(Context context){
		context.startActivity(new Intent(context,BrokeActivity.class));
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
		titleMiddle.setText(R.string.all_people_broke);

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
		setContentView(R.layout.activity_broke);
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
