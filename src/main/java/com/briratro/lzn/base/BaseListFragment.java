/*
 * Base fragment that shows a pull-to-refresh list, loads data through the subclass's requestData,
 * and shows loading, empty and error states. Android calls onCreate first, which builds the image
 * loader and scroll listener hub. Then onCreateView binds the views, onViewCreated wires the list,
 * adapter, floating button and listeners, and onActivityCreated starts the first load. The four
 * entry points loadInitial, refresh, reload and loadMore share the isLoading flag, so only one
 * request runs at a time; the subclass must end a successful load, and handleLoadResult ends a
 * failed one.
 */
package com.briratro.lzn.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.ui.gesture.CompositeScrollListener;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

/**
 * Fragment用于显示ListView
 */
public abstract class BaseListFragment extends BaseFragment {

	/** 初始化和进行下拉时的loading对话框 */
	protected SwipeRefreshLayout swipeRefresh;

	/** 用于显示数据的ListView */
	protected XListViewNew listView;

	/** ListView为空的时候显示 */
	protected TextView emptyView;

	/** 用于隐藏ListView分割线的视图 */
	protected View listDivider;
	protected FloatingActionButton fab;

	/** 用于显示图片 */
	protected ImageLoader imageLoader;

	/**
	 * Passes list scroll events on to several listeners; the floating button and callers of
	 * addOnScrollListener register here.
	 */
	protected CompositeScrollListener scrollHub;

	/** 当前请求是否进行刷新数据操作 */
	protected boolean reloadFromStart = true;

	/**
	 * 创建Fragment子类对列表的适配器
	 *
	 * @return 适配器
	 */
	protected abstract ListAdapter createAdapter();

	@SuppressWarnings("unused")
	private ListAdapter adapter;

	/**
	 * 初始化ListView及相关视图
	 */
	protected void initListView() {
		// Runs before the list flags and adapter are set, so a subclass hook can add headers or
		// footers first.
		onListViewReady(listView);

		// The list's own pull gestures are off; refresh comes from the SwipeRefreshLayout and
		// loading more from XListViewNew's onLoadMore callback.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setHeaderDividersEnabled(false);

		// 空展示的视图
		listView.setEmptyView(emptyView);

		// 设置对列表的适配器
		adapter = createAdapter();
		listView.setAdapter(adapter);

		// Hidden at first, so the empty text does not flash before the first load returns.
		emptyView.setVisibility(View.GONE);

		//设置刷新样式
		swipeRefresh.setColorSchemeResources(R.color.key, R.color.key,
				R.color.key);

		//设置fab
		setupFab();


	}

	protected void bindViews(View view) {
		// loading
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

		// listview
		listView = (XListViewNew) view.findViewById(R.id.xlistview);

		// 空展示的视图
		emptyView = (TextView) view.findViewById(R.id.empty_data_view);
		
		fab = (FloatingActionButton)view.findViewById(R.id.fab);

		listDivider = view.findViewById(R.id.view_hide_listview_divider);

	}

	/** Called when the ListView was instantiated */
	protected void onListViewReady(ListView listView) {
	}

	/**
	 * Handle a failed load. If it is not the last try, the handling is
	 * repeated once after a short delay.
	 *
	 * @param isRefresh
	 *            : Indicate whether the failed load was a refresh
	 * @param isLast
	 *            : Indicate whether the error should be shown now
	 */
	protected void handleLoadResult(final boolean isRefresh, boolean isLast) {
		// A delayed retry may arrive after the fragment is gone, when the views must not be
		// touched.
		if (isDestroyed()) {
			return;
		}
		if (isLast) {
			// Toast loading error
			if (isRefresh) {
				ToastUtil.showToast(getCustomActivity(), getString(R.string.load_error));
				swipeRefresh.setRefreshing(false);
			} else {
				listView.showLoadMoreError(getString(R.string.load_error));
			}
			// Clearing the flag here lets refresh, reload or loadMore start a new request.
			isLoading = false;
		} else {
			// Not the last try: the same handling runs again 400 ms later with isLast true, so the
			// error shows once, after a short pause.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					handleLoadResult(isRefresh, true);
				}

			}, 400);
		}
	}

	/**
	 * 请求数据，由子类实现
	 */
	protected abstract void requestData(boolean isInitial, boolean isReload, boolean fromStart);

	/**
	 * Requires onCreate to have run, since scrollHub is created there.
	 */
	public void addOnScrollListener(AbsListView.OnScrollListener l) {
		scrollHub.addListener(l);
	}

	protected void bindListeners() {
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Goes through refresh, which ignores the gesture if a load is already running.
				refresh();
			}
		});
		listView.setXListViewListener(new XListViewNew.XListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		// Reload is the action handed to the base class through its reload callback.
		setReloadCallBack(new BaseTask() {
			@Override
			public void doWork() {
				reload();
			}
		});
	}
	
	protected void setupFab() {
		// Registers with scrollHub so the button follows scrolling while other scroll listeners
		// still get events.
		fab.attachToListView(listView, null, scrollHub);
		listView.setHideFab(new XListViewNew.HideFabListener() {
			@Override
			public void hideFab() {
				fab.hide();
			}
		});
		fab.hide();
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the top the button has no use, so it hides right away.
				ListUtils.scrollToTop(listView);
				fab.hide();
			}
		});
	}

	/**
	 * Flag sets per caller: initial (true, false, true), refresh (false, false, true), reload
	 * (false, true, true), loadMore (false, false, false). Only loadMore passes fromStart
	 * false.
	 */
	protected void loadInitial() {
		// Shows the loading dialog only while the fragment is visible; otherwise the dialog is
		// marked to show later.
		showDialogIfVisible();
		isLoading = true;
		reloadFromStart = true;
		requestData(true, false, true);
	}


	protected void refresh() {
		if (isLoading) {
			// The swipe gesture already started the spinner; with a load in flight the spinner is
			// stopped and no second request is made.
			swipeRefresh.setRefreshing(false);
			return;
		}
		isLoading = true;
		reloadFromStart = true;
		requestData(false, false, true);
	}

	protected void reload() {
		if (isLoading)
			return;
		isLoading = true;
		reloadFromStart = true;
		requestData(false, true, true);
	}

	protected void loadMore() {
		if (isLoading)
			return;
		isLoading = true;
		reloadFromStart = false;
		requestData(false, false, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the list and adapter exist when requestData is called.
		loadInitial();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = VolleyManager.getImageLoader();
		// Must exist before onViewCreated, where setupFab attaches the button to it.
		scrollHub = new CompositeScrollListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_list, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListView();
		bindListeners();
	}

	public void removeOnScrollListener(AbsListView.OnScrollListener l) {
		scrollHub.removeListener(l);
	}
}
