/*
 * Hosts a single Rank24Fragment under a title bar whose back text finishes the screen and whose
 * right icon asks the fragment to share. The fragment is added only on first creation; after
 * recreation the one the FragmentManager restored is found by tag, so the share button always has
 * an instance to call.
 */
package com.briratro.lzn.core.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.core.main.fragment.Rank24Fragment;

public class Rank24Activity extends SimpleFragActivity {

	private ImageView titleRightIcon;

	private TextView titleLeft;

	private Rank24Fragment rankFragment;

	private TextView titleMiddle;
	
	@Override
	protected void initView() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRightIcon = (ImageView) findViewById(R.id.title_right_iv);
	}

	@Override
	protected void initListener() {
		titleRightIcon.setVisibility(View.VISIBLE);
		titleMiddle.setText(R.string.title_rank24);
	}

	@Override
	protected void initState() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Rank24Activity.this.finish();
			}
		});
		titleRightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// rankFragment is assigned in onCreate before this listener is set.
				rankFragment.share();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank24);
		// The tag is the class's simple name, which the branch below uses to find the fragment
		// again.
		if (savedInstanceState == null) {
			rankFragment = Rank24Fragment.newInstance(false);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container_fragment, rankFragment,
					Rank24Fragment.class.getSimpleName());
			ft.commit();
		} else {
			// After recreation the FragmentManager has already restored the fragment, so it is
			// reused rather than added a second time.
			rankFragment = (Rank24Fragment) getSupportFragmentManager()
					.findFragmentByTag(Rank24Fragment.class.getSimpleName());
		}
		// initView comes first because initListener and initState use the views it finds.
		initView();
		initData();
		initListener();
		initState();
	}
}
