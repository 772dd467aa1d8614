/*
 * Shows a goods item given by its code and mall, and lists the shops that offer it, found by
 * posting the code as a search keyword. onCreate runs initData (view lookups), then initView
 * (reads the extras and binds the adapter to the shared shops list), then initListener and
 * initState; initState starts the search only for a non-empty code. The search answer rebuilds
 * shops, which the adapter and the row click handler both read by position.
 */
package com.briratro.lzn.core.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.goods.adapter.ShopListAdapter;
import com.briratro.lzn.core.goods.model.ShopModel;
import com.briratro.lzn.core.goods.ui.ListViewForScrollView;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A goods known only by its code and mall (extras "code" and "mall"): shows them and lists the
 * shops offering it, found by searching for the code. A shop row opens its link.
 */
public class GoodsActivity extends BaseFragActivity {

	private TextView backView;
	private TextView titleView;
	private TextView nameView;
	private TextView mallView;
	private TextView emptyView;
	private ListViewForScrollView shopList;

	private String code;
	private String mall;
	/**
	 * Owned by this screen and handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ShopModel> shops = new ArrayList<ShopModel>();
	private ShopListAdapter adapter;

	private void loadShops() {
		GsonTypeRequest<BaseListModel<PickModel>> request = new GsonTypeRequest<BaseListModel<PickModel>>(
				Request.Method.POST, UrlConfig.SEARCH_PICK, new TypeToken<BaseListModel<PickModel>>() {
				}.getType(), new Response.Listener<BaseListModel<PickModel>>() {
					@Override
					public void onResponse(BaseListModel<PickModel> response) {
						// The answer can arrive after the screen is gone; touching views is then
						// skipped.
						if (isDestroyed) {
							return;
						}
						dismissLoading();
						// Cleared before the check, so a failed answer (ret not 0, or no data)
						// leaves an empty list and shows the empty view.
						shops.clear();
						if (response.getRet() == 0 && response.getData() != null) {
							for (PickModel pick : response.getData()) {
								// Prefers pic and falls back to img: with pic "" and img "a.jpg",
								// the shop row gets "a.jpg".
								String img = TextUtils.isEmpty(pick.getPic()) ? pick.getImg() : pick.getPic();
								shops.add(new ShopModel(img, pick.getMall(), pick.getTitle1(), pick.getUrl()));
							}
						}
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
					}
				}, createErrorListener(true)) {
			@Override
			protected Map<String, String> getParams() {
				// Only the first result page is asked for.
				return new ApiParams().with("page", "1").with("keyword", code);
			}
		};
		showLoading();
		executeRequest(request, true);
	}

	@Override
	protected void initView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			code = extras.getString("code");
			mall = extras.getString("mall");
		}
		titleView.setText("商品比价");
		nameView.setText(code);
		mallView.setText(mall);
		adapter = new ShopListAdapter(this, shops, VolleyManager.getImageLoader());
		shopList.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		backView = (TextView) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_middle);
		nameView = (TextView) findViewById(R.id.tv_goods_name);
		mallView = (TextView) findViewById(R.id.tv_goods_mall);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		shopList = (ListViewForScrollView) findViewById(R.id.shop_list);
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a url do nothing when tapped.
				String url = shops.get(position).getUrl();
				if (!TextUtils.isEmpty(url)) {
					UrlRouter.openUrl(GoodsActivity.this, url);
				}
			}
		});
	}

	@Override
	protected void initState() {
		if (!TextUtils.isEmpty(code)) {
			loadShops();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		// initData must come first because initView and initListener use the views it looks up.
		initData();
		initView();
		initListener();
		initState();
	}
}
