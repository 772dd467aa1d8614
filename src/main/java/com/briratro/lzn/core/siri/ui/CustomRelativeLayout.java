/*
 * Forwards each size change of the layout to one listener, after the normal handling.
 */
package com.briratro.lzn.core.siri.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes, so a screen can tell when the soft keyboard
 * shrinks or restores the window.
 */
public class CustomRelativeLayout extends RelativeLayout {

	/**
	 * Only one listener is kept; a later set replaces it and null stops the calls.
	 */
	private OnSizeChangedListener onSizeChangedListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout also arrives here, with oldw and oldh of 0, so the listener must tell
		// that apart from a keyboard change.
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
