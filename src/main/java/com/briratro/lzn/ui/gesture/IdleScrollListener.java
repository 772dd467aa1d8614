/*
 * Calls the onScrollIdle hook each time a list stops scrolling. Subclasses override the hook.
 */
package com.briratro.lzn.ui.gesture;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 滚动停止(空闲)时回调
 */
public class IdleScrollListener implements OnScrollListener {

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			try {
				// Exceptions thrown by the hook are logged and swallowed.
				onScrollIdle(view);
			} catch (Exception e) {
				Log.e("test", "ListView onScrollStateChanged ", e);
			}

		}

	}

	protected void onScrollIdle(AbsListView view) {

	}

}
