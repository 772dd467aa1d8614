/*
 * Lays out one page per adapter item side by side, each as wide as the view, and moves between
 * them by scrolling the view itself. resetViews builds every child from the adapter and runs again
 * on each data change. A drag moves the scroll position; on release snapToPage starts the
 * Scroller, which computeScroll advances frame by frame. currentIndex is the shared state:
 * snapToPage and setSelection change it and tell the indicator, while onLayout and resetViews
 * scroll back to it.
 */
package com.briratro.lzn.ui.bannerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pages from an Adapter, one page per view width, swiped with the finger and snapped
 * to the nearest page (or the next one after a fling). Every page view is created up front, so it
 * suits short lists such as banners. A {@link FlowIndicator} follows the scrolling.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second, the unit set by computeCurrentVelocity(1000), above which
	 * a release moves one page instead of to the nearest page.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	private FlowIndicator indicator;
	private int currentIndex;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float lastMotionX;
	private boolean dragging;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		// The indicator is stored before setViewFlow is called, and it must not be null.
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	/** Number of pages, i.e. of adapter items. */
	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter always starts on the first page.
		currentIndex = 0;
		resetViews();
	}

	private void resetViews() {
		removeAllViewsInLayout();
		int count = getViewsCount();
		for (int i = 0; i < count; i++) {
			// Every page is made again with a null convertView, so no old page view is reused.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		// With 3 items left and currentIndex 5, currentIndex becomes 2; with no items it becomes
		// 0.
		if (currentIndex >= count) {
			currentIndex = Math.max(0, count - 1);
		}
		// Before the first layout getWidth() is 0; onLayout scrolls to the page once the width is
		// known.
		scrollTo(currentIndex * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentIndex);
	}

	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getViewsCount()) {
			return;
		}
		// Stops a running snap so that it cannot carry the scroll away from the new page.
		scroller.forceFinished(true);
		currentIndex = position;
		scrollTo(position * getWidth(), 0);
		notifySwitched();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i*width to (i+1)*width; with a width of 720, page 2 sits at 1440..2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Skipped while a snap is running, so a resize does not cut a scroll short.
		if (changed && scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch that lands during a snap is taken at once, so the finger catches the moving
			// page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Taken only after the finger passes the touch slop, so taps still reach the pages.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getViewsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive deltaX and scrolls toward later pages, clamped
			// to the first and last page.
			int deltaX = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int max = (getViewsCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		default:
			// Covers UP, CANCEL and every other action.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int width = Math.max(1, getWidth());
			// Rounds to the nearest page: width 720 and scrollX 1000 give (1000+360)/720 = 1. A
			// positive velocity (finger moving right) goes back one page.
			int target = (getScrollX() + width / 2) / width;
			if (velocityX > SNAP_VELOCITY && currentIndex > 0) {
				target = currentIndex - 1;
			} else if (velocityX < -SNAP_VELOCITY && currentIndex < getViewsCount() - 1) {
				target = currentIndex + 1;
			}
			snapToPage(target);
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(getViewsCount() - 1, page));
		int dx = page * getWidth() - getScrollX();
		// The duration is twice the distance in ms, so 360 px takes 720 ms; the indicator is told
		// when the snap starts, not when it ends.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		if (page != currentIndex) {
			currentIndex = page;
			notifySwitched();
		}
		invalidate();
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.onSwitched(getChildAt(currentIndex), currentIndex);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves the scroll on and asks for another frame until the Scroller is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
