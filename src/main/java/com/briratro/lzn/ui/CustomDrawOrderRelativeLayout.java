/*
 * A RelativeLayout that draws its children in reverse index order, so the first child is painted
 * last and sits on top. With three children, drawing positions 0, 1, 2 map to indexes 2, 1, 0.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomDrawOrderRelativeLayout extends RelativeLayout {
    public CustomDrawOrderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChildrenDrawingOrderEnabled(true);
    }

    public CustomDrawOrderRelativeLayout(Context context, AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - drawingPosition - 1;
    }
}
