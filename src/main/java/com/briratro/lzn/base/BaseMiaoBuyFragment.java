/*
 * Base fragment with a pull-to-refresh list that, once the user has scrolled past ten items, shows
 * a running count while scrolling and a back-to-top button when scrolling stops. Views are bound
 * and listeners are set in onCreateView, and the subclass's adapter is set in onActivityCreated.
 * Refresh requests from the list or the empty view, and load-more requests from the list, reach
 * subclasses through onRefreshRequested and onLoadMoreRequested.
 */
package com.briratro.lzn.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

public abstract class BaseMiaoBuyFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	protected ImageLoader imageLoader;

	/** baseAdapter */
	private ListAdapter adapter;

	/** 有XListView控件 */
	protected XListViewNew listView;

	protected RelativeLayout toTopLayout;
	protected TextView numText;
	protected TextView sumText;
	protected ImageView toTopButton;
	/**
	 * Set by onScroll when more than ten items have been reached; read by onScrollStateChanged to
	 * choose which control to show.
	 */
	protected boolean showToTop = false;

	protected SwipeRefreshLayout swipeRefresh;

	/**
	 * A second refresh layout serves as the empty view, so pulling down still refreshes when the
	 * list has no items.
	 */
	protected SwipeRefreshLayout emptyView;

	protected abstract ListAdapter buildAdapter();

	protected void initViews(LayoutInflater inflater, View view) {
		listView = (XListViewNew) view.findViewById(R.id.xlistview);
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		emptyView = (SwipeRefreshLayout) view
				.findViewById(R.id.empty_view);
		toTopLayout = (RelativeLayout) view.findViewById(R.id.totop_layout);
		numText = (TextView) view.findViewById(R.id.num_tv);
		sumText = (TextView) view.findViewById(R.id.sum_tv);
		toTopButton = (ImageView) view.findViewById(R.id.totop_iv);
		// 设置xlistview相关
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(loadMoreListener);
		// 空的视图
		listView.setEmptyView(emptyView);
		// 设置滑动监听
		listView.setOnScrollListener(this);

		// 设置刷新控件
		swipeRefresh.setColorSchemeResources(R.color.key,
				R.color.key, R.color.key);
		swipeRefresh.setOnRefreshListener(refreshListener);
		emptyView.setColorSchemeResources(R.color.key,
				R.color.key, R.color.key);
		// Both refresh layouts share one listener, so either gesture ends in onRefreshRequested.
		emptyView.setOnRefreshListener(refreshListener);

		// Both back-to-top controls start hidden until the user scrolls past ten items.
		toTopLayout.setVisibility(View.GONE);

		toTopButton.setVisibility(View.GONE);
		bindListeners(view);
	}

	protected void bindListeners(View view) {
		listView.setOnItemClickListener(this);
		toTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ListUtils.scrollToTop(listView);
			}
		});
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			onRefreshRequested();
		}
	};

	private XListViewNew.XListViewListener loadMoreListener = new XListViewNew.XListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			onLoadMoreRequested();
		}
	};

	/**
	 * 加载更多
	 */
	protected void onLoadMoreRequested() {

	}

	/**
	 * 刷新
	 */
	protected void onRefreshRequested() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = VolleyManager.getImageLoader();
		adapter = buildAdapter();
		listView.setAdapter(adapter);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview,
				container, false);
		initViews(inflater, view);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Number of content rows up to the last visible one, leaving out header rows: with last
		// visible position 14 and one header this gives 14.
		int headerViewNum = listView.getLastVisiblePosition()
				- listView.getHeaderViewsCount() + 1;
		int weinum = listView.getAdapter().getCount();
		// Footer rows can push the figure past the data, so it is capped at the adapter's count;
		// 14 with 12 items becomes 12.
		if (headerViewNum >= adapter.getCount()) {
			headerViewNum = adapter.getCount();
		}

		// Only the count text is updated here; which control is visible is decided when the scroll
		// state changes.
		if (headerViewNum > 10) {
			showToTop = true;

			numText.setText("" + headerViewNum);
		} else {
			showToTop = false;
			// Back within the first ten items, both controls hide at once, whatever the scroll
			// state.
			toTopLayout.setVisibility(View.GONE);
			toTopButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// At rest, the count layout gives way to the tap-to-top button.
			if (showToTop) {
				toTopLayout.setVisibility(View.GONE);
				toTopButton.setVisibility(View.VISIBLE);
			}

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// While the user touches or flings the list, the count layout shows instead of the
			// button.
			if (showToTop) {
				toTopLayout.setVisibility(View.VISIBLE);
				toTopButton.setVisibility(View.GONE);
			}

		}
	}

}
