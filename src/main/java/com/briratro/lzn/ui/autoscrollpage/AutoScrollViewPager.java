/*
 * Shows pages in a ViewPager that steps forward on a timer and, with an InfiniteAdapter, appears
 * to scroll without end. The adapter reports many times the real item count, and a page change
 * listener jumps back, without animation, to the matching middle page whenever a scroll settles on
 * the first or last page. A posted task advances one page and reposts itself each interval. Touch
 * down cancels the task, and touch up or cancel restarts it.
 */
package com.briratro.lzn.ui.autoscrollpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.briratro.lzn.ui.gesture.TouchTracker;

import java.lang.reflect.Field;

/**
 * A derived ViewPager implementation with following features: 1. Auto-scroll
 * carousel. 2. Supports infinite scrolling.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Maps the large looped position range onto the real items. Subclasses supply the real views
	 * and the real count.
	 */
	public static abstract class InfiniteAdapter extends LoopPagerAdapter {

		public abstract View getRealView(int position, View convertView,
				ViewGroup parent);

		public abstract int getRealCount();

		public int getRealPosition(int position) {
			// Example: with 5 real items, looped position 257 maps to 257 % 5 = 2.
			return position % getRealCount();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			return getRealView(getRealPosition(position), convertView, parent);
		}

		@Override
		public int getCount() {
			// Fewer than two real items are shown without looping, so a single page cannot wrap
			// and an empty adapter shows nothing.
			if (getRealCount() < 2) {
				return getRealCount();
			}
			return getRealCount() * loopMultiplier;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

	/** multiplier of the real item count used for infinite scrolling */
	private static int loopMultiplier = 100;

	private int intervalMillis = 4000;

	/** The adapter for populating the ViewPager with views. */
	private InfiniteAdapter loopAdapter;

	private boolean scrollLocked = false;

	private TouchTracker touchTracker;

	private OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// the code block below is part of infinite scroll implementation
			if (positionOffset != 0) {
				return;
			}

			// Example: 5 real items give 500 pages; settling on page 499 (real item 4) jumps to
			// 500 / 2 + 4 = 254, which shows the same item with room to scroll both ways.
			if (loopAdapter != null && loopAdapter.getRealCount() > 1) {
				if (position == 0) {
					Log.d("AutoScrollViewPager", "setMiddleItem from first item");
					moveToMiddleItem(false);
				} else if (position == loopAdapter.getCount() - 1) {
					Log.d("AutoScrollViewPager", "setMiddleItem from last item");
					moveToMiddleItem(false);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// Removing itself first keeps at most one pending copy. When the checks below fail the
			// task is not reposted, so the cycle stops until it is started again.
			removeCallbacks(this);
			if (loopAdapter != null && !scrollLocked
					&& loopAdapter.getRealCount() > 1) {
				scrollToNext();
				postDelayed(this, intervalMillis);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchTracker = new TouchTracker(context);
	}

	private void scrollToNext() {
		int current = getCurrentItem();
		int next = current + 1;
		// The last page has no next page, so the pager first moves to the middle page for the same
		// item and animates one step from there.
		if (next == loopAdapter.getCount()) {
			next = moveToMiddleItem(false) + 1;
		}
		setCurrentItem(next, true);
	}

	public int moveToMiddleItem(boolean firstItem) {
		if (loopAdapter != null && loopAdapter.getRealCount() > 1) {
			int current = firstItem ? 0 : getCurrentItem();
			// getCount() / 2 is 50 times the real count and so has real position 0, which means
			// the middle page shows the same real item as current. firstItem picks real item 0.
			int middlePosition = loopAdapter.getCount() / 2
					+ loopAdapter.getRealPosition(current);
			setCurrentItem(middlePosition, false);
			return middlePosition;
		}
		return getCurrentItem();
	}

	/**
	 * Start auto scroll with interval
	 */
	public void startAutoScroll() {
		startAutoScrollWithInterval(intervalMillis);
	}

	/**
	 * Start auto scroll with given interval
	 */
	public void startAutoScrollWithInterval(int interval) {
		// Cancelling first stops repeated calls from stacking. A zero or negative interval is
		// still stored, so nothing is posted now or by later startAutoScroll calls.
		removeCallbacks(autoScrollTask);
		intervalMillis = interval;
		if (interval > 0) {
			postDelayed(autoScrollTask, interval);
		}
	}

	public void stopAutoScroll() {
		removeCallbacks(autoScrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchTracker.trackTouch(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!scrollLocked) {
				startAutoScroll();
			}
			break;
		}

		// Once the gesture is judged horizontal, the parent is told not to intercept the rest of
		// it.
		if (touchTracker.isHorizontalDrag() && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loopAdapter != null) {
			// setAdapter already added this listener, and removing it first keeps a single
			// registration.
			removeOnPageChangeListener(pageChangeListener);
			addOnPageChangeListener(pageChangeListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		removeOnPageChangeListener(pageChangeListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);

		if (adapter instanceof InfiniteAdapter) {
			loopAdapter = (InfiniteAdapter) adapter;
			// this listener added below is part of infinite scroll
			// implementation
			addOnPageChangeListener(pageChangeListener);
		}
	}

	public void setAutoScrollInterval(int interval) {
		intervalMillis = interval;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The looping listener is registered through addOnPageChangeListener, and callers must use
		// that method too.
		throw new UnsupportedOperationException(
				"use addOnPageChangeListener instead");
	}

	/**
	 * 通过反射替换 ViewPager 的 mScroller, 以设置翻页动画时长
	 */
	public void setPageChangeDuration(int during) {
		try {
			Field mScroller = null;
			// Replaces the private scroller field by reflection. If this fails, the error is
			// printed and the default animation length stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(this, new DurationScroller(getContext(), during));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs every scroll with the duration fixed at construction and ignores the duration the pager
	 * passes in.
	 */
	public static class DurationScroller extends Scroller {
		private int duration = 800;

		public DurationScroller(Context context, int duration) {
			super(context);
			this.duration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}

	}

}
