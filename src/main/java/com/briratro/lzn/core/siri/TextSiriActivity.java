/*
 * Runs the assistant chat screen: views are bound, the newest stored page is loaded and shown
 * oldest first, and pulling down prepends older pages. New user messages and server answers are
 * appended and written to the table at once. Replies that SiriChatAdapter puts into replyItems
 * join the chat after a short pause. The static counters track rows written this session so paging
 * offsets stay correct.
 */
package com.briratro.lzn.core.siri;

import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.siri.adapter.SiriChatAdapter;
import com.briratro.lzn.core.siri.model.GoodsListModel;
import com.briratro.lzn.core.siri.model.MySiriItem;
import com.briratro.lzn.core.siri.model.SiriModel;
import com.briratro.lzn.db.DbModel;
import com.briratro.lzn.db.DbUtils;
import com.briratro.lzn.db.GoodsRecordHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The assistant chat kept on the device: rows live in the goods_record table and are shown by
 * SiriChatAdapter. A pull on the list loads older rows. SelectActivity (opened from a type 5 row)
 * returns what the user wants to buy under "key"; it is posted to the assistant and the answers are
 * stored as new rows.
 */
public class TextSiriActivity extends BaseFragActivity implements XListViewNew.XListViewListener {

	/** Rows written to the table in this session by the dialog buttons and by this screen. */
	public static int insertCount = 0;
	/** Rows appended by GoodsListAdapter (its question rows) in this session. */
	public static int addedItemCount = 0;

	private static final int PAGE_SIZE = 20;
	private static final int REQUEST_SELECT = 1;

	private XListViewNew listView;
	private TextView backView;
	private TextView titleView;

	private SQLiteDatabase database;
	/**
	 * All shown messages, oldest first; the adapter reads this list and new rows go to its end.
	 */
	private List<SiriModel> siriItems = new ArrayList<SiriModel>();
	private List<SiriModel> replyItems = new ArrayList<SiriModel>();
	private SiriChatAdapter adapter;
	private ImageLoader imageLoader;
	private Gson gson = new Gson();
	/** Rows read from the table so far. */
	private int loadedCount = 0;
	private Handler handler = new Handler();

	/**
	 * Moves pending replies to the end of the chat and scrolls to the last row. replyItems is
	 * cleared before notifyDataSetChanged, so the observer set up in initState finds it empty and
	 * does not schedule this again.
	 */
	private Runnable mergeReplies = new Runnable() {
		@Override
		public void run() {
			if (replyItems.isEmpty()) {
				return;
			}
			siriItems.addAll(replyItems);
			replyItems.clear();
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
		}
	};

	/**
	 * Rebuilds a message from a stored row: type 3 bodies are JSON parsed into GoodsListModel,
	 * type 4 bodies become a Boolean (only "true", in any case, gives true), other types keep the
	 * text. The flag is not stored, so it restarts at 0.
	 */
	private SiriModel toSiriModel(DbModel row) {
		switch (row.getType()) {
		case 3:
			return new SiriModel(3, row.getBody_id(), gson.fromJson(row.getBody(), GoodsListModel.class), 0);
		case 4:
			return new SiriModel(4, row.getBody_id(), Boolean.valueOf(row.getBody()), 0);
		default:
			return new SiriModel(row.getType(), row.getBody_id(), row.getBody(), 0);
		}
	}

	private void store(int type, int bodyId, String body) {
		// The date is in seconds; insertCount must grow with every stored row so loadOlder skips
		// it.
		DbUtils.insert(database, new DbModel(type, bodyId, System.currentTimeMillis() / 1000, body));
		insertCount++;
	}

	/**
	 * Puts the next older page above the rows already shown; returns how many were added.
	 */
	private int loadOlder() {
		// Rows inserted this session lie at the newest end, so they are skipped along with those
		// already loaded. Example: 20 loaded and 3 inserted give offset 23, returning the 24th to
		// 43rd newest rows.
		List<DbModel> rows = DbUtils.query(database, loadedCount + insertCount + addedItemCount, PAGE_SIZE);
		loadedCount += rows.size();
		// Rows come newest first; inserting each at 0 leaves them oldest first.
		for (DbModel row : rows) {
			siriItems.add(0, toSiriModel(row));
		}
		return rows.size();
	}

	private void addMessage(int type, String text) {
		siriItems.add(new SiriModel(type, text));
		store(type, 0, text);
	}

	private void postWantBuy(final String key) {
		GsonTypeRequest<BaseListModel<MySiriItem>> request = new GsonTypeRequest<BaseListModel<MySiriItem>>(
				Request.Method.POST, UrlConfig.POST_WANTBUY_NEW,
				new TypeToken<BaseListModel<MySiriItem>>() {
				}.getType(), new Response.Listener<BaseListModel<MySiriItem>>() {
					@Override
					public void onResponse(BaseListModel<MySiriItem> response) {
						// Nothing is shown or stored when the screen is gone, ret is not 0 or data
						// is missing.
						if (isDestroyed || response.getRet() != 0 || response.getData() == null) {
							return;
						}
						for (MySiriItem item : response.getData()) {
							addAnswer(item);
						}
						adapter.notifyDataSetChanged();
						listView.setSelection(adapter.getCount() - 1);
					}
				}, DefaultListeners.getErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("key", key);
			}
		};
		executeRequest(request, false);
	}

	/**
	 * A content card becomes a one-goods list (body_id -1: nothing to record); other answers are
	 * shown as text.
	 */
	private void addAnswer(MySiriItem item) {
		// The card is saved as a one-item "list" JSON so toSiriModel parses the stored body the
		// same way; title2 goes in as price.
		if (item.getType() == 3) {
			JsonObject goods = new JsonObject();
			goods.addProperty("img", item.getImg());
			goods.addProperty("title", item.getTitle());
			goods.addProperty("mall", item.getMall());
			goods.addProperty("price", item.getTitle2());
			goods.addProperty("url", item.getUrl());
			JsonArray list = new JsonArray();
			list.add(goods);
			JsonObject body = new JsonObject();
			body.add("list", list);
			String json = body.toString();
			siriItems.add(new SiriModel(3, -1, gson.fromJson(json, GoodsListModel.class), 0));
			store(3, -1, json);
		} else if (!TextUtils.isEmpty(item.getTitle())) {
			addMessage(2, item.getTitle());
		}
	}

	@Override
	protected void initView() {
		imageLoader = VolleyManager.getImageLoader();
		database = new GoodsRecordHelper(this, "siri_record").getWritableDatabase();
		// The counters are static and outlive an earlier screen, so they are reset before
		// loadOlder uses them as an offset.
		insertCount = 0;
		addedItemCount = 0;
		adapter = new SiriChatAdapter(siriItems, replyItems, this, imageLoader, database);
		listView.setAdapter(adapter);
		// An empty table gets a type 5 prompt, which is stored too, so later visits find the table
		// non-empty.
		if (loadOlder() == 0) {
			addMessage(5, "告诉我你想买什么，有好价我会第一时间通知你");
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void initData() {
		listView = (XListViewNew) findViewById(R.id.siri_list);
		backView = (TextView) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_middle);
	}

	@Override
	protected void initListener() {
		titleView.setText("购物小秘书");
		// Only pull-down is used, to load older rows, so onLoadMore stays empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	protected void initState() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog buttons only fill replyItems; they join the chat a moment later.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (!replyItems.isEmpty()) {
					handler.removeCallbacks(mergeReplies);
					// Each change restarts the 1.5 second wait, so a burst of replies is merged
					// once.
					handler.postDelayed(mergeReplies, 1500);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData finds the views that initListener and initView use, and
		// initState needs the adapter made in initView.
		setContentView(R.layout.activity_text_siri);
		initData();
		initListener();
		initView();
		initState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null) {
			String key = data.getStringExtra("key");
			if (!TextUtils.isEmpty(key)) {
				// The request is shown and stored before the post, so it comes before its answers.
				addMessage(1, "我想买" + key);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
				postWantBuy(key);
			}
		}
	}

	@Override
	public void onRefresh() {
		int added = loadOlder();
		adapter.notifyDataSetChanged();
		// The prepended rows take indexes 0 to added-1, so selecting index added keeps the former
		// top row in place; with 20 added it is now at 20.
		listView.setSelection(added);
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending merge so it cannot run after the screen is gone, then closes the
		// database the adapter was also given.
		handler.removeCallbacksAndMessages(null);
		if (database != null) {
			database.close();
		}
	}
}
