/*
 * Builds one TextView per adapter page inside a single horizontal LinearLayout and paints the
 * underline and the sliding line in dispatchDraw, on top of the tabs. setViewPager must be called
 * before any tabs exist, because it reads the adapter titles. The tabs are built only at that
 * time: notifyDataSetChanged is private, so later adapter changes do not show. The strip's own
 * listener updates the drag state and the selected tab before passing each event on to the
 * delegate.
 */
package com.briratro.lzn.core.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text tabs (the pager adapter's page titles) for a ViewPager. The line under the current tab
 * slides with the pages; a thin underline runs along the bottom. The selected tab's text has its
 * own colour. Tapping a tab switches the pager. Page changes reach the listener set with
 * {@link #setOnPageChangeListener}, also those made through the pager itself.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. Child index equals page index, which onPageSelected and
     * dispatchDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;

    /**
     * currentPosition and currentOffset are the page at the left edge of a drag and the fraction
     * moved toward the next page. selectedPosition picks the tab drawn in textPreColor.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    /**
     * Colours are ARGB. Both text colours start equal, so the selected tab looks like the others
     * until setTextPreColorResource is called.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int textPreColor = 0xFF666666;
    private int textSize = 14;
    /**
     * Pixel sizes, fixed in the constructor from 2, 1 and 12 dp.
     */
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For example, dragging from page 1 halfway to page 2 gives position 1 and offset 0.5,
            // and the line is redrawn between those tabs.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Centres the tab. With a tab at left 300, width 100, and a strip 400 wide, it
                // scrolls to 300 - 150 = 150, which puts the tab at 150..250 of the visible
                // 0..400.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the whole width when their content
        // is narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(12);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so that pager can no longer move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // Starts from the pager's current page with no offset, so the line sits fully under that
        // tab before any scroll event.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentOffset = 0;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    private void notifyDataSetChanged() {
        // Rebuilds all tabs. With a null adapter the strip has no tabs and draws only the
        // underline.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No restyling happens here. The pager reports the change through
                    // pageListener.onPageSelected, which restyles and scrolls.
                    pager.setCurrentItem(position);
                }
            });
            // With WRAP_CONTENT and weight 1, spare width is shared equally between the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Every child is cast to TextView, so the container must hold only the tabs built in
        // notifyDataSetChanged.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(i == selectedPosition ? textPreColor : textColor);
            tab.setSelected(i == selectedPosition);
        }
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    /** Text colour of the tabs that are not selected. */
    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Text colour of the selected tab. */
    public void setTextPreColorResource(int resId) {
        textPreColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Tab text size in sp. */
    public void setTextSize(int textSizeSp) {
        textSize = textSizeSp;
        updateTabStyles();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The canvas is in content coordinates, so the width covers the whole scrolled row of tabs
        // or the visible strip, whichever is wider.
        canvas.drawRect(0, height - underlineHeight, Math.max(tabsContainer.getWidth(), getWidth()), height, paint);

        // Null when there are no tabs or the position is beyond the last tab; then only the
        // underline is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves the line toward the next tab. With tab 1 at 100..200, tab 2 at 200..320 and offset
        // 0.25, it is drawn from 125 to 230.
        if (currentOffset > 0 && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        // Drawn after the underline, so it covers the underline where they overlap.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
