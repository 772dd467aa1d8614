/*
 * Recycles page views. A destroyed page goes into a ViewRecycler keyed by position and view type,
 * and getView receives a scrapped view of the same type for reuse.
 */
package com.briratro.lzn.ui.autoscrollpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class LoopPagerAdapter extends PagerAdapter {

	private final ViewRecycler recycler;

	public LoopPagerAdapter() {
		this(new ViewRecycler());
	}

	LoopPagerAdapter(ViewRecycler recycler) {
		this.recycler = recycler;
		// getViewTypeCount() is read only here, during construction, so its value must not depend
		// on subclass state set later.
		this.recycler.setViewTypeCount(getViewTypeCount());
	}

	public int getItemViewType(int realPosition) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public void destroyItem(ViewGroup container, int position, Object realObject) {
		View realChild = (View) realObject;
		container.removeView(realChild);
		int viewType = getItemViewType(position);
		if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			recycler.addScrapView(realChild, position, viewType);
		}
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int type = getItemViewType(position);

		// The recycler returns the view last used at this position if it has one, otherwise the
		// most recent view of that type, or null.
		View view = getView(position, type != AdapterView.ITEM_VIEW_TYPE_IGNORE ? recycler.getScrapView(position, type) : null, container);

		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		recycler.scrapActiveViews();
		super.notifyDataSetChanged();
	}
}
