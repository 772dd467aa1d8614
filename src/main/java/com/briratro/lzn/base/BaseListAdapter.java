package com.briratro.lzn.base;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.core.main.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that keep their items and the image loader; subclasses make the rows
 * and report clicks through ClickAdapter.
 */
public abstract class BaseListAdapter<T> extends ClickAdapter {
	protected Context context;
	protected List<T> items;
	protected ImageLoader imageLoader;

	public BaseListAdapter(Context context, List<T> items, ImageLoader imageLoader) {
		this.context = context;
		this.items = items == null ? new ArrayList<T>() : items;
		this.imageLoader = imageLoader;
	}

	public void setItems(List<T> items) {
		this.items = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public void addItems(List<T> more) {
		if (more != null) {
			items.addAll(more);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the text to the price sign alone, sized textSizeDip; the caller appends the price.
	 */
	protected void setPriceText(TextView textView, int textSizeDip) {
		BaseRecyclerAdapter.setPriceSpan(textView, textSizeDip);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** Null for a position outside the list: the rows look at their neighbours (position - 1, + 1). */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
