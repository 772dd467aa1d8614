/*
 * Measures itself as a square by passing one dimension's measure spec as both width and height;
 * squareByWidth starts true, so the width spec decides.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SquareNetworkImageView extends MyNetworkImageView {

    private boolean squareByWidth = true;

    public SquareNetworkImageView(Context context) {
        super(context);
    }

    public SquareNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square
        if (this.squareByWidth) {
            // The height is measured under the width spec, so an exact width of 300 px yields a
            // 300 px height.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
