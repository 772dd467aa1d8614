/*
 * Shows a user's profile header (avatar, name, follow and fan counts, follow button) above a paged
 * list of that user's posts, both fetched with Volley POST requests. An empty user id is treated
 * as the viewer's own list, which hides the follow button and keeps an "add" placeholder entry at
 * the top. onCreate runs initView, initData, initListener and initState in that order;
 * initListener reloads header and list through runAfterLogin, and onResume loads them again. Each
 * list response carries back and forward cursors, kept in maxBack and minForward, and isRefreshing
 * decides whether its posts are prepended or appended.
 */
package com.briratro.lzn.core.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.display.adapter.SunListAdapter;
import com.briratro.lzn.core.display.model.BasePersonalSunListHeadModel;
import com.briratro.lzn.core.display.model.BasePersonalSunListItemModel;
import com.briratro.lzn.core.display.ui.RelationLayout;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasePersonalSunListActivity extends BaseFragActivity implements
		XListViewNew.XListViewListener {

	private TextView titleLeftTv;
	private TextView titleMiddleTv;
	private ImageView titleRightIv;
	private XListViewNew listView;

	private CircleImageView headImage;
	private TextView nameTv;
	private TextView followTv;
	private TextView followNumTv;
	private TextView fansTv;
	private TextView fansNumTv;
	private RelationLayout relationLayout;
	private TextView numTv;
	private TextView noDataTv;

	/* 图片缓存控制 */
	private ImageLoader imageLoader;
	/**
	 * Same list instance handed to SunListAdapter in initListener, so every change here must be
	 * followed by notifyDataSetChanged; on the own list, index 0 holds the add placeholder.
	 */
	private List<BasePersonalSunListItemModel> items;
	private SunListAdapter adapter;

	/**
	 * Empty means the own list; overwritten in initView from the "usrid" extra.
	 */
	private String userId = "";

	/**
	 * Cursor sent as id with way "back" on the first reload.
	 */
	private String defaultFlag = "0";

	/**
	 * True makes list responses go to the top of items; loadNextPage sets it false and onResume
	 * sets it true again.
	 */
	private boolean isRefreshing = true;
	/**
	 * Once set false nothing in this class sets it true again, so load-more stays off for the rest
	 * of the activity's life.
	 */
	private boolean hasMore = true;

	/* 如果有大于这个ID的数据，重新请求更新 */
	private int maxBack = 0;
	/* 加载更多时从这个ID向前请求 */
	private int minForward = 0;

	/**
	 * The id is passed under "usrid", the key initView reads back.
	 */
	public static void start(Context context, String usrid) {
		Intent intent = new Intent(context, BasePersonalSunListActivity.class);
		intent.putExtra("usrid", usrid);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this activity in the task forward and
	 * finishes the activities above it.
	 */
	public static void startClearTop(Context context, String usrid) {
		Intent intent = new Intent(context, BasePersonalSunListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("usrid", usrid);
		context.startActivity(intent);
	}

	/**
	 * The same drawable serves as placeholder while loading and on failure.
	 */
	private void loadAvatar(ImageView imageView, String avatarPath) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.display_ic_user, R.drawable.display_ic_user);
		imageLoader.get(avatarPath, listener);
	}

	private void reloadAll() {
		loadHeader(userId);
		loadList(userId, defaultFlag, "back");
	}

	/**
	 * id is a cursor and way picks the direction: "back" with maxBack on refresh, "forward" with
	 * minForward on load more. synchronized covers only building and queuing; the response arrives
	 * later on the listener.
	 */
	private synchronized void loadList(final String userId, final String id,
			final String way) {
		GsonTypeRequest<BaseListModel<BasePersonalSunListItemModel>> request = new GsonTypeRequest<BaseListModel<BasePersonalSunListItemModel>>(
				Request.Method.POST, UrlConfig.POST_SHAIDAN_GETUSER_SHAIDAN,
				new TypeToken<BaseListModel<BasePersonalSunListItemModel>>() {
				}.getType(), createListListener(),
				createListErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("userid", userId).with("id", id)
						.with("way", way);
			}
		};
		executeRequest(request,true);
	}

	private void loadHeader(final String userId) {
		GsonTypeRequest<BaseModel<BasePersonalSunListHeadModel>> request = new GsonTypeRequest<BaseModel<BasePersonalSunListHeadModel>>(
				Request.Method.POST,
				UrlConfig.POST_SHAIDAN_GETUSER_SHAIDAN_DATA,
				new TypeToken<BaseModel<BasePersonalSunListHeadModel>>() {
				}.getType(), createHeaderListener(),
				createHeaderErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("userid", userId);
			}
		};
		executeRequest(request,true);
	}

	/**
	 * flag 0 is sent from state 0 and flag 1 from state 1; the listeners below map the result back
	 * onto the button state.
	 */
	private void followUser(final String userId, final int flag) {
		GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(
				Request.Method.POST, UrlConfig.POST_SHAIDAN_SETUSER_FOLLOW,
				new TypeToken<BaseModel<String>>() {
				}.getType(), createFollowListener(flag),
				createFollowErrorListener(flag)) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("userid", userId).with("flag",
						flag + "");
			}
		};
		executeRequest(request,false);
	}

	private Response.Listener<BaseModel<String>> createFollowListener(
			final int flag) {
		return new Response.Listener<BaseModel<String>>() {
			@Override
			public void onResponse(BaseModel<String> result) {
				// On success the state flips (flag 0 → 1, flag 1 → 0); on a non-zero ret it goes
				// back to the state it had before the click.
				if (result.getRet() == 0) {
					switch (flag) {
					case 0:
						relationLayout.setState(1);
						break;
					case 1:
						relationLayout.setState(0);
						break;
					}

				} else {
					switch (flag) {
					case 0:
						relationLayout.setState(0);
						break;
					case 1:
						relationLayout.setState(1);
						break;

					}
				}

			}
		};
	}

	/**
	 * Any network error restores the pre-click state; a 401 also clears the stored login and opens
	 * LoginActivity.
	 */
	public Response.ErrorListener createFollowErrorListener(final int flag) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				switch (flag) {
				case 0:
					relationLayout.setState(0);
					break;
				case 1:
					relationLayout.setState(1);
					break;
				}
				adapter.notifyDataSetChanged();
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(BasePersonalSunListActivity.this,
							"is_login", false);
					PrefsHelper.clearPrefs(BasePersonalSunListActivity.this,
							"userInfo");
					Intent intent = new Intent(BasePersonalSunListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * Updates the cursors, merges the page into items, then decides whether load-more stays
	 * available.
	 */
	private Response.Listener<BaseListModel<BasePersonalSunListItemModel>> createListListener() {
		return new Response.Listener<BaseListModel<BasePersonalSunListItemModel>>() {
			@Override
			public void onResponse(
					BaseListModel<BasePersonalSunListItemModel> result) {
				loadingDialog.dismissLoading();
				int tmpBack = result.getBack();
				int tmpForward = result.getForward();

				// Example: from 0/0, a response with back=120, forward=101 gives maxBack=120,
				// minForward=101; a later page with forward=81 lowers minForward to 81, while
				// forward=0 never changes it and back only ever raises maxBack.
				if (tmpBack != 0 || tmpForward != 0) {
					if (tmpForward != 0 && (minForward == 0 || tmpForward < minForward)) {
						minForward = tmpForward;
					}
					if (tmpBack > maxBack) {
						maxBack = tmpBack;
					}
				}
				if (result.getRet() == 0) {
					List<BasePersonalSunListItemModel> models = result.getData();
					if (isRefreshing) {
						// After a login from this screen, its reload and onResume's load both ask
						// for the newest page; posts already listed are not added again.
						List<String> shownIds = new ArrayList<String>();
						for (BasePersonalSunListItemModel item : items) {
							shownIds.add(item.getId());
						}
						for (Iterator<BasePersonalSunListItemModel> it = models.iterator(); it.hasNext(); ) {
							if (shownIds.contains(it.next().getId())) {
								it.remove();
							}
						}
						// On the own list the placeholder is added only when items is empty, so
						// addAll(1, …) always has an index 1 to insert at and new posts land right
						// after the placeholder.
						if (userId.equals("")) {
							BasePersonalSunListItemModel addShai = new BasePersonalSunListItemModel();
							addShai.setIsAdd(true);
							if (items.isEmpty()) {
								items.add(addShai);
							}
							items.addAll(1, models);

						} else
							items.addAll(0, models);
						adapter.notifyDataSetChanged();
					} else {
						// Load-more pages append at the end, below older entries.
						items.addAll(models);
						adapter.notifyDataSetChanged();
						listView.stopLoadMore();
					}
				} else {
					// A non-zero ret still guarantees the placeholder on the own list, then turns
					// off further paging.
					if (isRefreshing && userId.equals("")) {
						BasePersonalSunListItemModel addShai = new BasePersonalSunListItemModel();
						addShai.setIsAdd(true);
						if (items.isEmpty()) {
							items.add(addShai);
							adapter.notifyDataSetChanged();
						}
					}
					hasMore = false;
					listView.setHasMoreData(hasMore);
				}
				// Load-more is enabled only with at least 20 entries; the own-list placeholder
				// counts, so 19 posts plus it qualifies, while 19 posts of another user end
				// paging.
				if (items.size() >= 20 && hasMore) {
					listView.setPullLoadEnable(true);
				} else {
					hasMore = false;
					listView.setHasMoreData(hasMore);
				}
			}
		};
	}

	/**
	 * On success fills the header and reveals the list hidden in initListener; a non-zero ret
	 * shows the server message and leaves the list hidden.
	 */
	private Response.Listener<BaseModel<BasePersonalSunListHeadModel>> createHeaderListener() {
		return new Response.Listener<BaseModel<BasePersonalSunListHeadModel>>() {
			@Override
			public void onResponse(BaseModel<BasePersonalSunListHeadModel> result) {
				if (result.getRet() == 0) {
					final BasePersonalSunListHeadModel model = result.getData();
					titleMiddleTv.setText(model.getUsername());
					loadAvatar(headImage, model.getUserpic());
					nameTv.setText(model.getUsername());
					followNumTv.setText(model.getFollow());
					fansNumTv.setText(model.getFans());
					relationLayout.setState(model.getIsfollow());
					// The own list always hides the no-data text; for others it shows only when
					// the post count is 0.
					if (TextUtils.isEmpty(userId)) {
						numTv.setText("我的晒单 " + model.getShaidancount());
						noDataTv.setVisibility(View.GONE);
					} else {
						numTv.setText("TA的晒单 " + model.getShaidancount());
						if (model.getShaidancount() == 0) {
							noDataTv.setText("TA还没有晒单哦~");
							noDataTv.setVisibility(View.VISIBLE);
						} else {
							noDataTv.setVisibility(View.GONE);
						}
					}
					listView.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showUpdatingToast(BasePersonalSunListActivity.this,
							result.getMes());
				}
			}
		};
	}

	private Response.ErrorListener createListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismissLoading();
				listView.stopLoadMore();
				// A 401 clears the stored login and opens the login screen; other errors only
				// close the loading dialog and end the load-more state.
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(BasePersonalSunListActivity.this,
							"is_login", false);
					PrefsHelper.clearPrefs(BasePersonalSunListActivity.this,
							"userInfo");
					Intent intent = new Intent(BasePersonalSunListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		};
	}

	/**
	 * Pull-to-refresh is disabled in initListener; refreshing happens in onResume instead.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	/**
	 * isRefreshing is cleared before the request so its response is appended; with one entry or
	 * none (empty, or only the placeholder) no request is sent.
	 */
	private void loadNextPage() {
		isRefreshing = false;
		if (items.size() > 1) {
			loadList(userId, minForward + "", "forward");
		}
	}

	/**
	 * Runs first so userId and items exist before initListener builds the adapter.
	 */
	@Override
	protected void initView() {
		userId = getIntent().getStringExtra("usrid");
		imageLoader = VolleyManager.getImageLoader();
		items = new ArrayList<BasePersonalSunListItemModel>();
	}

	@Override
	protected void initData() {
		titleLeftTv = (TextView) findViewById(R.id.title_left);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle);
		titleRightIv = (ImageView) findViewById(R.id.title_right_iv);
		listView = (XListViewNew) findViewById(R.id.xlistview);
		View view = LayoutInflater.from(this).inflate(
				R.layout.base_personal_sunlist_listview_head, null);
		// The header is added here, before initListener calls setAdapter, which older ListView
		// versions require.
		listView.addHeaderView(view);
		headImage = (CircleImageView) view.findViewById(R.id.headimg_iv);
		nameTv = (TextView) view.findViewById(R.id.name_tv);
		followTv = (TextView) view.findViewById(R.id.follow_tv);
		followNumTv = (TextView) view.findViewById(R.id.follow_num_tv);
		fansTv = (TextView) view.findViewById(R.id.fans_tv);
		fansNumTv = (TextView) view.findViewById(R.id.fans_num_tv);
		relationLayout = (RelationLayout) view.findViewById(R.id.relation_ly);
		numTv = (TextView) view.findViewById(R.id.num_tv);
		noDataTv = (TextView) findViewById(R.id.nodata_tv);

	}

	@Override
	protected void initListener() {
		titleLeftTv.setText(getResources().getString(R.string.back));
		titleMiddleTv.setText("");
		titleRightIv.setVisibility(View.GONE);
		// The follow button is hidden for the own list.
		if (TextUtils.isEmpty(userId)) {
			relationLayout.setVisibility(View.GONE);
		} else {
			relationLayout.setVisibility(View.VISIBLE);
		}
		// Stays hidden until the header request succeeds.
		listView.setVisibility(View.GONE);

		// Load-more starts off; the list listener enables it once 20 entries are shown.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setCacheColorHint(0x00000);
		listView.setSelector(getResources().getDrawable(R.drawable.trans));
		adapter = new SunListAdapter(items, this);
		listView.setAdapter(adapter);

		runAfterLogin(new BaseTask() {
			@Override
			public void doWork() {
				reloadAll();
			}
		});
	}

	/**
	 * Only a 401 is handled (login cleared, login screen opened); other errors leave the header
	 * empty and the list hidden.
	 */
	public Response.ErrorListener createHeaderErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(BasePersonalSunListActivity.this,
							"is_login", false);
					PrefsHelper.clearPrefs(BasePersonalSunListActivity.this,
							"userInfo");
					Intent intent = new Intent(BasePersonalSunListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		};
	}

	/**
	 * Follow views open RelationActivity with true, fan views with false, both for the shown
	 * userId.
	 */
	@Override
	protected void initState() {
		titleLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		followTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelationActivity.start(BasePersonalSunListActivity.this, true, userId);
			}
		});
		followNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelationActivity.start(BasePersonalSunListActivity.this, true, userId);
			}
		});
		fansTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelationActivity.start(BasePersonalSunListActivity.this, false, userId);
			}
		});
		fansNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelationActivity.start(BasePersonalSunListActivity.this, false, userId);
			}
		});
		relationLayout
				.setFollowOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only states 0 and 1 send a request; state 3 is set on every click and
						// stays until a follow listener replaces it.
						if (relationLayout.getState() == 0) {
							followUser(userId, 0);
						} else if (relationLayout.getState() == 1) {
							followUser(userId, 1);
						}
						relationLayout.setState(3);
					}
				});
	}

	/**
	 * The init order matters: views found in initData are used by initListener and initState.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_personal_sunlist_activity);
		initView();
		initData();
		initListener();
		initState();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Also runs on first start, so the header and list are requested alongside reloadAll's; the
	 * duplicate filter in the list listener keeps posts from being listed twice. maxBack is 0 at
	 * first, the same cursor as defaultFlag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showLoading();
		isRefreshing = true;
		loadHeader(userId);
		loadList(userId, maxBack + "", "back");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
