/*
 * A FrameLayout that can derive one dimension from the other using a height-to-width ratio. The
 * ratio comes from the first BetterSizeView attribute or from setHeightWidthRatio. onMeasure
 * rewrites only the spec that is not EXACTLY, then lets FrameLayout measure with the adjusted
 * pair.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.briratro.lzn.R;

public class BetterSizeFrameLayout extends FrameLayout {
    private float heightWidthRatio = 0; //长宽比例，为0的话不作处理

    public BetterSizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterSizeFrameLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BetterSizeView);
        heightWidthRatio = ta.getFloat(0, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With a ratio of 0.5, an exact width of 600 forces an exact height of 300. An exact
        // height of 300 with a loose width forces a width of 600. When both specs or neither are
        // exact, they pass through unchanged. The int cast truncates fractions.
        if (heightWidthRatio > 0) {
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if ((widthMode == MeasureSpec.EXACTLY)
                    && (heightMode != MeasureSpec.EXACTLY)) {
                // Fixed width, unfixed height
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (int) ((float) widthSize * heightWidthRatio),
                        MeasureSpec.EXACTLY);
            } else if ((heightMode == MeasureSpec.EXACTLY)
                    && (widthMode != MeasureSpec.EXACTLY)) {
                // Fixed height, unfixed width
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (int) ((float) heightSize / heightWidthRatio),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * requestLayout makes the new ratio apply on the next measure pass.
     */
    public void setHeightWidthRatio(float heightWidthRatio) {
        this.heightWidthRatio = heightWidthRatio;
        requestLayout();
    }
}
