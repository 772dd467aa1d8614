/*
 * Shows the user's subscription list one page at a time from a Volley/Gson GET, and lets the user
 * check several rows and delete them with one POST. onCreate runs initData (find views), initView
 * (build the adapter on the found list), initListener (title, hidden content, first page load) and
 * initState (click handlers) in that order, because each step uses what the one before set up.
 * currentPage, totalPages and refreshing decide which page is asked for next and whether a
 * response replaces or extends the list. selectedIds carries the ids sent for deletion from
 * deleteSelected to the delete response handler, which prunes them from the adapter.
 */
package com.briratro.lzn.core.buylist;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.buylist.adapter.BuyListAdapter;
import com.briratro.lzn.core.buylist.model.BuyListModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件名：BuyActivity.java
 * <p>
 * 功能说明：我的订阅列表
 * </p>
 * 
 */
public class BuyActivity extends BaseFragActivity implements View.OnClickListener {

	private TextView titleLeftView, titleRightView, titleMiddleView;
	private XListViewNew listView;
	private View emptyView;
	private ViewGroup bottomLayout;
	private TextView deleteView;
	private BuyListAdapter adapter;
	/**
	 * Page count reported by the last successful response; starts at 1 until the server answers.
	 */
	private int totalPages = 1;
	/**
	 * Number of pages loaded so far, which is also the index of the next page to request: the
	 * first request asks for page 0, and a successful answer makes this 1.
	 */
	private int currentPage = 0;
	/**
	 * True means a response replaces the list; it starts true and only load-more sets it false, so
	 * later responses append.
	 */
	private boolean refreshing = true;
	/**
	 * Set by the first replacing response; loadPage passes its negation to executeRequest and only
	 * reports a rejected request once it is true.
	 */
	private boolean hasLoaded = false;
	private View contentLayout;
	/**
	 * Only load-more does anything here; onRefresh is empty, and pull-to-refresh is switched off
	 * in initData.
	 */
	private XListViewNew.XListViewListener loadMoreListener = new XListViewNew.XListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			refreshing = false;
			// Asks for currentPage, which after n successful loads is n, so the next unseen page.
			loadPage(currentPage, 0);
		}
	};

	/**
	 * Ids of the rows in the last delete request, rebuilt by each deleteSelected call and read
	 * when the server confirms the delete.
	 */
	private HashSet<Integer> selectedIds;

	private Response.Listener<BaseListModel<BuyListModel>> createListListener() {
		return new Response.Listener<BaseListModel<BuyListModel>>() {
			@Override
			public void onResponse(BaseListModel<BuyListModel> response) {
				// 关闭loading
				dismissLoading();
				// Example: totalpage 3 with currentPage 0 becomes currentPage 1, and a non-empty
				// page gives needLoadMore = 3 > 1 = true; after the third page 3 > 3 is false and
				// the load-more footer is turned off.
				if (response.getRet() == 0) {
					totalPages = response.getTotalpage();
					currentPage += 1;
					List<BuyListModel> newsModels = response.getData();
					// A null data list and an empty one are handled the same, so an empty page
					// also stops further loading.
					boolean isEmpty = (newsModels == null) || newsModels.isEmpty();
					boolean needLoadMore = !isEmpty
							&& (totalPages > currentPage);
					if (!refreshing) {
						// 追加到列表末尾
						adapter.addItems(newsModels);
						listView.setPullLoadEnable(needLoadMore);
					} else {
						//重置
						adapter.setItems(newsModels);
						listView.setPullLoadEnable(needLoadMore);
						hasLoaded = true;
						// 列表为空时不显示编辑按钮
						titleRightView.setVisibility(
								isEmpty ? View.GONE : View.VISIBLE);
					}
				} else if (response.getRet() == 400) {
					adapter.setItems(null);
					titleRightView.setVisibility(View.GONE);
				}
				// The content area, hidden in initListener, is revealed after any response that
				// reaches this listener, whatever its ret.
				contentLayout.setVisibility(View.VISIBLE);
			}
		};
	}

	private Response.Listener<BaseModel> createDeleteListener() {
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				dismissLoading();
				if (response.getRet() == 0) {
					if (selectedIds != null) {
						// 从列表中删除
						List<BuyListModel> cachedItems = adapter.getItems();
						// For each deleted id the cached list is scanned and the first row with
						// that id is removed through the iterator, so a duplicate id in the list
						// loses only one row per confirmation.
						for (int id : selectedIds)
							for (Iterator<BuyListModel> i = cachedItems.iterator(); i.hasNext();) {
								BuyListModel tmpModel = i.next();
								if (tmpModel.getId() == id) {
									i.remove();
									break;
								}
							}
					}
					if (adapter.getCount() == 0) {
						// 列表已经为空，去掉编辑按钮
						titleRightView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				exitEditMode();// 无论成败都退出整个编辑模式
			}
		};
	}

	/**
	 * Collects the ids of checked rows into a comma-separated string, for example ids 5 and 9 give
	 * "5,9," and then "5,9" after the trailing comma is dropped. SparseBooleanArray can keep
	 * positions whose value is false after being unchecked, so valueAt is tested; rows whose model
	 * is null are skipped.
	 */
	private void deleteSelected() {
		if (listView.getCheckedItemCount() == 0) {
			return;
		}

		// Encode the IDs into a arg string
		StringBuilder builder = new StringBuilder();
		SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
		int position;
		selectedIds = new HashSet<>(checkedItemPositions.size());
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			position = checkedItemPositions.keyAt(i);
			final BuyListModel buy = adapter.getItemModel(position);
			if (buy != null && checkedItemPositions.valueAt(i)) {
				builder.append(buy.getId()).append(",");
				selectedIds.add(buy.getId());
			}
		}

		// When every entry was unchecked or had no model, nothing is sent and no loading dialog is
		// shown.
		if (builder.length() == 0)
			return;// 没有要删除的项

		builder.deleteCharAt(builder.length() - 1);
		String ids = builder.toString();
		// The loading dialog shown here is closed by the delete listener, by the error path, or in
		// deleteItems when the request is not accepted.
		showLoading();
		deleteItems(ids);
	}

	/**
	 * Multiple-choice mode makes each row tap toggle its check; the right title button becomes the
	 * way out, and the bottom bar holds delete and cancel.
	 */
	private void enterEditMode() {
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		titleRightView.setText("取消");
		bottomLayout.setVisibility(View.VISIBLE);
	}

	private void exitEditMode() {
		// Checks are cleared before choice mode is switched off, so entering edit mode again
		// starts with nothing selected.
		listView.clearChoices();
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		titleRightView.setText("编辑");
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * 发出请求，加载列表数据
	 */
	protected synchronized void loadPage(int pageToLoad,int showLoading){
		String url = UrlConfig.WANT_BUY + pageToLoad+"?t="+showLoading;
		Response.Listener<BaseListModel<BuyListModel>> listListener = createListListener();
		Type type = new TypeToken<BaseListModel<BuyListModel>>(){}.getType();
		GsonTypeRequest<BaseListModel<BuyListModel>> request =
				new GsonTypeRequest<BaseListModel<BuyListModel>>(
				Request.Method.GET, url, type, listListener,
				createListErrorListener()){};
		boolean accepted = executeRequest(request, !hasLoaded);
		if (hasLoaded && !accepted) {
			showLoadError(refreshing, true);
		}
	}



	@Override
	protected void onRequestError(VolleyError error) {
		// Both the list error listener and the default handling pass through here, so the loading
		// dialog closes for refresh and load-more failures alike.
		super.onRequestError(error);
		// 不论刷新还是加载更多都关闭loading
		dismissLoading();
	}

	// 删除逻辑
	protected synchronized void deleteItems(final String ids) {
		final String url = UrlConfig.DELETE_BUY_ITEM;
		Response.Listener<BaseModel> listListener = createDeleteListener();
		Response.ErrorListener errorListener = createDefaultErrorListener();
		GsonRequest<BaseModel> delRequest = new GsonRequest<BaseModel>(
				Request.Method.POST, url, BaseModel.class, listListener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads getParams when it builds the POST body, so ids is captured as final
				// for this anonymous request.
				return new ApiParams().with("id", ids);
			}
		};

		boolean accepted = executeRequest(delRequest, false);
		if (!accepted) {
			ToastUtil.showUpdatingToast(this, getString(R.string.load_error));
			dismissLoading();
		}
	}

	/**
	 * Needs listView from initData, which is why onCreate calls initData first; the adapter starts
	 * with no items.
	 */
	@Override
	protected void initView() {
		// 建立适配器
		adapter = new BuyListAdapter(this, listView, null);
	}

	@Override
	protected void initData() {
		titleLeftView = (TextView) findViewById(R.id.title_left);
		titleRightView = (TextView) findViewById(R.id.title_right);
		titleMiddleView = (TextView) findViewById(R.id.title_middle);
		listView = (XListViewNew) findViewById(R.id.listview);
		listView.setPullRefreshEnable(false);// 禁用下拉刷新
		listView.setPullLoadEnable(false);// 禁用上拉加载更多
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		emptyView = findViewById(R.id.empty_view);
		contentLayout = findViewById(R.id.layout_content);
	}

	/**
	 * Puts the title texts in place, hides the edit button and content until the first response,
	 * registers a task that resets paging and reloads page 0 through runAfterLogin, then loads
	 * page 0 directly with the loading dialog showing.
	 */
	@Override
	protected void initListener() {
		titleLeftView.setText(getText(R.string.i_want_back));
		titleMiddleView.setText("我的订阅");
		titleRightView.setVisibility(View.GONE);
		titleRightView.setText("编辑");
		listView.setAdapter(adapter);
		// The ListView shows or hides the empty view itself as the adapter count changes, so it is
		// only hidden here for the first draw.
		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		runAfterLogin(new BaseTask() {
			@Override
			public void doWork() {
				//重置加载信息
				currentPage = 0;
				totalPages = 1;
				loadPage(currentPage, 0);
			}
		});
		showLoading();
		loadPage(currentPage, 0);
	}

	@Override
	protected void initState() {
		// 设置监听
		listView.setXListViewListener(loadMoreListener);
		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
		// A long press outside edit mode enters it and checks the pressed row; returning true
		// consumes the event so the item click listener does not toggle that row straight back.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (AbsListView.CHOICE_MODE_MULTIPLE != listView.getChoiceMode()) {
					enterEditMode();// 进入编辑模式
					listView.setItemChecked(position, true);
					adapter.updateCheckState(position, view, true);
					deleteView.setEnabled(true);// 让删除按钮变亮
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple-choice mode the ListView toggles the row before calling this
				// listener, so the count and isItemChecked already show the new state; outside
				// edit mode the count is 0 and the delete button stays disabled.
				deleteView.setEnabled(listView.getCheckedItemCount() > 0);
				boolean itemChecked = listView.isItemChecked(position);
				adapter.updateCheckState(position, view, itemChecked);
			}
		});
		deleteView.setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/**
	 * 加载失败时的回调
	 */
	public Response.ErrorListener createListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onRequestError(error);
				showLoadError(refreshing, true);
			}
		};
	}

	/**
	 * 加载失败提示
	 */
	private void showLoadError(boolean isInit, boolean isShowToast) {
		if (isInit) {
			ToastUtil.showUpdatingToast(BuyActivity.this,
					getString(R.string.load_error));
		} else {
			listView.setErrorText(getString(R.string.load_error));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				// The same title button enters or leaves edit mode, depending on the current
				// choice mode.
				if (AbsListView.CHOICE_MODE_MULTIPLE == listView.getChoiceMode()) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.tv_delete:
				deleteSelected();
				break;
			case R.id.tv_cancel:
				exitEditMode();
				break;
			default:
				break;
		}
	}

	/**
	 * The four init calls depend on their order: views, then adapter, then adapter wiring and
	 * first load, then listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buy);

		initData();
		initView();
		initListener();
		initState();
	}
}
