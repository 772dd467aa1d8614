/*
 * Activity screen built on BaseFragActivity that adds no behaviour of its own: onCreate only calls
 * the parent, and the listener, state, view and data hooks are empty.
 */
package com.briratro.lzn.core.main.utils;

import android.os.Bundle;

import com.briratro.lzn.base.BaseFragActivity;

/**
 * 淘客页面
 */
public class TaokeActivity extends BaseFragActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initState() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	

	
}
