/*
 * Gives a MyNetworkImageView the same ratio sizing. When exactly one of width or height is
 * EXACTLY, the other becomes EXACTLY too, derived from the height-to-width ratio.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briratro.lzn.R;

public class BetterSizeNetworkImageView extends MyNetworkImageView {
	private float heightWidthRatio = 0; //长宽比例，为0的话不作处理
	
	/**
	 * This constructor reads no attributes, so the ratio stays 0 and sizing is untouched until
	 * setHeightWidthRatio is called.
	 */
	public BetterSizeNetworkImageView(Context context) {
		super(context);
	}

	public BetterSizeNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BetterSizeNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BetterSizeView);
		heightWidthRatio = ta.getFloat(0, 0);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With a ratio of 0.75, an exact width of 400 gives height 300, and an exact height of 300
		// gives width 400.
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
	
	public void setHeightWidthRatio(float heightWidthRatio) {
		this.heightWidthRatio = heightWidthRatio;
		requestLayout();
	}
}
