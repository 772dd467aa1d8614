/*
 * Places children in rows from left to right, measuring and laying them out with the same wrapping
 * rule so that the size found in onMeasure fits what onLayout draws. Both passes skip GONE
 * children and count each child's margins in its width and height. The layout params methods at
 * the end make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.briratro.lzn.core.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit.
 * Children are horizontalSpacing pixels apart within a row; their margins are honoured.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels between neighbours in a row. There is no vertical gap, so rows sit directly on
     * top of each other.
     */
    private int horizontalSpacing = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        // A new gap changes where rows break, so a fresh measure and layout are requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width no row ever breaks, and all children go in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full width less padding and its margins, not
            // against the room left in the current row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The first child of a row takes no leading gap. For example, with maxRowWidth 300,
            // gap 10 and children 120 wide, the second child gives 250, but the third would give
            // 380, so it starts a new row.
            int widthWithChild = rowWidth == 0 ? childWidth : rowWidth + horizontalSpacing + childWidth;
            // Because of the rowWidth check, a child wider than the row starts a row of its own
            // instead of leaving an empty row behind it.
            if (rowWidth > 0 && widthWithChild > maxRowWidth) {
                // Close the row and start a new one with this child.
                usedWidth = Math.max(usedWidth, rowWidth);
                totalHeight += rowHeight;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth = widthWithChild;
                rowHeight = Math.max(rowHeight, childHeight);
            }
        }
        // The last row is closed here. With no visible children both totals stay 0, and the size
        // is just the padding.
        usedWidth = Math.max(usedWidth, rowWidth);
        totalHeight += rowHeight;

        // resolveSize uses the content size under AT_MOST and UNSPECIFIED, capped by the limit
        // under AT_MOST, and takes the given size under EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in the view's own coordinates. A row breaks when a child would
        // pass it, which matches the width minus padding that onMeasure checks against.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        boolean rowEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // rowEmpty plays the part of rowWidth == 0 in onMeasure, so the first child of each
            // row again gets no gap.
            int start = rowEmpty ? x : x + horizontalSpacing;
            if (!rowEmpty && start + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                start = x;
            }
            int left = start + lp.leftMargin;
            int top = y + lp.topMargin;
            // The child sits inside its margins at its measured size, with its top at the row's
            // top; shorter children are not centred in the row.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // x moves past the child's right margin, and the gap is added before the next child.
            x = start + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            rowEmpty = false;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params that fail this check when a child is added are converted through
        // generateLayoutParams(p), so the casts in both passes hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the margin attributes given in the layout XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied, so the child starts with zero margins.
        return new MarginLayoutParams(p);
    }
}
