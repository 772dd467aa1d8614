/*
 * Shows the detail of one item by id, using ArticleDetailFragment when the item type is 1 and
 * InventoryDetailFragment for any other type. A model handed over through createIntent is drawn at
 * once from a static field, and the detail is then requested from the server by id. The first
 * successful response adds a fragment if none is on screen, and later ones call setData on the
 * existing fragment. While the activity is paused a show is stored and replayed from onResume;
 * after recreation the fragments are found again by tag, and the type and id come from the saved
 * state.
 */
package com.briratro.lzn.core.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.event.InventoryAddedEvent;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.fragment.ArticleDetailFragment;
import com.briratro.lzn.core.main.fragment.InventoryDetailFragment;
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.db.QingdanCache;
import com.briratro.lzn.support.ui.TitleBar;
import com.briratro.lzn.volley.GsonTypeRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 新的清单详情页
 */
public class InventoryDetailNewActivity extends SimpleFragActivity {

	/**
	 * True once a detail fragment has been added or found after recreation; the response listener
	 * uses it to choose between adding a fragment and refreshing one.
	 */
	private boolean contentShown = false;
	private String itemId;
	private TitleBar titleBar;

	// 临时缓存，用于查看由各个item传过来的model
	private static InventoryNewModel pendingModel;

	/**
	 * Parks the model in the static pendingModel so onCreate can draw it without waiting for the
	 * network. Only one model is held: a second call before the activity reads it replaces the
	 * first. The position is handed back to the caller as the result.
	 */
	public static Intent createIntent(Context context, InventoryNewModel model, int postion) {
		Intent intent = new Intent(context, InventoryDetailNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", model.getId());
		bundle.putInt("position", postion);
		intent.putExtras(bundle);
		pendingModel = model;
		return intent;
	}

	/**
	 * No model is parked, so the screen starts with an empty title and a loading indicator until
	 * the response arrives.
	 */
	public static Intent createIntentForId(Context context, String id) {
		Intent intent = new Intent(context, InventoryDetailNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		intent.putExtras(bundle);
		return intent;
	}

	private ArticleDetailFragment articleFragment;
	private InventoryDetailFragment inventoryFragment;

	private void setTitleForType(int type) {
		titleBar.setMiddleText(type == 1 ? "文章详情" : "清单详情");
	}


	/**
	 * Only models tagged "new" are recorded: the id is added to QingdanCache and an
	 * InventoryAddedEvent is posted on the default EventBus.
	 */
	private void recordViewed(InventoryNewModel model) {
		if("new".equals(model.getTag())){
			QingdanCache.addProductId(model.getId());
			EventBus.getDefault().post(new InventoryAddedEvent(model.getId()));
		}
	}

	/**
	 * At most one deferred show is kept; a later one made while still paused replaces it.
	 */
	private Runnable pendingShow;

	private void showContent(InventoryNewModel model, boolean refresh) {
		// fragments can't be added while paused; show it again in onResume
		if (isPaused) {
			pendingShow = new PendingShowTask(model);
			return;
		}
		recordViewed(model);
		int type = model.getType();
		setTitleForType(type);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each fragment is tagged with its class's simple name, the same tag onCreate looks up
		// after recreation.
		if (type == 1) {
			articleFragment = ArticleDetailFragment.newInstance(model);
			ft.add(R.id.container_fragment, articleFragment, articleFragment.getClass().getSimpleName());
		} else {
			inventoryFragment = InventoryDetailFragment.newInstance(model);
			ft.add(R.id.container_fragment, inventoryFragment, inventoryFragment.getClass().getSimpleName());
		}

		// commitAllowingStateLoss lets the transaction go through even after the activity's state
		// has been saved.
		ft.commitAllowingStateLoss();
		contentType = type;
		contentShown = true;
	}

	/**
	 * Pushes fresh data into whichever detail fragment exists instead of adding a second one.
	 */
	private void refreshContent(InventoryNewModel model) {
		if (articleFragment != null) {
			articleFragment.setData(model, true);
		}

		if (inventoryFragment != null) {
			inventoryFragment.setData(model, true);
		}
	}

	/**
	 * Saved in onSaveInstanceState so the title can be restored before any response arrives.
	 */
	private int contentType = 0;

	private void loadDetail(boolean showLoading) {
		if (showLoading) {
			showLoading();
		}
		// The detail URL is the base address with itemId appended.
		GsonTypeRequest<BaseModel<InventoryNewModel>> request = new GsonTypeRequest<BaseModel<InventoryNewModel>>(
				Request.Method.GET, UrlConfig.GET_SHAIDAN_GETQINGDAN_DETAIL_NEW + itemId,
				new TypeToken<BaseModel<InventoryNewModel>>() {
				}.getType(), responseListener, createDefaultErrorListener());
		executeRequest(request, true);
	}

	private Response.Listener<BaseModel<InventoryNewModel>> responseListener = new Response.Listener<BaseModel<InventoryNewModel>>() {
		@Override
		public void onResponse(final BaseModel<InventoryNewModel> data) {
			// Responses that arrive after the activity is destroyed are dropped.
			if (isDestroyed) {
				return;
			}
			dismissLoading();
			// Only a non-null response with ret 0 changes the screen; otherwise only the loading
			// indicator is dismissed.
			if (data != null && data.getRet() == 0) {
				final InventoryNewModel model = data.getData();
				if (contentShown) {
					refreshContent(model);
				} else {
					showContent(model, false);
				}
			}
		}
	};

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		public void onClick(android.view.View v) {
			int id = v.getId();
			if (id == R.id.title_left) {
				finish();
			} else if (id == R.id.title_right_iv) {
				showShareDialog();
			}
		}
	};

	/**
	 * Share is delegated to whichever detail fragment exists; with none yet it does nothing.
	 */
	private void showShareDialog() {
		if (inventoryFragment != null) {
			inventoryFragment.showShareDialog();
		}
		if (articleFragment != null) {
			articleFragment.showShareDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_fragment_with_title);
		titleBar = new TitleBar(findViewById(R.id.title));
		titleBar.setOnClickListener(titleClickListener);

		runAfterLogin(new BaseTask() {
			@Override
			public void doWork() {
				loadDetail(false);
			}
		});

		if (savedInstanceState == null) {
			itemId = getIntent().getExtras().getString("id");
			// The static model is cleared once read, so it cannot show up in a later launch that
			// carries no model.
			InventoryNewModel model = pendingModel;
			if (model != null) {
				showContent(model, true);
				pendingModel = null;
			} else {
				titleBar.setMiddleText("");
			}
			// The result, carrying the position (-1 when opened by id), is set once here, so the
			// caller receives it however the screen is closed.
			Intent intent = new Intent();
			int position = getIntent().getIntExtra("position", -1);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
		} else {
			// After recreation the FragmentManager restores the fragments itself; they are looked
			// up by tag, and finding either means content is already on screen.
			itemId = savedInstanceState.getString("id");
			contentType = savedInstanceState.getInt("type");
			setTitleForType(contentType);

			articleFragment = (ArticleDetailFragment) getSupportFragmentManager().findFragmentByTag(ArticleDetailFragment.class.getSimpleName());
			inventoryFragment = (InventoryDetailFragment) getSupportFragmentManager().findFragmentByTag(InventoryDetailFragment.class.getSimpleName());
			if (articleFragment != null || inventoryFragment != null) {
				contentShown = true;
			}
		}

		// The loading indicator is shown only when nothing is displayed yet; otherwise the reload
		// happens quietly behind the current content.
		loadDetail(!contentShown);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The deferred show is posted rather than run directly, so it executes after onResume has
		// returned.
		if (pendingShow != null) {
			new Handler().post(pendingShow);
			pendingShow = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", contentType);
		outState.putString("id", itemId);
	}

	/**
	 * Replays a showContent call that arrived while the activity was paused.
	 */
	class PendingShowTask implements Runnable {

		private InventoryNewModel model;

		PendingShowTask(InventoryNewModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			showContent(model, false);
		}
	}
}
