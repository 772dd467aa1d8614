/*
 * A SwipeRefreshLayout that feeds each intercepted touch to a TouchTracker. It turns itself off
 * while that tracker reports a horizontal drag, unless setDisabledWhenScrollHorizontal(false) was
 * called.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briratro.lzn.ui.gesture.TouchTracker;

/**
 * 水平滑动时（可配置）禁用下拉刷新的 SwipeRefreshLayout。
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private TouchTracker gestureDetector;
    private boolean disabledWhenScrollHorizontal = true;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new TouchTracker(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.trackTouch(ev);
        // Re-evaluated on every intercepted event, so refreshing turns back on as soon as the
        // tracker stops reporting a horizontal drag.
        setEnabled(!disabledWhenScrollHorizontal || !gestureDetector.isHorizontalDrag());
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

    public void setDisabledWhenScrollHorizontal(boolean disabledWhenScrollHorizontal) {
        this.disabledWhenScrollHorizontal = disabledWhenScrollHorizontal;
    }
}
