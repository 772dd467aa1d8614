/*
 * Renders a chat-style ListView in which each SiriModel in siriItems chooses one of six row
 * layouts by its type, and its body holds a String, a GoodsListModel or a Boolean to match that
 * type. Row views are recycled through per-type holder objects kept as view tags. In a type-4
 * question row, a true Boolean body marks the question as still open. Its two button listeners
 * close the question, add reply messages to replyItems, write those replies to the database, raise
 * TextSiriActivity.insertCount and call DbUtils.delete with the question's id. The OK path also
 * posts a buy request for that id.
 */
package com.briratro.lzn.core.siri.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.goods.ui.LinearLayoutForListView;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.select.SelectActivity;
import com.briratro.lzn.core.siri.TextSiriActivity;
import com.briratro.lzn.core.siri.model.GoodsListModel;
import com.briratro.lzn.core.siri.model.SiriModel;
import com.briratro.lzn.db.DbModel;
import com.briratro.lzn.db.DbUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;

import java.util.List;
import java.util.Map;

public class SiriChatAdapter extends BaseAdapter{
	/**
	 * These are the rows drawn by this adapter. The click listeners add new replies to replyItems,
	 * not to this list.
	 */
	private List<SiriModel> siriItems;
	private BaseFragActivity activity;
	private ImageLoader imageLoader;
	private List<SiriModel> replyItems;
	private SQLiteDatabase database;
	/**
	 * Both lists are kept by reference, so anything the listeners add or change is visible to
	 * whoever else holds them.
	 */
	public SiriChatAdapter(List<SiriModel> siriItems ,List<SiriModel> replyItems , BaseFragActivity act, ImageLoader loader,SQLiteDatabase db){
		this.siriItems = siriItems;
		this.activity = act;
		this.imageLoader = loader;
		this.replyItems = replyItems;
		this.database = db;
	}
	private Response.Listener<BaseModel> createResponseListener() {
		return new Response.Listener<BaseModel>() {

			@Override
			public void onResponse(BaseModel response) {
				handleModel(response);
			}

			private void handleModel(BaseModel response) {



			}

		};

	}
	/**
	 * Posts to BUY_FEED with the feed id and a fixed state of "1". It is synchronized on this
	 * adapter instance.
	 */
	public synchronized void requestBuy(final int id) {
		activity.executeRequest(new GsonRequest<BaseModel>(
				Request.Method.POST, UrlConfig.BUY_FEED,
				BaseModel.class, createResponseListener(),
				activity.createErrorListener(false)) {
			@Override
			protected Map<String, String> getParams() {
				// The id is turned into a string, so an id of 42 is sent as id="42" with
				// state="1".
				return new ApiParams()
						.with("id", id + "").with("state", "1");
			}

		}, false);
	}
	/**
	 * 消息类型  
	 * 0 == 时间类型   1 == 右侧文本类型    2 == 左侧文本类型 3 == 专答 商品列表形式  4 ==自提快递时的选择问题 5==未登陆之前的回复
	 */
	private final int viewTypeCount =6 ;
	@Override
	public int getCount() {
		return siriItems.size();
	}

	@Override
	public Object getItem(int position) {
		return siriItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list view expects every value from getItemViewType to lie in the range 0 to 5, so the
	 * count must cover all six types.
	 */
	@Override
	public int getViewTypeCount(){
		return viewTypeCount;
	}
	/**
	 * Types 0 to 5 map to themselves. Any other value, such as 7, falls back to 0, which keeps it
	 * inside the view-type range, but that row is then drawn as a time row and its body is cast to
	 * String.
	 */
	public int getItemViewType(int position){
		int type = siriItems.get(position).getType();
		switch(type){
		case 0:
			return 0;
		case 1:
			return 1;	
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		}

		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ListView listView = (ListView) parent;
		TimeHolder timeHolder = null;
		RightMessageHolder rightMessageHolder = null;
		TextHolder textHolder = null;
		GoodsHolder goodsHolder = null;
		DialogHolder dialogHolder = null;
		BuyHolder buyHolder = null;
		// A fresh row inflates the layout for its type and stores a new holder as its tag. A
		// recycled row reuses the stored holder, which matches because the list view only hands
		// back convertViews of the same view type.
		if(null == convertView ){
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_time_item, null);
				timeHolder = new TimeHolder();
				timeHolder.timeText = (TextView) convertView.findViewById(R.id.siri_time_tv);
				convertView.setTag(timeHolder);
				break;
			case 1:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_right_normal, null);
				rightMessageHolder = new RightMessageHolder();
				rightMessageHolder.text = (TextView) convertView.findViewById(R.id.siri_right_normal_text);
				rightMessageHolder.avatar = (NetworkImageView) convertView.findViewById(R.id.siri_head_iv);
				convertView.setTag(rightMessageHolder);
				break;
			case 2:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_left_normal, null);
				textHolder = new TextHolder();
				textHolder.text = (TextView) convertView.findViewById(R.id.siri_left_normal_text);
				convertView.setTag(textHolder);
				break;
			case 3:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_goods, null);
				goodsHolder = new GoodsHolder();
				goodsHolder.goodsList = (LinearLayoutForListView) convertView.findViewById(R.id.siri_goods_ll);
				convertView.setTag(goodsHolder);
				break;
			case 4:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_dialog, null);
				dialogHolder = new DialogHolder();
				dialogHolder.okButton = (Button) convertView.findViewById(R.id.siri_dialog_ok);
				dialogHolder.waitButton = (Button) convertView.findViewById(R.id.siri_dialog_wait);
				convertView.setTag(dialogHolder);
				break;
			case 5:
				convertView = LayoutInflater.from(activity).inflate(R.layout.siri_left_normal_buy, null);
				buyHolder = new BuyHolder();
				buyHolder.bodyText =(TextView) convertView.findViewById(R.id.siri_buy_text);
				buyHolder.clickText =(TextView) convertView.findViewById(R.id.siri_buy_click);
				convertView.setTag(buyHolder);
				break;
			}
		}else{
			switch (type) {
			case 0:
				timeHolder = (TimeHolder) convertView.getTag();
				break;
			case 1:
				rightMessageHolder = (RightMessageHolder) convertView.getTag();
				break;
			case 2:
				textHolder = (TextHolder) convertView.getTag();
				break;
			case 3:
				goodsHolder = (GoodsHolder) convertView.getTag();
				break;
			case 4:
				dialogHolder =(DialogHolder) convertView.getTag();
				break;
			case 5:
				buyHolder =(BuyHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			// For types 0, 1, 2 and 5 the body must be a String, or the cast throws.
			timeHolder.timeText.setText((String) siriItems.get(position).getBody());
			break;
		case 1:
			// The default image is set before the URL, so the placeholder shows while the image
			// loads and when the user has no head URL.
			rightMessageHolder.avatar.setDefaultImageResId(R.drawable.my_touxiang);
			if(LoginState.hasHeadUrl(activity)){
				// The avatar URL is read from the "userInfo" preferences under "headUrl", with an
				// empty string as the default.
				rightMessageHolder.avatar.setImageUrl(PrefsHelper.getStringIn(activity, "headUrl", "", "userInfo"), imageLoader);
				rightMessageHolder.avatar.setErrorImageResId(R.drawable.my_touxiang);
			}
			rightMessageHolder.text.setText((String) siriItems.get(position).getBody());
			break;
		case 2:
			textHolder.text.setText((String) siriItems.get(position).getBody());
			break;
		case 3:
			// A new GoodsListAdapter is built on every bind. It receives the goods model, the row
			// id, the whole item list and this position.
			goodsHolder.goodsList.setAdapter(new GoodsListAdapter((GoodsListModel)siriItems.get(position).getBody(),activity,imageLoader,siriItems.get(position).getId(),database,siriItems,position));
			break;
		case 4:
			// The listeners are created again on every bind, so a recycled pair of buttons always
			// acts on the position it is currently showing.
			dialogHolder.okButton.setOnClickListener(new OkClickListener(dialogHolder.okButton, dialogHolder.waitButton, position));
			dialogHolder.waitButton.setOnClickListener(new WaitClickListener(dialogHolder.okButton, dialogHolder.waitButton, position));
			// A true body means the question is still open: OK is drawn red with white text and
			// Wait white with the key color. A false body greys out both buttons, and both
			// listeners then ignore clicks because they check the same flag.
			if(!(Boolean)siriItems.get(position).getBody()){
				dialogHolder.okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.siri_dialog_unselect));
				dialogHolder.waitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.siri_dialog_unselect));
				dialogHolder.okButton.setTextColor(activity.getResources().getColor(R.color.dialog_text));
				dialogHolder.waitButton.setTextColor(activity.getResources().getColor(R.color.dialog_text));
			}else{
				dialogHolder.okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.siri_dialog_red_back));
				dialogHolder.waitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.siri_dialog_white));
				dialogHolder.okButton.setTextColor(activity.getResources().getColor(R.color.white));
				dialogHolder.waitButton.setTextColor(activity.getResources().getColor(R.color.key));
			}
			break;
		case 5:
			buyHolder.bodyText.setText((String) siriItems.get(position).getBody());
			buyHolder.clickText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SelectActivity.class);
					// The select screen is started with request code 1, and the result goes back
					// to the hosting activity.
					activity.startActivityForResult(intent, 1);
				}
			});
			break;
		}
		return convertView;
	}

	public class WaitClickListener implements View.OnClickListener{
		private Button okButton;
		private Button waitButton;
		private int position;
		public WaitClickListener(Button okButton,Button button,int position){
			this.okButton = okButton;
			this.waitButton = button;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Acts only while the question is open. It adds a user reply (type 1) and a bot reply
			// (type 2) to replyItems, stores each one and counts each insert.
			if((Boolean)siriItems.get(position).getBody()){
				replyItems.add(new SiriModel(1,activity.getResources().getString(R.string.dialog_six)));
				replyItems.add(new SiriModel(2,activity.getResources().getString(R.string.dialog_sev)));	
				DbUtils.insert(database, new DbModel(1,0,0L, activity.getResources().getString(R.string.dialog_six)));
				TextSiriActivity.insertCount++;
				DbUtils.insert(database, new DbModel(2,0,0L,activity.getResources().getString(R.string.dialog_sev)));
				TextSiriActivity.insertCount++;
				// The question's record is deleted and its flag cleared, so the rebind triggered
				// by notifyDataSetChanged greys out both buttons.
				DbUtils.delete(database, siriItems.get(position).getId());
				siriItems.get(position).setBody(false);
				SiriChatAdapter.this.notifyDataSetChanged();
			}
		}
	}
	public class OkClickListener implements View.OnClickListener{
		private Button okButton;
		private Button waitButton;
		private int position;
		public OkClickListener(Button okButton,Button button,int position){
			this.okButton = okButton;
			this.waitButton = button;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The flag is cleared before the buy request goes out. Clicks run on the UI thread, so
			// a later tap sees false and cannot send the request again.
			if((Boolean)siriItems.get(position).getBody()){
				siriItems.get(position).setBody(false);
				requestBuy(siriItems.get(position).getId());
				// Only a bot reply (type 2) is added here, with no user line, unlike the Wait
				// path.
				replyItems.add(new SiriModel(2,activity.getResources().getString(R.string.dialog_nine)));
				DbUtils.insert(database, new DbModel(2,0,0L,activity.getResources().getString(R.string.dialog_nine)));
				TextSiriActivity.insertCount++;
				DbUtils.delete(database, siriItems.get(position).getId());
				SiriChatAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each holder caches the findViewById results for one row layout, so a recycled row skips the
	 * lookups.
	 */
	static class TimeHolder{
		TextView timeText;
	}

	static class RightMessageHolder{
		NetworkImageView avatar;
		TextView text;
	}

	static class TextHolder{
		TextView text;
	}

	static class GoodsHolder{
		LinearLayoutForListView goodsList;
	}
	/**
	 * Holds both choice buttons, so one bind can set the listeners and the styling on the pair
	 * together.
	 */
	static class DialogHolder{
		Button okButton;
		Button waitButton;
	}
	/**
	 * bodyText shows the message, and clickText is the tappable part that opens the select screen.
	 */
	static class BuyHolder{
		TextView bodyText;
		TextView clickText;
	}
}
