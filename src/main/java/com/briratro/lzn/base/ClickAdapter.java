package com.briratro.lzn.base;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * An adapter whose rows report clicks, with their position, to one OnItemClickListener.
 */
public abstract class ClickAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Makes each given view of the row at position report a click on that position.
	 */
	protected void setClickListeners(final int position, View... views) {
		for (View view : views) {
			if (view == null) {
				continue;
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
				}
			});
		}
	}
}
