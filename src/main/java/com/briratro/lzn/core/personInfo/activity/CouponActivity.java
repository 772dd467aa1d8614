/*
 * Lists the user's coupons in a pull-to-load XListViewNew, fetched page by page from
 * UrlConfig.GET_COUPON with a cursor id and a direction string. Each reply updates two cursors,
 * then prepends or appends its items to the list shared with CouponAdapter, depending on
 * isRefreshing. It then toggles the empty-state text. A 401 error clears the stored login and
 * opens LoginActivity. Tapping a coupon opens its URL in SimpleWebViewActivity.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.goods.SimpleWebViewActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.personInfo.adapter.CouponAdapter;
import com.briratro.lzn.core.personInfo.model.CouponModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseFragActivity implements XListViewNew.XListViewListener{
	@ViewInject(R.id.title_middle)
	private TextView titleMiddle;
	@ViewInject(R.id.title_right)
	private TextView titleRight;
	private CouponAdapter adapter;
	@ViewInject(R.id.no_coupon)
	private TextView noCouponView;
	@ViewInject(R.id.coupon_list)
	private XListViewNew couponList;
	public Handler handler = new Handler();
	/**
	 * Paging bounds taken from replies. Zero means no bound is known yet, and nonzero values are
	 * passed back as the id in later requests.
	 */
	private int backCursor = 0;
	private int forwardCursor = 0;
	/**
	 * Created in initView and handed to CouponAdapter, so it must be changed in place, never
	 * reassigned, or the adapter would show a stale list.
	 */
	private List<CouponModel> coupons = null;
	private List<CouponModel> newCoupons = null;
	/**
	 * True makes the next reply's items go to the front; false appends them. It starts true, but
	 * the first load fills an empty list, so either way gives the same order.
	 */
	private boolean isRefreshing = true;
	private boolean hasMore = true;
	@OnClick(R.id.title_left)
	public void back(View view){
		finish();
	}

	/**
	 * Every reply ends the loading dialog, then merges cursors and items. It ends by scheduling
	 * the empty-view update.
	 */
	private Response.Listener<BaseListModel<CouponModel>> createResponseListener() {
		return new Response.Listener<BaseListModel<CouponModel>>() {
			@Override
			public void onResponse(BaseListModel<CouponModel> response) {
				dismissLoading();
				if ( response.getRet() == 0) {
					int newBackCursor = response.getBack();
					int newForwardCursor = response.getForward();
					// Merges new cursors: forward keeps the smallest nonzero value, back keeps the
					// largest. Example: forwardCursor 0 and reply forward 40 gives 40; a later
					// forward 20 gives 20; a forward 50 leaves 20.
					if (newBackCursor != 0 || newForwardCursor != 0) {
						if (newForwardCursor != 0 && (forwardCursor == 0
								|| newForwardCursor < forwardCursor)) {
							forwardCursor = newForwardCursor;
						}
						if (newBackCursor > backCursor) {
							backCursor = newBackCursor;
						}
					}
					if (response.getData() != null) {
						newCoupons = response.getData();
						// Refresh results go before existing items, load-more results after them.
						if (isRefreshing) {
							coupons.addAll(0, newCoupons);
						} else {
							coupons.addAll(newCoupons);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// A failing code during load-more is read as the end of the data, and the list
					// is told so. A failing code during refresh changes nothing.
					if (!isRefreshing) {
						hasMore = false;
						couponList.setHasMoreData(hasMore);
					}
				}
				// Pull-to-load is turned on only after more than five coupons are held and the end
				// has not been reached. It is never turned off here.
				if (coupons.size() > 5) {
					if (hasMore)
						couponList.setPullLoadEnable(true);
				}
				// Posting defers the visibility change to a later pass of the main loop, after the
				// adapter update above.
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

	/**
	 * Posts id, as a decimal string, and way as form fields. Replies go to createResponseListener,
	 * and errors go to the overridden default error listener.
	 */
	protected void loadCoupons(final int id, final String way) {
		Response.Listener<BaseListModel<CouponModel>> listener = this
				.createResponseListener();
		GsonTypeRequest<BaseListModel<CouponModel>> request = new GsonTypeRequest<BaseListModel<CouponModel>>(
				Request.Method.POST, UrlConfig.GET_COUPON,
				new TypeToken<BaseListModel<CouponModel>>() {}
						.getType(), listener, this.createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {

				return new ApiParams().with("id", "" + id).with("way", way);
			}
		};
		this.executeRequest(request, false);
	}

	/**
	 * Any failure stops the load-more footer and the loading dialog and sets canTouch back to
	 * true, whatever the cause.
	 */
	@Override
	public Response.ErrorListener createDefaultErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				couponList.stopLoadMore();
				loadingDialog.dismissDialog();
				canTouch = true;
				// Errors without an HTTP response, such as timeouts, only reset the UI. Only
				// status 401 logs the user out and opens LoginActivity.
				if (error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						PrefsHelper.putBoolean(CouponActivity.this, "is_login", false);
						PrefsHelper.clearPrefs(CouponActivity.this,"userInfo");
						Intent intent = new Intent(CouponActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		};
	}


	@Override
	protected void initView() {
		// Must run before initListener, which attaches this adapter to the list.
		coupons = new ArrayList<CouponModel>();
		adapter = new CouponAdapter(this, coupons);
	}

	@Override
	protected void initData() {
		// xUtils fills the @ViewInject fields here, so no annotated view may be used before this
		// call.
		ViewUtils.inject(this);
	}

	@Override
	protected void initListener() {
		titleRight.setVisibility(View.GONE);
		titleMiddle.setText(getText(R.string.coupon_title));
		// Both pull gestures start disabled. Pull-to-load is enabled later by the response
		// listener.
		couponList.setPullLoadEnable(false);
		couponList.setPullRefreshEnable(false);
		couponList.setXListViewListener(this);
		couponList.setAdapter(adapter);
		runAfterLogin(new BaseTask() {

			@Override
			public void doWork() {
				loadCoupons(0, "back");
			}
		});
		showLoading();
		loadCoupons(0, "back");
	}

	@Override
	protected void initState() {
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				Intent intent=new Intent();
				intent.setClass(CouponActivity.this,SimpleWebViewActivity.class);
				Bundle bundle=new Bundle();
				// ListView positions count header views, so the header count is subtracted. With
				// one header, position 1 maps to coupon 0.
				bundle.putString("url",coupons.get(position - couponList.getHeaderViewsCount()).getUrl());
				bundle.putString("title","");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initView();
		initData();
		initListener();
		initState();
	}

	/**
	 * After a 200 ms delay, an empty list requests from id 0 going back. Otherwise it requests
	 * forward from forwardCursor, appending the results.
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefreshing = false;
				int cursor = 0;
				String way = "back";
				if (coupons.size() >= 1) {
					way = "forward";
					cursor = forwardCursor;
				}
				loadCoupons(cursor, way);
				couponList.stopLoadMore();
			}
		}, 200);

	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The list is cleared before the size check, so the request goes out with cursor 0
				// and way back, and the reply fills the emptied list.
				isRefreshing = true;
				int cursor = 0;
				String way = "back";
				coupons.clear();
				if (coupons.size() >= 1) {
					way = "back";
					cursor = backCursor;
				}
				loadCoupons(cursor, way);
				couponList.stopRefresh();
			}
		}, 200);
	}

}
