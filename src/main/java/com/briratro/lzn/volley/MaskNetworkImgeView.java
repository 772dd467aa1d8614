/*
 * Network image view that shows each loaded bitmap through a StateListDrawable. Its pressed state
 * is a copy of the image overlaid with a faint rounded dark mask. setImageBitmap wraps the bitmap,
 * createPressedState builds the state list, and makeRounded paints the mask.
 */
package com.briratro.lzn.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 自定义图片显示 NetworkImageView 定义按下效果（半透明圆角遮罩）
 * 
 */
public class MaskNetworkImgeView extends NetworkImageView {

	public MaskNetworkImgeView(Context context) {
		super(context);
	}

	public MaskNetworkImgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskNetworkImgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 在图片上绘制半透明圆角遮罩，生成按下状态的Drawable
	public Drawable makeRounded(final Drawable drawable) {
		// The drawable must be a BitmapDrawable or the cast fails. The mutable ARGB_8888 copy
		// leaves the original bitmap unchanged for the normal states.
		Bitmap oval = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

		Paint p = new Paint();
		// ARGB colour: black with alpha 0x10, about 6 percent opacity, drawn over the whole bitmap
		// with 4 pixel corner radii.
		p.setColor(0x10000000);
		RectF oval2 = new RectF(0, 0, oval.getWidth(), oval.getHeight());
		new Canvas(oval).drawRoundRect(oval2, 4, 4, p);
		return new BitmapDrawable(getContext().getResources(), oval);
	}

	// 创建不同按下效果
	public StateListDrawable createPressedState(final Context context, final Drawable drawable) {
		StateListDrawable result = new StateListDrawable();

		Drawable pressedDrawable = makeRounded(drawable);
		// States match in insertion order, so the pressed entry must come before the plain enabled
		// one; the empty set covers disabled views.
		result.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		result.addState(View.ENABLED_STATE_SET, drawable);
		result.addState(View.EMPTY_STATE_SET, drawable);

		return result;
	}

	/**
	 * 用带按下效果的Drawable显示bitmap
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the drawable already shown.
		if (bm != null)
			setImageDrawable(createPressedState(getContext(), new BitmapDrawable(getContext().getResources(), bm)));
		else
			setImageDrawable(null);
	}
}
