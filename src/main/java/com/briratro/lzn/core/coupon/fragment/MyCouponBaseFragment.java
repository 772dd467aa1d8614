/*
 * Shows the user's coupons in a pull-to-load list, fetching them from a URL passed in the fragment
 * arguments and opening a tapped coupon's link in a web view. onCreateView binds the views and
 * builds the adapter over the coupons list, then onActivityCreated configures the list and sends
 * the first request from id 0 with way "back". The response listener updates the forward and back
 * cursors, then prepends new coupons on refresh or appends them on load-more, and decides whether
 * load-more stays enabled. A 401 error clears the stored login state and opens the login screen.
 */
package com.briratro.lzn.core.coupon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.goods.SimpleWebViewActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.personInfo.activity.MyCouponActivity;
import com.briratro.lzn.core.personInfo.adapter.CouponAdapter;
import com.briratro.lzn.core.personInfo.model.CouponModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCouponBaseFragment extends BaseFragment implements
		XListViewNew.XListViewListener {

	private XListViewNew listView;
	private TextView noCouponView;
	/**
	 * Argument key for the request URL; initData replaces the constructor's default URL with the
	 * value stored under it.
	 */
	public static String KEY_URL = "url";
	private String couponUrl;
	private List<CouponModel> coupons = null;
	private List<CouponModel> newCoupons = null;
	private MyCouponActivity activity2;
	private CouponAdapter adapter;
	/**
	 * Highest nonzero back value seen in responses; forwardCursor keeps the lowest nonzero forward
	 * value, which load-more sends.
	 */
	private int backCursor = 0;
	private int forwardCursor = 0;
	/**
	 * True makes a response prepend its coupons, false makes it append them; starts true for the
	 * first load.
	 */
	private boolean refreshing = true;
	/**
	 * No code sets this back to true, so once it is cleared, load-more stays off for the
	 * fragment's life.
	 */
	private boolean hasMore = true;
	private Handler handler = new Handler();

	public MyCouponBaseFragment() {
		couponUrl = UrlConfig.GET_COUPON;
	}

	private void initItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getCustomActivity(),
						SimpleWebViewActivity.class);
				Bundle bundle = new Bundle();
				// List positions run one ahead of coupons indexes, so position 1 reads
				// coupons.get(0).
				bundle.putString("url", coupons.get(position - 1).getUrl());
				bundle.putString("title", "");
				intent.putExtras(bundle);
				getCustomActivity().startActivity(intent);

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity is not a MyCouponActivity.
		activity2 = (MyCouponActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycouponbase, container,
				false);
		bindViews(view);
		initData();
		return view;
	}

	private void bindViews(View view) {

		listView = (XListViewNew) view.findViewById(R.id.xlistview);
		noCouponView=(TextView)view.findViewById(R.id.no_coupon);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
		initItemClick();
	}

	private void initData() {
		// getArguments() must be non-null; a missing key leaves couponUrl null.
		couponUrl = getArguments().getString(KEY_URL);
		// The list is created before the adapter because responses and refreshes change this list
		// and then call notifyDataSetChanged.
		coupons = new ArrayList<CouponModel>();
		adapter = new CouponAdapter(getCustomActivity(), coupons);
	}

	private void initList() {
		// Both gestures start disabled; the response listener turns on load-more once more than
		// five coupons are held.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		// The reload callback repeats the initial request, restarting from id 0 with way "back".
		setReloadCallBack(new BaseTask() {
			@Override
			public void doWork() {
				loadCoupons(0, "back");
			}
		});
		showLoadingDialog();
		loadCoupons(0, "back");
	}

	/**
	 * id is a cursor value, 0 for a fresh start, and way is "back" or "forward"; both go out as
	 * POST form fields, with id sent as its decimal string.
	 */
	protected void loadCoupons(final int id, final String way) {

		executeRequest(
				new GsonTypeRequest<BaseListModel<CouponModel>>(
						Method.POST,
						couponUrl,
						new TypeToken<BaseListModel<CouponModel>>() {
						}.getType(), createResponseListener(), errorListener()) {
					@Override
					protected Map<String, String> getParams() {
						return new ApiParams().with("id", id + "").with("way",
								way);
					}
				}, true);
	}

	private Response.Listener<BaseListModel<CouponModel>> createResponseListener() {
		return new Response.Listener<BaseListModel<CouponModel>>() {

			@Override
			public void onResponse(BaseListModel<CouponModel> model) {
				// A response can arrive after the view is gone, so it is dropped before any view
				// is touched.
				if (isDestroyed()) {
					return;
				}
				dismissDialog();
				if (model.getRet() == 0) {
					// Example: with forwardCursor at 0, a forward value of 30 sets it to 30, a
					// later 20 lowers it to 20, and a later 40 is ignored; backCursor only ever
					// rises.
					if (model.getBack() != 0 || model.getForward() != 0) {
						if (model.getForward() != 0 && (forwardCursor == 0
								|| model.getForward() < forwardCursor))
							forwardCursor = model.getForward();
						if (model.getBack() > backCursor)
							backCursor = model.getBack();
					}
					if (model.getData() != null) {
						newCoupons = model.getData();
						// On refresh the new page goes at the front of the list; on load-more it
						// goes at the end.
						if (refreshing) {
							coupons.addAll(0, newCoupons);
						}
						else
							coupons.addAll(newCoupons);
						adapter.notifyDataSetChanged();

					}

				} else {
					// A nonzero ret during load-more marks the end of the data and shows the
					// no-more message.
					if (!refreshing) {
						hasMore = false;
						listView.setLoadMoreState(
								hasMore,
								getString(R.string.no_more_error));
					}

				}
				// Example: holding 6 coupons with hasMore still true enables load-more; holding 5
				// coupons clears hasMore for good.
				if (coupons.size() > 5 && hasMore == true) {
					listView.setPullLoadEnable(true);

				} else {
					hasMore = false;
					listView.setLoadMoreState(
							hasMore,
							getString(R.string.no_more_error));
				}
				// The empty-state text is toggled in a posted task after the list update, showing
				// it only when no coupons are held.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (coupons.size() < 1) {
							noCouponView.setVisibility(View.VISIBLE);
						} else {
							noCouponView.setVisibility(View.GONE);
						}

					}
				});

			}
		};
	}

	@Override
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isDestroyed()) {
					return;
				}
				listView.stopLoadMore();
				dismissDialog();
				// An error with no network response, such as a timeout, skips this branch and only
				// stops the loading UI.
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(getCustomActivity(), "is_login",
							false);
					PrefsHelper.clearPrefs(getCustomActivity(), "userInfo");
					Intent intent = new Intent(getCustomActivity(),
							LoginActivity.class);
					startActivity(intent);
				}

			}
		};
	}

	// 上拉
	@Override
	public void onLoadMore() {
		// The 200 ms delay runs the request after the gesture; with coupons held it pages forward
		// from forwardCursor, otherwise it restarts from id 0.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed())
					return;
				refreshing = false;
				if (coupons.size() >= 1) {
					loadCoupons(forwardCursor, "forward");
				} else {
					loadCoupons(0, "back");
				}
				listView.stopLoadMore();
			}
		}, 200);
	}

	// 下拉
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed())
					return;
				refreshing = true;
				// Because coupons is cleared first, the size check sees 0 and the reload starts
				// from id 0 with way "back"; both cursors keep their old values.
				coupons.clear();
				adapter.notifyDataSetChanged();
				if (coupons.size() >= 1) {
					loadCoupons(backCursor, "back");
				} else {
					loadCoupons(0, "back");
				}
				listView.stopRefresh();
			}
		}, 200);

	}

}
