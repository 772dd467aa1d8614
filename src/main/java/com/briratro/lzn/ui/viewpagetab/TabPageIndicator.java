package com.briratro.lzn.ui.viewpagetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs for a ViewPager, with a line under the selected tab and a thin line
 * along the bottom. Tapping a tab switches the pager. Tab views come from the adapter when it is a
 * {@link CustomTabProvider} or a {@link TabViewProvider}; otherwise each tab is a TextView with
 * the page title. The selected tab view is in the selected state (setSelected), so selectors and
 * {@code isSelected()} follow it.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int TITLE_COLOR = 0xFF666666;

	private final LinearLayout tabLayout;
	private final Paint paint = new Paint();

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	private int selectedTab;
	private int scrollPosition;
	private float scrollOffset;
	/** true: the line slides with the pages while they scroll; false: it jumps on selection. */
	private boolean scrollIndicator = true;

	private int indicatorHeight;
	private int indicatorColor = 0xFFE8453C;
	private int bottomLineHeight = 1;
	private int bottomLineColor = 0x1A000000;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorHeight = toPx(2, true);
	}

	private int toPx(int value, boolean dp) {
		return dp ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()) : value;
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		selectedTab = pager.getCurrentItem();
		scrollPosition = selectedTab;
		scrollOffset = 0;
		notifyDataSetChanged();
	}

	/** Binds the pager and opens it on initialPosition. */
	public void setViewPager(ViewPager pager, int initialPosition) {
		setViewPager(pager);
		setCurrentItem(initialPosition, false);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Rebuilds the tabs when the page count changed, then binds every tab again. */
	public void notifyDataSetChanged() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		if (tabLayout.getChildCount() != count) {
			tabLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < count; i++) {
				View tab;
				if (adapter instanceof CustomTabProvider) {
					tab = ((CustomTabProvider) adapter).getCustomTabView(i, inflater, tabLayout);
				} else if (adapter instanceof TabViewProvider) {
					tab = ((TabViewProvider) adapter).createTabView(i, inflater, tabLayout);
				} else {
					TextView title = new TextView(getContext());
					title.setGravity(Gravity.CENTER);
					int padding = toPx(12, true);
					title.setPadding(padding, 0, padding, 0);
					tab = title;
				}
				final int index = i;
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index, true);
					}
				});
				tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
		}
		if (selectedTab >= count) {
			selectedTab = Math.max(0, count - 1);
		}
		bindTabs();
		invalidate();
	}

	private void bindTabs() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == selectedTab);
			if (adapter instanceof CustomTabProvider) {
				((CustomTabProvider) adapter).updateTabView(tab, i);
			} else if (adapter instanceof TabViewProvider) {
				((TabViewProvider) adapter).bindTabView(tab, i);
			} else if (adapter != null && tab instanceof TextView) {
				((TextView) tab).setText(adapter.getPageTitle(i));
				((TextView) tab).setTextColor(i == selectedTab ? indicatorColor : TITLE_COLOR);
			}
		}
	}

	/** Selects a tab and switches the pager to it (once one is bound). */
	public void setCurrentItem(int item, boolean smoothScroll) {
		selectedTab = item;
		scrollPosition = item;
		scrollOffset = 0;
		if (viewPager != null) {
			viewPager.setCurrentItem(item, smoothScroll);
		}
		bindTabs();
		scrollToTab(item);
		invalidate();
	}

	/** Same as {@link #setCurrentItem(int, boolean)}. */
	public void setSelectedTab(int item, boolean smoothScroll) {
		setCurrentItem(item, smoothScroll);
	}

	public void setScrollIndicator(boolean scrollIndicator) {
		this.scrollIndicator = scrollIndicator;
		invalidate();
	}

	/** Height of the line under the selected tab, in dp when dp is true, else in pixels. */
	public void setIndicatorHeight(int height, boolean dp) {
		indicatorHeight = toPx(height, dp);
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		bindTabs();
		invalidate();
	}

	/** Height of the line along the whole bottom, in dp when dp is true, else in pixels. */
	public void setBottomLineHeight(int height, boolean dp) {
		bottomLineHeight = toPx(height, dp);
		invalidate();
	}

	/** Same as {@link #setBottomLineHeight(int, boolean)}. */
	public void setUnderlineHeight(int height, boolean dp) {
		setBottomLineHeight(height, dp);
	}

	public void setmBottomLineColor(int color) {
		bottomLineColor = color;
		invalidate();
	}

	private void scrollToTab(int position) {
		View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPosition = position;
		scrollOffset = positionOffset;
		if (scrollIndicator) {
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedTab = position;
		bindTabs();
		scrollToTab(position);
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int height = getHeight();
		if (bottomLineHeight > 0) {
			paint.setColor(bottomLineColor);
			canvas.drawRect(0, height - bottomLineHeight, Math.max(tabLayout.getWidth(), getWidth()), height, paint);
		}
		View tab = tabLayout.getChildAt(scrollIndicator ? scrollPosition : selectedTab);
		if (tab == null || indicatorHeight <= 0) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabLayout.getChildAt(scrollPosition + 1);
		if (scrollIndicator && scrollOffset > 0 && next != null) {
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
