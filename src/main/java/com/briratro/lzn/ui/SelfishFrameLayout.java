/*
 * A FrameLayout that intercepts every touch event, so each gesture goes to its own onTouchEvent
 * and its children do not receive touches.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SelfishFrameLayout extends FrameLayout {

    public SelfishFrameLayout(Context context) {
        super(context);
    }

    public SelfishFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfishFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true even for ACTION_DOWN means no child becomes the touch target.
        return true;
    }
}
