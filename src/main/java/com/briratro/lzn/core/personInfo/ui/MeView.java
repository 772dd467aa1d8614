/*
 * Compound row view that inflates its own layout, fills a left icon, left label and right text
 * from XML attributes, and lets callers toggle a red dot, a right label and a count badge. Only
 * the attribute-set constructor inflates the layout and finds the child views, which every setter
 * relies on.
 */
package com.briratro.lzn.core.personInfo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;

public class MeView extends FrameLayout {

	private TextView leftTv, rightTv, numTv;
	private ImageView leftIv, redDotIv;
	
	public MeView(Context context) {
		super(context);
	}
	
	public MeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_me_view, this);
		// Attributes are read by position in the styleable array: 0 text size, 1 text color, 2
		// icon, 3 left text, 4 right text.
		TypedArray type=context.obtainStyledAttributes(attrs,R.styleable.custoMeView);
		CharSequence text=type.getText(3);
		Drawable drawable = type.getDrawable(2);
		String rightStr = type.getString(4);
		float lefttv_size=type.getDimensionPixelSize(0,0);
		int lefttv_color=type.getColor(1,0xFFFFFF);
		leftIv = (ImageView) this.findViewById(R.id.left_iv);
		leftIv.setImageDrawable(drawable);
		if (drawable == null) {
			leftIv.setVisibility(View.GONE);
		}
		leftTv = (TextView) this.findViewById(R.id.left_tv);
		leftTv.setText(text);
		if (type.hasValue(0)) {
			// The size is already in pixels from getDimensionPixelSize, so it is applied in pixel
			// units to avoid scaling it a second time.
			leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, lefttv_size);
		}
		if (type.hasValue(1)) {
			leftTv.setTextColor(lefttv_color);
		}

		numTv = (TextView) this.findViewById(R.id.num_tv);
		rightTv = (TextView) this.findViewById(R.id.right_tv);
		rightTv.setText(rightStr);
		redDotIv = (ImageView) this.findViewById(R.id.red_dot_iv);
		type.recycle();

	}

	public MeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRedDotVisible(boolean isVisible) {
		redDotIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The red dot as a tip (an update is available).
	 */
	public void setTipVisible(boolean isVisible) {
		setRedDotVisible(isVisible);
	}

	public void setRightTvVisible(boolean isVisible) {
		rightTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setNum(int num){
		// Only positive counts show the badge: 3 shows "3", while 0 or -1 hides it.
		if(num > 0){
			numTv.setVisibility(View.VISIBLE);
			numTv.setText(""+num);
		}else{
			numTv.setVisibility(View.GONE);
		}

	}
	
	public void setRightTv(String title) {
		rightTv.setText(title);
	}

	public void setmLeftTv(String title) {
		leftTv.setText(title);
	}

}
