package com.briratro.lzn.ui.viewpagetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled. It is not bound to a pager:
 * callers set the count and forward page changes. With snap on the filled dot jumps on
 * {@link #onPageSelected(int)}; with snap off it also follows {@link #onPageScrolled}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;

	private int count;
	private int currentPage;
	private int scrollPage;
	private float scrollOffset;
	private boolean snap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		gap = 6 * density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(0x80FFFFFF);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setCount(int count) {
		this.count = count;
		if (currentPage >= count) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	/** Measures and draws again, e.g. after {@link #setCount(int)}. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		scrollPage = position;
		scrollOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPage = position;
		scrollOffset = positionOffset;
		if (!snap) {
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private float rowWidth() {
		return count <= 0 ? 0 : count * 2 * radius + (count - 1) * gap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + rowWidth());
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft() + (contentWidth - rowWidth()) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float step = 2 * radius + gap;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, pagePaint);
		}
		float position = snap ? currentPage : scrollPage + scrollOffset;
		if (position > count - 1) {
			// the wrap from the last page back to the first
			position = snap ? count - 1 : currentPage;
		}
		canvas.drawCircle(left + position * step, cy, radius, fillPaint);
	}
}
