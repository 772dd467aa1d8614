/*
 * Separates single clicks from runs of clicks. Each click restarts a 250 ms timer, a run is
 * offered to onMultiClick, and a lone click reaches onSingleClick when the timer fires. Clicks
 * within 800 ms of an accepted click are ignored.
 */
package com.briratro.lzn.ui.gesture;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 防抖动, 防频繁点击
 */
public abstract class DebouncedClickListener implements OnClickListener {
	
	
	private Handler handler;
	private long clickTime;
	private long lastAcceptedTime;

	private int clickCount = 0;

	/**
	 * 间隔时间, 防止过快点击
	 */
	private int intervalMillis = 800;
	private Runnable resetTask = new Runnable() {		
		@Override
		public void run() {
			if (clickCount == 1) {
				onSingleClick();
				lastAcceptedTime = clickTime;
			}
			clickCount = 0;
		}
	};
	
	public DebouncedClickListener(Handler handler){
		this.handler = handler;
	}

	abstract public void onSingleClick();
	
	abstract public boolean onMultiClick(int count);
	
	@Override
	public void onClick(View v) {
		if ((System.currentTimeMillis() - lastAcceptedTime) < intervalMillis) {
			return;
		}
		clickTime = System.currentTimeMillis();
		clickCount++;
		handler.removeCallbacks(resetTask);
		handler.postDelayed(resetTask, 250);

		// If onMultiClick returns false, the count keeps growing until the timer clears it. No
		// single click is reported in that case.
		if (clickCount > 1 && onMultiClick(clickCount)) {
			lastAcceptedTime = clickTime;
			clickCount = 0;
		}
	}
}
