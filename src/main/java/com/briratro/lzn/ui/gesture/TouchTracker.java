/*
 * Classifies a touch gesture as horizontal or vertical from its first movement past the system
 * touch slop, measured from the down point.
 */
package com.briratro.lzn.ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 触摸事件追踪
 */
public class TouchTracker {
	private Context context;
	private float touchSlop;
	private float downX;
	private float downY;
	private boolean horizontalDrag = false;
	private boolean verticalDrag = false;
	private boolean moved = false;
	public TouchTracker(Context appContext){
		this.context = appContext;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	/**判断是否是横向滚动*/
	public boolean isHorizontalDrag() {
		return horizontalDrag;
	}
	public void trackTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			horizontalDrag = false;
			verticalDrag = false;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float changedX = e.getX() - downX;
			float changedY = e.getY() - downY;
			float absChangedX = Math.abs(changedX);
			float absChangedY = Math.abs(changedY);
			// The direction is set only before the first move past the slop. With slop 8, a move
			// of 10, 4 marks horizontal, while 10, 10 sets moved with neither flag, so the gesture
			// stays unclassified until the next down.
			if (!moved) {
				if (absChangedX > absChangedY && absChangedX > touchSlop) {
					horizontalDrag = true;
				} else if (absChangedY > absChangedX && absChangedY > touchSlop) {
					verticalDrag = true;
				}
			}
			if ((absChangedX > touchSlop) || (absChangedY > touchSlop)) {
				moved = true;
			}
			break;
		}
	}
}
