/*
 * Shows a paged list of news items that are fetched by POST with a cursor id and a direction
 * ("back" from 0 for reloads, "forward" for appending), optionally filtered by a tag picked in a
 * popup grid. Reloads come from the swipe gesture, a tag change, the reload callback, a
 * BrokeTabEvent, or onStart after a long pause; appends come from the list's load-more listener.
 * Before each request the code sets isLoading, refreshing and the paging cursors, and the response
 * and error listeners read them to decide between replacing and appending. onCreate registers with
 * EventBus, onCreateView injects views and builds the adapter, onActivityCreated sets up views
 * (issuing the first request) and then listeners, and onDestroy unregisters and drops pending
 * handler callbacks.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.activity.DetailBrokeActivity;
import com.briratro.lzn.core.main.adapter.CouponTypeAdapter;
import com.briratro.lzn.core.main.adapter.NewsAdapter;
import com.briratro.lzn.core.main.model.MCouponTypeModel;
import com.briratro.lzn.core.main.model.NewsModel;
import com.briratro.lzn.core.main.request.NewsListRequest;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.db.BrokeCache;
import com.briratro.lzn.event.BrokeTabEvent;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrokeFragment extends BaseReadMarkFragment implements XListViewNew.HideFabListener,
		XListViewNew.XListViewListener {

	Logger logger = new Logger("CheapFragment2");

	@ViewInject(R.id.swipe_refresh_layout)
	private SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.grid_view)
	private XListViewNew gridView;
	@ViewInject(R.id.fab)
	private FloatingActionButton fab;
	@ViewInject(R.id.view_pop_top)
	private View popTopView;
	@ViewInject(R.id.type_tv)
	private TextView typeTv;

	private ImageLoader imageLoader;
	private NewsAdapter newsAdapter;

	/**
	 * Popup labels; a position in the popup equals an index here, index 0 sends no tag filter, and
	 * any other index sends its text as the "tags" parameter.
	 */
	private String[] tagNames = new String[] { "全部爆料", "精选白菜", "数码家电", "食品酒水",
			"个护美妆", "家居日用", "母婴玩具", "服饰鞋帽", "图书音像", "其它" };

	/**
	 * Chosen before each request and read by both listeners: true replaces the list, false appends
	 * to it. refresh sets it true and loadMore sets it false.
	 */
	private boolean refreshing;
	private boolean hasMore;
	private int back;
	/**
	 * Cursor taken from each response and passed as the id by loadMore, so the next page continues
	 * after the last one received.
	 */
	private int forward;
	private List<NewsModel> newsList;

	/**
	 * Index into tagNames of the active filter, read when a request's parameters are built and
	 * when the popup marks the chosen cell.
	 */
	private int selectedTag;

	/**
	 * Stays true until the first response that has refreshing set; while true, requestNews always
	 * shows the loading dialog and a failed reload gives no "refresh complete" toast.
	 */
	private boolean firstLoad;
	/**
	 * Shared handler whose pending callbacks are removed in onDestroy; callbacks posted through
	 * separate Handler instances are not removed and instead check isDestroyed when they run.
	 */
	private Handler handler;

	public BrokeFragment() {
		super();
		this.refreshing = true;
		this.hasMore = true;
		this.back = 0;
		this.forward = 0;
		this.newsList = null;
		this.selectedTag = 0;
		this.firstLoad = true;
		this.handler = new Handler();
	}

	private void onNewsItemClick(View view, int position) {
		NewsModel newsModel = (NewsModel) newsAdapter.getItem(position);
		openDetail(newsModel);
		AnalyticsHelper.onEvent(getActivity(), "broke_xq");
	}

	private void openDetail(final NewsModel newsModel) {
		// 400 ms after the detail screen is started, the item is marked read in the model, in the
		// read-mark set and in BrokeCache, unless the fragment is destroyed by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isDestroyed()) {
					return;
				}

				newsModel.setHasRead(true);
				newsAdapter.notifyDataSetChanged();
				addHasReadItem(String.valueOf(newsModel.getId()));
				BrokeCache.addProductIdAsync(String.valueOf(newsModel.getId()));
			}
		}, 400);

		Intent intent = new Intent();
		intent.setClass(getCustomActivity(), DetailBrokeActivity.class);
		Bundle bundle = new Bundle();
		// The id goes as a string, with isSelect false, as the detail activity's extras.
		bundle.putString("id", "" + newsModel.getId());
		bundle.putBoolean("isSelect", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Runs in two passes: a call with fromRetry false only reposts itself after 400 ms with
	 * fromRetry true, and that second pass does the UI work. Example: a delayed reload that
	 * executeRequest refuses without a dialog calls handleLoadError(true, false), and 400 ms later
	 * a toast appears, the swipe spinner stops and the dialog is dismissed; with showToast false
	 * the error shows in the list footer instead.
	 */
	private void handleLoadError(final boolean showToast, boolean fromRetry) {

		if (isDestroyed()) {
			return;
		}

		// Cleared at once on both passes, so a new refresh or loadMore may start before the error
		// is shown.
		isLoading = false;

		if (fromRetry) {

			if (showToast) {
				ToastUtil.showUpdatingToast(getCustomActivity(),
						getString(R.string.load_error));
				swipeRefreshLayout.setRefreshing(false);
				dismissDialog();
			} else {
				gridView.showLoadError(getString(R.string.load_error));
			}
		} else {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					handleLoadError(showToast, true);
				}
			}, 400);
		}
	}

	/**
	 * Full reload from cursor 0, skipped while another reload is running; a load-more still running
	 * is cancelled and gives way to it. clearList true (tag change, reload callback) empties the
	 * list at once; false (swipe, tab event) keeps the old items until the response replaces them.
	 */
	private void refresh(boolean clearList) {
		// A running append is identified by isLoading with refreshing false; its request is
		// cancelled and the footer stopped so the reload can proceed below.
		if (isLoading && !refreshing) {
			VolleyManager.cancelRequests(this);
			gridView.stopLoadMore();
			isLoading = false;
		}
		refreshing = true;

		if (!isLoading) {

			if (clearList) {
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
			}
			isLoading = true;
			resetPaging(clearList);

			// Delayed delivery is used, and the loading dialog is shown only when the list was
			// cleared (or on first load).
			requestNews(true, 0, "back", clearList);
		}
	}

	/**
	 * Resets both cursors and hasMore; pull-to-load is turned off only on a clearing reset and
	 * turned back on by the response listener once enough items arrive.
	 */
	private void resetPaging(boolean forReset) {
		back = 0;
		forward = 0;
		hasMore = true;

		if (forReset) {
			gridView.setPullLoadEnable(false);
		}
	}

	/**
	 * Appends the page after the forward cursor. Nothing is requested while a load is in progress,
	 * and a reload in progress keeps its flag, so its answer still replaces the list.
	 */
	private void loadMore() {
		if (!isLoading) {
			refreshing = false;
			isLoading = true;

			if (!newsList.isEmpty()) {
				requestNews(false, forward, "forward", false);
			}
		}
	}

	/**
	 * Builds a fresh full-screen focusable popup on each call, with one grid cell per tag and the
	 * current tag marked chosen. Tapping the chosen tag does nothing and leaves the popup open;
	 * tapping another updates the label and its colour, redraws the marks, closes the popup 100 ms
	 * later, logs the choice and reloads with the list cleared.
	 */
	private void showTagPopup() {

		View view = LayoutInflater.from(getCustomActivity()).inflate(
				R.layout.popwindow_m_coupon, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		TextView clickTv = (TextView) view.findViewById(R.id.click_tv);

		GridView gridview = (GridView) view.findViewById(R.id.gridview);

		final List<MCouponTypeModel> items = new ArrayList<MCouponTypeModel>();
		for (int i = 0; i < tagNames.length; i++) {
			MCouponTypeModel item = new MCouponTypeModel();
			item.setTitle(tagNames[i]);

			if (i == selectedTag) {
				item.setIsChosed(true);
			}
			items.add(item);
		}

		final CouponTypeAdapter adapter = new CouponTypeAdapter(items,
				getCustomActivity());
		gridview.setAdapter(adapter);

		gridview.setVerticalScrollBarEnabled(false); // //去滚动条

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				if (selectedTag == position) {
					return;
				}

				items.get(position).setIsChosed(true);
				selectedTag = position;
				typeTv.setText(tagNames[selectedTag]);

				// getResources needs the fragment attached, so the colour change is skipped
				// otherwise.
				if (isAdded()) {
					typeTv.setTextColor(getResources().getColor(R.color.textcolor_f54e54));
				}

				for (int i = 0; i < items.size(); i++) {
					if (i != position) {
						items.get(i).setIsChosed(false);
					}
				}
				adapter.notifyDataSetChanged();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}, 100);

				AnalyticsHelper.onEventWithParam(getActivity(), "broke_fl",
						tagNames[selectedTag]);

				refresh(true);
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets every touch continue to the popup's normal handling, including
		// outside-touch dismissal.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		titleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		clickTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// Same attachment check as above before reading resources.
		if (isAdded()) {
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.trans));
		}
		popupWindow.setAnimationStyle(R.style.ppw_m_coupon);
		popupWindow.showAsDropDown(popTopView);
	}

	/**
	 * The adapter shows newsList directly, so the listeners change the screen by editing this list
	 * and calling notifyDataSetChanged.
	 */
	protected void initAdapter() {
		imageLoader = VolleyManager.getImageLoader();
		newsList = new ArrayList<>();
		newsAdapter = new NewsAdapter(getCustomActivity(), newsList,
				imageLoader);
	}

	/**
	 * Decides from refreshing and ret: ret 0 either replaces the list and scrolls to the top, or
	 * appends and stops the footer; a non-zero ret on a reload stops the spinner and toasts
	 * "refresh complete" except on the first load, and a non-zero ret on an append marks the end
	 * of data. Pull-to-load is then enabled only with more than 5 items and hasMore.
	 */
	private Response.Listener<BaseListModel<NewsModel>> newsResponseListener() {
		return new Response.Listener<BaseListModel<NewsModel>>() {

			@Override
			public void onResponse(BaseListModel<NewsModel> response) {

				if (isDestroyed()) {
					return;
				}

				dismissDialog();
				isLoading = false;
				// Cursors are updated before ret is checked, so they change even on a non-zero
				// ret.
				back = response.getBack();
				forward = response.getForward();
				List<NewsModel> items = response.getData();

				if (response.getRet() == 0) {

					if (refreshing) {

						firstLoad = false;
						swipeRefreshLayout.setRefreshing(false);
						newsList.clear();
						newsList.addAll(items);
						newsAdapter.notifyDataSetChanged();
						gridView.setSelection(0);
					} else {
						newsList.addAll(items);
						newsAdapter.notifyDataSetChanged();
						gridView.stopLoadMore();
					}
				} else if (refreshing) {
					swipeRefreshLayout.setRefreshing(false);
					if (firstLoad == false) {

						if (isAdded()) {
							ToastUtil.showUpdatingToast(
									getCustomActivity(),
									getCustomActivity().getResources()
											.getText(R.string.refresh_complete)
											.toString());
						}
					} else {
						firstLoad = false;
					}
				} else {
					// No more items
					hasMore = false;
					gridView.setHasMoreData(hasMore);
				}

				// Example: a reload returning 4 items leaves size 4, so hasMore becomes false and
				// the footer shows no more data; a reload of 20 items enables pull-to-load.
				if ((newsList.size() > 5) && hasMore) {
					gridView.setPullLoadEnable(true);
				} else {
					hasMore = false;
					gridView.setHasMoreData(hasMore);
				}
			}
		};
	}

	/**
	 * id is the cursor and way the direction; getParams runs when the request is sent, so it reads
	 * selectedTag at that moment. delay defers delivery by 600 ms. If executeRequest returns false
	 * and no loading dialog was asked for, the failure goes to handleLoadError, with showToast
	 * equal to delay.
	 */
	protected synchronized void requestNews(boolean delay, final int id,
			final String way, boolean showLoading) {

		GsonTypeRequest<BaseListModel<NewsModel>> request = new NewsListRequest(
				Request.Method.POST, UrlConfig.GET_NEWS,
				new TypeToken<BaseListModel<NewsModel>>() {
				}.getType(), newsResponseListener(), errorMoreListener(), this) {

			@Override
			protected Map<String, String> getParams() {
				ApiParams params = new ApiParams().with("id", id + "").with(
						"way", way);

				if (selectedTag != 0) {
					params.with("tags", tagNames[selectedTag]);
				}
				return params;
			}
		};

		if (delay) {
			request.setDelayDelivery(new Handler(), 600);
		}

		// firstLoad forces the dialog, so the initial request in initViews shows it even though it
		// passes false.
		showLoading = firstLoad || showLoading;

		boolean requested = executeRequest(request, showLoading);
		if (!showLoading && !requested) {
			handleLoadError(delay, false);
		}
	}

	/**
	 * The list's own pull-to-refresh is disabled, so reloads come from the swipe layout. The
	 * reload callback clears the list; the first request is sent here with the dialog already
	 * shown.
	 */
	protected void initViews() {

		fab.hide();
		gridView.setHideFab(this);
		gridView.setPullLoadEnable(false);
		gridView.setPullRefreshEnable(false);
		gridView.setXListViewListener(this);
		gridView.setCacheColorHint(0);
		gridView.setSelector(getCustomActivity().getResources().getDrawable(
				R.drawable.trans));
		gridView.setAdapter(newsAdapter);

		swipeRefreshLayout.setColorSchemeResources(R.color.key, R.color.key,
				R.color.key);

		setReloadCallBack(new BaseTask() {

			@Override
			public void doWork() {
				refresh(true);
			}
		});

		showLoadingDialog();
		requestNews(true, 0, "back", false);
		fab.attachToListView(gridView);
	}

	protected void initListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh(false);
			}
		});

		// Item taps run 80 ms later and are dropped if the fragment is destroyed by then.
		ClickAdapter.OnItemClickListener onItemClickListener = new ClickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final View view, final int position) {

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						BrokeFragment.this.onNewsItemClick(view, position);
					}
				}, 80);
			}
		};

		newsAdapter.setOnItemClickListener(onItemClickListener);

		typeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTagPopup();
			}
		});
	}

	/**
	 * Stops whichever indicator the current load uses. A 401 response clears the "is_login" flag
	 * and the "userInfo" prefs, opens LoginActivity and finishes the host activity.
	 */
	public Response.ErrorListener errorMoreListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				isLoading = false;
				if (refreshing) {
					swipeRefreshLayout.setRefreshing(false);
				} else {
					gridView.stopLoadMore();
				}

				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(getCustomActivity(), "is_login",
							false);
					PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
					Intent intent = new Intent(getCustomActivity(),
							LoginActivity.class);
					startActivity(intent);
					getCustomActivity().finish();
				}
			}
		};
	}

	/**
	 * Tapping the button hides it and jumps the list to the first item.
	 */
	@OnClick(R.id.fab)
	public void fab(View arg) {
		fab.hide(true);
		gridView.setSelection(0);
	}

	@Override
	public void hideFab() {
		fab.hide();
	}

	/**
	 * Both calls need the views injected and the adapter built in onCreateView; initViews goes
	 * first because it sets the list adapter that initListeners attaches the click listener to.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broke, container, false);
		ViewUtils.inject(this, view);
		initAdapter();
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the spinner and scrolls to the top immediately, then reloads 1 s later keeping the old
	 * items until the response replaces them.
	 */
	@Subscribe
	public void onEventMainThread(BrokeTabEvent brokeTabEvent) {
		swipeRefreshLayout.setRefreshing(true);
		gridView.setSelection(0);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isDestroyed()) {
					return;
				}
				refresh(false);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * Pull-to-refresh on the list is disabled in initViews; swipe reloads go through the
	 * SwipeRefreshLayout listener instead.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads without clearing when the fragment comes back from background, is visible, and
		// getPausedDuration exceeds 600 * 1000 (600000).
		if (isInBackground() && isVisible() && getPausedDuration() > 600 * 1000) {
			refresh(false);
		}
	}
}
