/*
 * Runs a chat-style screen where the user types things they want to buy and sees a scrolling list
 * of past exchanges fetched page by page. onCreate wires it in a fixed order: views are looked up,
 * then titles and the starting layout are set, then animations are built, then the adapter is
 * attached and history is requested, and finally listeners are registered. History pages are added
 * to the top of the shared items list, and posted entries plus the server's reply are added to the
 * bottom. Keyboard visibility is inferred from root layout size changes, which toggle list
 * auto-scrolling and a tap-catching overlay.
 */
package com.briratro.lzn.core.siri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.buylist.BuyActivity;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.siri.adapter.SiriListAdapter;
import com.briratro.lzn.core.siri.model.MySiriItem;
import com.briratro.lzn.core.siri.ui.CustomRelativeLayout;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SiriActivity extends BaseFragActivity implements View.OnClickListener,
		XListViewNew.XListViewListener {


	private CustomRelativeLayout customLayout;
	private TextView leftTitle;
	private TextView middleTitle;
	private TextView rightTitle;
//底部默认布局
	private LinearLayout bottomLayout1;
//底部输入布局
	private RelativeLayout bottomLayout2;
//点击后切换到输入布局
	private LinearLayout wantBuyLayout1;
//点击后切换回默认布局
	private LinearLayout wantBuyLayout2;
//输入框	
	private EditText inputEdit;
//输入框确定按钮
	private Button commitButton;
	private LinearLayout billLayout;
	//点击EditTexet后，在Xlist上覆盖一层，点击后隐藏输入法，输入法隐藏后移除
	private TextView transparentView;
	//内容列表
	private  XListViewNew  siriList;
	private SiriListAdapter adapter;
	/**
	 * Backing list shared by the adapter, the history listener (inserts at the head) and the
	 * submit/post paths (append at the tail); every change must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<MySiriItem> items;
	private ImageLoader  imageLoader;
	
	private String inputText = "";
	/**
	 * Holds the most recent history response; backPage and forwardPage are read from it.
	 */
	BaseListModel<MySiriItem> model = null;
	/**
	 * Page ids returned by the server; loadMore sends backPage with "back" before the first
	 * successful load and forwardPage with "forward" after it.
	 */
	private int backPage = 0;
	private int forwardPage = 0;
	
	//第一次加载数据
	private boolean firstLoad = true;
	/**
	 * Created with the activity, so its posted runnables run on that thread, which the delayed
	 * adapter refresh relies on.
	 */
	private Handler handler = new Handler();
	
	//底部布局动画
	private TranslateAnimation showAnimation = null;
	private TranslateAnimation hideAnimation = null;
	//动画时长
	private int animDuration = 300;
	//是否来源于 "我刚想买的东西" ,如果为true，进入页面默认显示输入布局并让输入框获取焦点
	private boolean fromWantBuy = false;
	
	
	
	
	
	
	/**
	 * Builds a GET with the page id and direction in the query string, for example id=0&way=back;
	 * success goes to buildHistoryListener and failure only stops the refresh spinner and loading
	 * view.
	 */
	private void loadHistory(final int page,final String way) {
		GsonTypeRequest<BaseListModel<MySiriItem>> gsonRequest = new GsonTypeRequest<BaseListModel<MySiriItem>>(
				Request.Method.GET,
				UrlConfig.GET_DIALOG_NEW+ "id=" + page + "&way="+way,
				new TypeToken<BaseListModel<MySiriItem>>() {
				}.getType(), buildHistoryListener(),
				buildErrorListener()) {
		};

		executeRequest(gsonRequest, true);
	}
	
	/**
	 * Sends the typed text as form field "key"; the reply's items are appended by
	 * buildPostListener, and errors use the shared default listener.
	 */
	private void postWantBuy(final String value) {
		GsonTypeRequest<BaseListModel<MySiriItem>> gsonRequest = new GsonTypeRequest<BaseListModel<MySiriItem>>(
				Request.Method.POST,
				UrlConfig.POST_WANTBUY_NEW,
				new TypeToken<BaseListModel<MySiriItem>>() {
				}.getType(), 
				buildPostListener(), DefaultListeners.getErrorListener()) {

			@Override
			protected Map<String, String> getParams() {
				ApiParams pm = new ApiParams();
				pm.with("key", value);
				return pm;
			}
		};
		executeRequest(gsonRequest, false);
	}
	
	/**
	 * Changes only the background and text colour; the button stays clickable, so submitInput does
	 * its own empty check.
	 */
	private void updateCommitButton(boolean flag){
		if(flag){
			commitButton.setBackgroundResource(R.drawable.btn_siri_commit_enabled );
			commitButton.setTextColor(getResources().getColor(R.color.siri_btn_textcolor_enabled));
		}else{
			commitButton.setBackgroundResource(R.drawable.btn_siri_commit_disabled );
			commitButton.setTextColor(getResources().getColor(R.color.siri_btn_textcolor_disabled));
		}
	}
	/**
	 * 初始化底部布局的切换动画
	 */
	private void initAnimations(){
		// Show slides the view up from one full own-height below into place; hide moves it from
		// place down by its own height.
		showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		showAnimation.setDuration(animDuration);
		hideAnimation.setDuration(animDuration);
	}
		
	private Response.Listener<BaseListModel<MySiriItem>>buildHistoryListener(){
		return new Response.Listener<BaseListModel<MySiriItem>>() {
			@Override
			public void onResponse(BaseListModel<MySiriItem> response) {
				siriList.stopRefresh();
				model = response;
				dismissLoading();
				if (response.getRet() == 0) {
					backPage = model.getBack();
					forwardPage = model.getForward();
					// Reversing the page and then inserting it at index 0 puts the whole page
					// above the existing rows, with its order flipped relative to the response.
					Collections.reverse(model.getData());
					items.addAll(0, model.getData());
					adapter.notifyDataSetChanged();
					// On the first load the list jumps to its last row; later loads select index
					// data.size(), which is the row that was on top before. For example, with 5
					// old rows and 10 new ones, index 10 is the old first row, so the view does
					// not jump.
					if(firstLoad){
						siriList.setSelection(siriList.getAdapter().getCount() - 1);
						firstLoad = false;
					}else{
						siriList.setSelection(model.getData().size());
					}
				} else if (response.getRet() == 400) {
					ToastUtil.showUpdatingToast(SiriActivity.this, "加载成功");
				}
			}
		};
	}
	private Response.ErrorListener buildErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				siriList.stopRefresh();
				dismissLoading();
			}
		};
	}
	private Response.Listener<BaseListModel<MySiriItem>> buildPostListener(){
		return new Response.Listener<BaseListModel<MySiriItem>>() {
			@Override
			public void onResponse(BaseListModel<MySiriItem> response) {
				if (response.getRet() == 0) {
					// Reply items go after the user's own entry, which submitInput has already
					// added; the 1500 ms delay postpones showing them.
					items.addAll(response.getData());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 1500);
				}
			}
		} ;
	}
	/**
	 * 判断键盘是否激活
	 */
	private boolean isKeyboardActive(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns InputMethodManager.isActive() as it is.
		if (imm.isActive()) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 切换键盘状态
	 */
	private void toggleKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 for showing and HIDE_NOT_ALWAYS for hiding: the keyboard opens if closed and
		// closes if it was opened without being forced.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		
	}
	
	private void submitInput() {
		// The field is cleared before validation, so even blank input is wiped.
		inputText = inputEdit.getText().toString().trim();
		inputEdit.setText(null);
		if (TextUtils.isEmpty(inputText)) {
			ToastUtil.showUpdatingToast(this, "请输入有效字符");
		} else {
			Long currentTime = new Date().getTime();
			// Adds a local row of type 1 with a timestamp in seconds (for example 123456789 ms
			// becomes 123456 s) before the network call, so the user's line shows at once.
			MySiriItem item = new MySiriItem(1, (currentTime / 1000),
					"我想买" + inputText);
			items.add(item);
			adapter.notifyDataSetChanged();
			// 请求网络
			postWantBuy(inputText);

		}
	}

	@Override
	protected void initView() {
		imageLoader = VolleyManager.getImageLoader();
		items = new ArrayList<MySiriItem>();
		adapter = new SiriListAdapter(items,this,imageLoader);
		siriList.setAdapter(adapter);
		// Hands runAfterLogin a task that calls loadMore; the direct loadHistory below also
		// requests the back page, since firstLoad is still true here.
		runAfterLogin(new BaseTask(){

			@Override
			public void doWork() {
				loadMore();
				
			}
			
		});
		loadHistory(backPage, "back");
		
	}

	

	@Override
	protected void initData() {
		// Must run first: initListener, initView and initState all dereference these views.
		customLayout = (CustomRelativeLayout) findViewById(R.id.customlayout);
		leftTitle = (TextView) findViewById(R.id.title_left);
		leftTitle.setText("返回");
		rightTitle = (TextView)findViewById(R.id.title_right);
		middleTitle = (TextView) findViewById(R.id.title_middle);
		bottomLayout1 = (LinearLayout) findViewById(R.id.bottom_inner_layout_1);
		bottomLayout2 = (RelativeLayout) findViewById(R.id.bottom_inner_layout_2 );
		wantBuyLayout1 = (LinearLayout) findViewById(R.id.wantbuy1);
		wantBuyLayout2 = (LinearLayout) findViewById(R.id.wantbuy2);
		inputEdit = (EditText) findViewById(R.id.write_et);
		commitButton = (Button) findViewById(R.id.commit_bt);
		updateCommitButton(false);
		siriList = (XListViewNew) findViewById(R.id.siri_list);
		billLayout = (LinearLayout)findViewById(R.id.layout_bill);
		transparentView = (TextView) findViewById(R.id.transparentTv);
		
	}

	@Override
	protected void initListener() {
		middleTitle.setText(getResources().getText(R.string.secreter));
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText("我的订阅");
		
		//判断是否来源于 "我刚想买的东西"
		fromWantBuy = getIntent().getExtras().getBoolean("isFromIWantBuy");
		if(fromWantBuy){
			bottomLayout1.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.VISIBLE);
			inputEdit.requestFocus();
		}
		// Bottom load-more is switched off, so onLoadMore stays empty and paging happens only
		// through pull-to-refresh.
		siriList.setPullLoadEnable(false);
		transparentView.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void initState() {
		
		customLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oildw,int oildh) {
				// Height grew, so the keyboard closed: auto-scroll is turned off and the overlay
				// is removed. Height shrank, so the keyboard opened: the list keeps its bottom in
				// view and the overlay covers it to catch the tap that closes the keyboard.
				if(h>oildh){
					//软键盘隐藏
					if(siriList != null){
						siriList.setTranscriptMode(XListViewNew.TRANSCRIPT_MODE_DISABLED);
					}
					transparentView.setVisibility(View.GONE);
				}else{
					//软键盘弹起
					if(siriList != null){
						siriList.setTranscriptMode(XListViewNew.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					transparentView.setVisibility(View.VISIBLE);
				}
			}
		});
		leftTitle.setOnClickListener(this);
		rightTitle.setOnClickListener(this);
		wantBuyLayout1.setOnClickListener(this);
		wantBuyLayout2.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		siriList.setXListViewListener(this);
		billLayout.setOnClickListener(this);
		transparentView.setOnClickListener(this);
		
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				boolean enableBut = false;
				// The button is enabled only when the trimmed text is non-empty, so input made
				// only of spaces keeps it disabled.
				if(inputEdit.getText().toString().trim().length()>0 && inputEdit.getText().toString() != null){
					enableBut = true;
				}else{
					enableBut = false;
				}
				updateCommitButton(enableBut);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			// Hides the keyboard before finish so it does not stay open over the previous screen.
			if(isKeyboardActive()){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bottomLayout1.getWindowToken(), 0);
			}
			finish();
			break;
		
		case R.id.title_right:
		// The title-bar button and the bill layout share this path, opening BuyActivity and
		// logging the same event.
		case R.id.layout_bill:
			Intent intent = new Intent(this,BuyActivity.class);
			startActivity(intent);
			AnalyticsHelper.onEvent(this, "temp_my");			
			break;
		
		case R.id.wantbuy1:
			// There is no break after this case, so the switch to the input layout falls through
			// to toggleKeyboard and also opens the keyboard.
			bottomLayout1.startAnimation(hideAnimation);
			bottomLayout1.setVisibility(View.GONE);
			bottomLayout2.startAnimation(showAnimation);
			bottomLayout2.setVisibility(View.VISIBLE);
			inputEdit.requestFocus();
		case R.id.transparentTv:
			toggleKeyboard();
			break;
		case R.id.wantbuy2:
			bottomLayout1.startAnimation(showAnimation);
			bottomLayout1.setVisibility(View.VISIBLE);
			bottomLayout2.startAnimation(hideAnimation);
			bottomLayout2.setVisibility(View.GONE);
			// Switching back to the default layout also hides the keyboard if one is active.
			if(isKeyboardActive()){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bottomLayout1.getWindowToken(), 0);
			}
			break;

		case R.id.commit_bt:
			submitInput();
			AnalyticsHelper.onEvent(this, "temp_dy");
			break;
			

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_siri);
		// Loading is shown before any request; both history listeners dismiss it.
		showLoading();
		initData();
		initListener();
		initAnimations();
		initView();
		initState();

	}

	@Override
	public void onRefresh() {
		loadMore();
	}

	@Override
	public void onLoadMore() {
	}
	
	private void loadMore(){
		// firstLoad is cleared only in the success branch, so failed or non-zero responses keep
		// retrying the back page.
		if(firstLoad){
			loadHistory(backPage, "back");
		}else{
			loadHistory(forwardPage, "forward");
		}
	}

}
