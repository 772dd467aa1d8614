package com.briratro.lzn.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.util.ImageHelper;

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
		ImageHelper.loadAvatar(imageLoader, imageView, url, R.drawable.display_ic_user);
	}
}
