package com.briratro.lzn.util;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.xList.XListViewNew;

import java.util.List;

/**
 * Puts a page of a paged response into an XListViewNew and its adapter, the way the list screens
 * do it by hand. A first page replaces the items and jumps to the top; a later page is appended.
 * A page with items turns load-more on; an empty later page ends paging with a footer text.
 */
public class ListUtils {

	/**
	 * Replaces the items and selects position 0.
	 */
	public static <T> void setData(XListViewNew listView, List<T> data, BaseListAdapter<T> adapter) {
		setData(listView, data, 0, adapter);
	}

	/**
	 * Replaces the items and selects the given position. An empty page leaves load-more as it
	 * was.
	 */
	public static <T> void setData(XListViewNew listView, List<T> data, int selection, BaseListAdapter<T> adapter) {
		adapter.setItems(data);
		listView.setSelection(selection);
		if (data != null && !data.isEmpty()) {
			listView.setHasMoreData(true);
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * Appends the items; an empty page ends paging with the reach_end text.
	 */
	public static <T> void appendData(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context.getString(R.string.reach_end), adapter);
	}

	/**
	 * Appends the items; an empty page ends paging with endText.
	 */
	public static <T> void appendData(XListViewNew listView, List<T> data, String endText, BaseListAdapter<T> adapter) {
		adapter.addItems(data);
		if (data == null || data.isEmpty()) {
			listView.finishLoadMore(false, endText);
		} else {
			listView.setHasMoreData(true);
			listView.setPullLoadEnable(true);
		}
	}

	public static <T> void setListData(XListViewNew listView, List<T> data, BaseListAdapter<T> adapter) {
		setData(listView, data, adapter);
	}

	public static <T> void fillList(XListViewNew listView, List<T> data, BaseListAdapter<T> adapter) {
		setData(listView, data, adapter);
	}

	public static <T> void bindList(XListViewNew listView, List<T> data, BaseListAdapter<T> adapter) {
		setData(listView, data, adapter);
	}

	public static <T> void fillList(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context, adapter);
	}

	public static <T> void bindList(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context, adapter);
	}

	public static <T> void appendList(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context, adapter);
	}

	public static <T> void appendListData(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context, adapter);
	}

	public static <T> void addListData(XListViewNew listView, List<T> data, Context context, BaseListAdapter<T> adapter) {
		appendData(listView, data, context, adapter);
	}

	public static void scrollToTop(XListViewNew listView) {
		listView.setSelection(0);
	}

	/**
	 * The adapter positions of the data rows that are fully on screen, header rows left out; null
	 * when nothing is laid out or no data row is fully visible. First row 3 to last row 7 gives
	 * [3, 4, 5, 6, 7].
	 */
	public static int[] getVisiblePositions(XListViewNew listView, Adapter adapter) {
		int childCount = listView.getChildCount();
		int itemCount = adapter.getCount();
		if (childCount == 0 || itemCount == 0) {
			return null;
		}
		int headers = listView.getHeaderViewsCount();
		int first = listView.getFirstVisiblePosition();
		int last = first + childCount - 1;

		// A partly hidden row at the top or bottom is left out.
		View firstView = listView.getChildAt(0);
		if (firstView.getTop() < listView.getPaddingTop()) {
			first++;
		}
		View lastView = listView.getChildAt(childCount - 1);
		if (lastView.getBottom() > listView.getHeight() - listView.getPaddingBottom()) {
			last--;
		}

		int start = Math.max(first - headers, 0);
		int end = Math.min(last - headers, itemCount - 1);
		if (start > end) {
			return null;
		}
		int[] positions = new int[end - start + 1];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = start + i;
		}
		return positions;
	}
}
