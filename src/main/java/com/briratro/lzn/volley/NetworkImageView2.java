package com.briratro.lzn.volley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose width is a share of the screen width (setScale; 0.5 for half the screen)
 * and whose height follows the aspect ratio of the image it shows. With scale 0 it measures like a
 * plain NetworkImageView.
 */
public class NetworkImageView2 extends NetworkImageView {
	private float scale = 0;

	public NetworkImageView2(Context context) {
		super(context);
	}

	public NetworkImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScale(float scale) {
		this.scale = scale;
		requestLayout();
	}

	public void loadImage(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader);
	}

	public void loadImageUrl(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader);
	}

	public void loadUrl(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (scale <= 0 || drawable == null
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: a 1080 px screen with scale 0.5 and a 400 x 200 image gives 540 x 270.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int width = resolveSize((int) (screenWidth * scale), widthMeasureSpec);
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
