/*
 * Carries a clicked text view and its span data together, so one handler message can hold both.
 */
package com.briratro.lzn.core.main.utils;

import android.widget.TextView;

public class ClickSpanHolder {

	private TextView textView;

	private Object data;

	public Object getData() {
		return data;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setData(Object data) {
		this.data = data;
	}


}
