/*
 * Forwards each list scroll callback to every registered listener, in the order they were added.
 */
package com.briratro.lzn.ui.gesture;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

/** 
 * 复合ScrollListener, 将滚动回调分发给所有已添加的监听器
 */
public class CompositeScrollListener implements OnScrollListener {

	private List<OnScrollListener> listeners;
	
	public void addListener(OnScrollListener listener) {
		// The list is created on the first add. Before that, the callbacks do nothing.
		if (listeners == null) {
			listeners = new ArrayList<OnScrollListener>();
		}
		listeners.add(listener);
	}

	public void removeListener(OnScrollListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listeners != null && listeners.size() > 0) {
			// A listener must not add or remove listeners during this loop, because the ArrayList
			// iterator would throw.
			for (OnScrollListener listener : listeners) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listeners != null && listeners.size() > 0) {
			for (OnScrollListener listener : listeners) {
				listener.onScrollStateChanged(view, scrollState);
			}
		}
	}

}
