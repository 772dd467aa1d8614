package com.briratro.lzn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that does its own loading: the request size can be given by the caller,
 * the current picture can be kept while the next one loads (setDoNotClearWhenDefaultImageNotSet),
 * and a picture that arrives from the network can fade in over the placeholder
 * (setCrossFadeEnable). setImageUrl goes through the same path, so the view works wherever a
 * NetworkImageView is expected.
 */
public class MyNetworkImageView extends NetworkImageView {
	private static final int FADE_DURATION = 300;

	private String url;
	private int defaultImageId;
	private int errorImageId;
	private ImageLoader imageLoader;
	private ImageContainer imageContainer;
	/** Request size given to loadImage; 0 means "take it from the view's size". */
	private int requestWidth;
	private int requestHeight;
	private boolean doNotClearWhenDefaultImageNotSet;
	private boolean crossFadeEnable;

	public MyNetworkImageView(Context context) {
		super(context);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadImage(String url, ImageLoader imageLoader) {
		loadImage(url, imageLoader, 0, 0);
	}

	/**
	 * Loads url, decoding it at most width x height (0 for either side: the view's size on that
	 * side).
	 */
	public void loadImage(String url, ImageLoader imageLoader, int width, int height) {
		this.url = url;
		this.imageLoader = imageLoader;
		this.requestWidth = width;
		this.requestHeight = height;
		loadImageIfNecessary(false);
	}

	public void setImage(String url, ImageLoader imageLoader) {
		loadImage(url, imageLoader);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		loadImage(url, imageLoader);
	}

	@Override
	public void setDefaultImageResId(int defaultImage) {
		super.setDefaultImageResId(defaultImage);
		this.defaultImageId = defaultImage;
	}

	@Override
	public void setErrorImageResId(int errorImage) {
		super.setErrorImageResId(errorImage);
		this.errorImageId = errorImage;
	}

	/**
	 * With true, a load that has no default image leaves the current picture in place instead of
	 * clearing the view.
	 */
	public void setDoNotClearWhenDefaultImageNotSet(boolean doNotClear) {
		this.doNotClearWhenDefaultImageNotSet = doNotClear;
	}

	/**
	 * With true, a picture that comes from the network (not the memory cache) fades in.
	 */
	public void setCrossFadeEnable(boolean crossFadeEnable) {
		this.crossFadeEnable = crossFadeEnable;
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		boolean sizeGiven = requestWidth > 0 || requestHeight > 0;

		// Not laid out yet and no size to go by: onLayout calls back here.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight) && !sizeGiven) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			if (imageContainer.getRequestUrl().equals(url)) {
				// Same url already loading or shown.
				return;
			} else {
				imageContainer.cancelRequest();
				setDefaultImageOrNull();
			}
		}

		int maxWidth = requestWidth > 0 ? requestWidth : (wrapWidth ? 0 : width);
		int maxHeight = requestHeight > 0 ? requestHeight : (wrapHeight ? 0 : height);

		imageContainer = imageLoader.get(url, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageId != 0) {
					setImageResource(errorImageId);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// A cache hit during layout must not request another layout from inside it.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							showResponse(response, false);
						}
					});
					return;
				}

				showResponse(response, !isImmediate);
			}
		}, maxWidth, maxHeight, getScaleType());
	}

	/**
	 * The answer's picture, or the default image while it has none.
	 */
	private void showResponse(ImageContainer response, boolean fromNetwork) {
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			showBitmap(bitmap, fromNetwork);
		} else if (defaultImageId != 0) {
			setImageResource(defaultImageId);
		}
	}

	private void showBitmap(Bitmap bitmap, boolean fromNetwork) {
		if (crossFadeEnable && fromNetwork) {
			Drawable current = getDrawable();
			if (current == null) {
				current = new ColorDrawable(Color.TRANSPARENT);
			}
			TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
					current, new BitmapDrawable(getResources(), bitmap)});
			transition.setCrossFadeEnabled(true);
			setImageDrawable(transition);
			transition.startTransition(FADE_DURATION);
		} else {
			setImageBitmap(bitmap);
		}
	}

	private void setDefaultImageOrNull() {
		if (defaultImageId != 0) {
			setImageResource(defaultImageId);
		} else if (!doNotClearWhenDefaultImageNotSet) {
			setImageBitmap(null);
		}
	}

	/**
	 * Does not call NetworkImageView's onLayout, whose own loader knows no url here and would
	 * clear the picture; ImageView itself does nothing in onLayout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			// Drops the request and the bitmap; onLayout loads it again (from the cache) when the
			// view comes back.
			imageContainer.cancelRequest();
			setImageBitmap(null);
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
