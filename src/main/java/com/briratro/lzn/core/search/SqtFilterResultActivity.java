/*
 * Shows a result list for the keyword passed as the "key" extra, with the keyword as the title.
 * The back view finishes the screen. The search icon opens SqtSearchActivity with a null suggest
 * URL, which that screen replaces with its default. The list fragment is added once, tagged with
 * its class's simple name, and looked up by that tag after recreation.
 */
package com.briratro.lzn.core.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.core.search.fragment.SqtResultListFragment;

public class SqtFilterResultActivity extends SimpleFragActivity implements
		View.OnClickListener {
	private SqtResultListFragment resultFragment;
	private TextView backView,titleView;
	private ImageView searchView;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyword is read before bindListeners, which writes it into the title. It can be null
		// if the extra is missing.
		keyword = getIntent().getStringExtra("key");

		setContentView(R.layout.activity_sqt_filter_result);
		bindViews();
		bindListeners();
		// On recreation the restored fragment is found by tag instead of being added twice.
		if (savedInstanceState == null) {
			// 不存在则初始化
			resultFragment = SqtResultListFragment.newInstance(keyword);
			// 不存在则初始化
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.container_fragment, resultFragment, SqtResultListFragment.class.getSimpleName());
			transaction.commit();
		} else {
			resultFragment = (SqtResultListFragment) getSupportFragmentManager().findFragmentByTag(SqtResultListFragment.class.getSimpleName());
		}
	}

	public static void start(Context context, String keyword) {
		Intent intent = new Intent(context, SqtFilterResultActivity.class);
		intent.putExtra("key", keyword);
		context.startActivity(intent);
	}

	/**
	 * 初始化视图
	 */
	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_middle);
		searchView = (ImageView) findViewById(R.id.iv_search);
	}


	/**
	 * 绑定监听器。
	 */
	private void bindListeners() {
		// Must run after bindViews, because titleView is null until then.
		titleView.setText(keyword);
		backView.setOnClickListener(this);
		searchView.setOnClickListener(this);
	}

	/**
	 * 绑定事件时触发事件
	 * 
	 * @param view
	 *            事件的视图
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_search:
			// Passing null makes SqtSearchActivity fall back to its default suggest URL.
			SqtSearchActivity.start(SqtFilterResultActivity.this, null);
			break;
		}
	}
}
