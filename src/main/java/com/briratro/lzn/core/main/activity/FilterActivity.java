/*
 * Shows a grid of filter items the user can toggle and returns the chosen ids to the calling
 * screen. onCreate runs initData, initView, initListener and initState in that order, so the
 * adapter exists before the grid is bound to it in initListener. The item list comes either from
 * JSON cached in preferences under "filter" or from a server request whose results are posted to
 * the main thread. Save joins the selected ids with commas, caches both the full list and the id
 * string, and finishes with that string as the result.
 */
package com.briratro.lzn.core.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.FilterAdapter;
import com.briratro.lzn.core.main.model.FilterModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseFragActivity {

	@ViewInject(R.id.title_left)
	private TextView titleLeft;
	@ViewInject(R.id.title_right)
	private TextView titleRight;
	@ViewInject(R.id.title_middle)
	private TextView titleMiddle;

	/**
	 * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED and no
	 * "tag" extra.
	 */
	@OnClick(R.id.title_left)
	public void back(View v) {
		this.finish();
	}
	@ViewInject(R.id.filter_grid_view)
	private GridView filterGrid;
	/**
	 * The one list the adapter draws from; it is only changed in place (addAll, setSelected),
	 * which is why notifyDataSetChanged alone is enough to refresh the grid.
	 */
	private List<FilterModel> filterList;

 	private FilterAdapter adapter;
	private String selectedIds = "";

	@Override
	protected void initData() {
		filterList = new ArrayList<>();
		 adapter = new FilterAdapter(
				 filterList,
				 this);
		// no cached filter list yet: fetch it from the server
		if(PrefsHelper.getStringOr(this, "filter", "").equals("")){
			loadFilters();
		}else{
			// The cached JSON is the whole list as save() wrote it, selection flags included, so
			// items picked last time reappear already selected.
			ArrayList<FilterModel> tempList = new Gson().fromJson(PrefsHelper.getStringOr(this, "filter", ""),
					new TypeToken<ArrayList<FilterModel>>(){}.getType());
			filterList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initListener() {
		titleLeft.setText(getText(R.string.back));
		titleRight.setText(getText(R.string.save));
		titleMiddle.setText(getText(R.string.filter_bro));
		filterGrid.setAdapter(adapter);

	}

	@Override
	protected void initState() {
		// Each tap flips the item's selected flag and redraws the grid; tapping the same item
		// twice leaves it as it was.
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if(filterList.get(position).isSelected()){
							filterList.get(position).setSelected(false);
						}else{
							filterList.get(position).setSelected(true);
						}
						adapter.notifyDataSetChanged();

					}
				}
		);
		}


	/**
	 * Created with the activity, so posted runnables run on the main thread, where the adapter may
	 * be touched.
	 */
	private Handler	handler		= new Handler();
	protected void loadFilters() {
		// GET request to UrlConfig.GET_FILTER, parsed through the TypeToken into a list wrapper of
		// FilterModel.
		GsonTypeRequest<BaseListModel<FilterModel>> request = new GsonTypeRequest<BaseListModel<FilterModel>>(
				Request.Method.GET, UrlConfig.GET_FILTER,
				new TypeToken<BaseListModel<FilterModel>>() {
				}.getType(), createResponseListener(),
				createDefaultErrorListener()) {

		};
		executeRequest(request, false);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		initData();
		initView();
		initListener();
		initState();

	}
	/**
	 * Appends the server list to the shared list on the main thread; a response with null data
	 * leaves the grid empty. The fetched list is not cached here, only when the user saves.
	 */
	protected Response.Listener<BaseListModel<FilterModel>> createResponseListener() {
		return new Response.Listener<BaseListModel<FilterModel>>() {
			@Override
			public void onResponse(
					final BaseListModel<FilterModel> data) {
				if (data.getData() != null) {

					final List<FilterModel> list = data.getData();
					handler.post(new Runnable() {
						@Override
						public void run() {
							filterList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		};
	}

	@OnClick(R.id.title_right)
	public void save(View v){
		// Joins the ids of the selected items with commas. For example, with items 3 and 7
		// selected the buffer is "3,7," and the trailing comma is then removed to give "3,7".
		StringBuffer buffer = new StringBuffer();
		if(filterList!=null&&!filterList.isEmpty()){
			for (FilterModel model : filterList) {
				if (model.isSelected()) {
					buffer.append(model.getId());
					buffer.append(",");
				}

			}
		}
		if(filterList!=null&&!filterList.isEmpty()){
			if(buffer.length()>0){
				buffer.deleteCharAt(buffer.lastIndexOf(","));
			}
		}

		// With nothing selected the user only sees a toast and stays on the screen; preferences
		// and the result are left untouched.
		if(buffer.length()<1){ToastUtil.showUpdatingToast(this,getText(R.string.save_tips));return;}
		// The full list is stored as JSON so the next opening restores the same items and choices
		// without a request; the id string goes under "tag".
		PrefsHelper.putString(this, "filter", new Gson().toJson(filterList));
		selectedIds = buffer.toString();
		PrefsHelper.putString(this, "tag", selectedIds);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads "tag" for the ids and "isFilter" as true.
		bundle.putString("tag", selectedIds);
		bundle.putBoolean("isFilter", true);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		this.finish();
	}

}
