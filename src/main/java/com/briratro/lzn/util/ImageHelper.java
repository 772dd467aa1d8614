package com.briratro.lzn.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;

/**
 * Placeholders for network images, set before the caller loads the URL. As in the adapters that
 * do it by hand: on Wi-Fi, or when the "show_img" setting is 0, the loading placeholder shows;
 * otherwise the error square does. The error image is always the error square.
 */
public class ImageHelper {

	public static void setDefaultImage(Context context, NetworkImageView image) {
		setDefaultImage(context, image, NetworkUtils.getNetworkType(context));
	}

	/**
	 * networkType as NetworkUtils.getNetworkType gives it.
	 */
	public static void setDefaultImage(Context context, NetworkImageView image, String networkType) {
		int showImage = PrefsHelper.getIntIn(context, "show_img", "userConfig");
		if ("WIFI".equals(networkType) || showImage == 0) {
			image.setDefaultImageResId(R.drawable.publish_preload_ic);
		} else {
			image.setDefaultImageResId(R.drawable.img_error_square);
		}
		image.setErrorImageResId(R.drawable.img_error_square);
	}

	public static void setPlaceholderForChannel(Context context, NetworkImageView image, String networkType) {
		setDefaultImage(context, image, networkType);
	}

	public static void resetImage(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void resetNetworkImage(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void setSquare(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void setupImage(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void setPlaceholder(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void setFadePlaceholder(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	public static void display(Context context, NetworkImageView image) {
		setDefaultImage(context, image);
	}

	/**
	 * Loads an avatar into a list row's imageView, with placeholderId while loading, on error and
	 * for an empty url. The request is kept in the view's tag: a row recycled for another item
	 * cancels its previous request first, so a late answer cannot show another user's avatar.
	 */
	public static void loadAvatar(ImageLoader imageLoader, ImageView imageView, String url, int placeholderId) {
		Object previous = imageView.getTag(R.id.headimg_iv);
		if (previous instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) previous).cancelRequest();
			imageView.setTag(R.id.headimg_iv, null);
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeholderId);
			return;
		}
		imageView.setTag(R.id.headimg_iv, imageLoader.get(url,
				ImageLoader.getImageListener(imageView, placeholderId, placeholderId)));
	}

	/**
	 * "今日" or "今天" shows the today mark; any other tag hides the icon, so a recycled row keeps
	 * none.
	 */
	public static void setTagImage(ImageView tagIcon, String tag) {
		if ("今日".equals(tag) || "今天".equals(tag)) {
			tagIcon.setImageResource(R.drawable.home_tab_today);
			tagIcon.setVisibility(View.VISIBLE);
		} else {
			tagIcon.setVisibility(View.GONE);
		}
	}
}
