/*
 * Asks the user what they want to buy and returns the trimmed text to the caller under "key".
 * onCreate first finds the views in initData, because initView and the later steps use them, then
 * sets the title, the click listeners and the starting focus. A blank entry shows a toast and
 * keeps the screen open.
 */
package com.briratro.lzn.core.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.select.ui.CleanableEditText;
import com.briratro.lzn.util.ToastUtil;

/**
 * Lets the user name what they want to buy. The caller (started for a result) gets the trimmed
 * text back under "key"; back or the title's left text closes it without a result.
 */
public class SelectActivity extends BaseFragActivity implements View.OnClickListener {

	private TextView backView;
	private TextView titleView;
	private CleanableEditText inputEdit;
	private TextView sureView;

	/**
	 * Uses titleView, so it must run after initData.
	 */
	@Override
	protected void initView() {
		titleView.setText("我想买");
	}

	@Override
	protected void initData() {
		backView = (TextView) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_middle);
		inputEdit = (CleanableEditText) findViewById(R.id.et_select);
		sureView = (TextView) findViewById(R.id.tv_sure);
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
		sureView.setOnClickListener(this);
	}

	@Override
	protected void initState() {
		// Focus starts in the input box so the user can type right away.
		inputEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_sure:
			// The text is trimmed, so input made only of spaces counts as empty.
			String key = inputEdit.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				ToastUtil.showUpdatingToast(this, "请输入有效字符");
				// Returning here instead of breaking keeps the screen open for another try.
				return;
			}
			Intent data = new Intent();
			data.putExtra("key", key);
			// Closing without this call leaves the caller with the default RESULT_CANCELED and no
			// data.
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		// The order matters: the later init methods use the fields that initData sets, and they
		// would fail with null views if initData ran later.
		initData();
		initView();
		initListener();
		initState();
	}
}
