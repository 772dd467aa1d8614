package com.briratro.lzn.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;

import java.util.List;

/**
 * List adapter that keeps a view holder of type H in each row's tag. A new row is made by
 * createView and its holder by createViewHolder (createHolder by default); every row is then bound
 * through bindView, which by default hands the item and holder to bindItem.
 */
public abstract class ViewHolderAdapter<T, H> extends BaseListAdapter<T> {

	private LayoutInflater inflater;

	public ViewHolderAdapter(Context context, List<T> items, ImageLoader imageLoader) {
		super(context, items, imageLoader);
		inflater = LayoutInflater.from(context);
	}

	protected abstract View createView(int position, LayoutInflater inflater, ViewGroup parent);

	protected abstract H createHolder(int position, View view);

	protected H createViewHolder(int position, View view) {
		return createHolder(position, view);
	}

	protected void bindView(int position, View convertView, ViewGroup parent, T item, H holder) {
		bindItem(position, convertView, parent, item, holder);
	}

	protected void bindItem(int position, View convertView, ViewGroup parent, T item, H holder) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = createView(position, inflater, parent);
			holder = createViewHolder(position, convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		bindView(position, convertView, parent, getItem(position), holder);
		return convertView;
	}

	/**
	 * Loads an avatar-like image through the image loader, with the user placeholder while loading
	 * and on error.
	 */
	protected void loadImage(ImageView imageView, String url) {
		Object previous = imageView.getTag(R.id.headimg_iv);
		if (previous instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) previous).cancelRequest();
			imageView.setTag(R.id.headimg_iv, null);
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.display_ic_user);
			return;
		}
		imageView.setTag(R.id.headimg_iv, imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.display_ic_user,
				R.drawable.display_ic_user)));
	}
}
