/*
 * Hosts five pages in one container and switches among them from a bottom bar and a matching row
 * of top text tabs, both keyed by one index: 0 home, 1 recommend, 2 jkj, 3 info, 4 sqt in the
 * middle slot. onCreate finds the views, reads the launch extras, builds the fragments, fires the
 * startup requests and shows the first page; later switches go through showFragment, which hides
 * pages rather than removing them. The startup requests fetch a downloadable icon pack for the
 * bottom bar, a home campaign or update prompt, the user profile for unread dots, and a push
 * client id upload. Side features keep a daily red dot on tab 3, prompt about disabled
 * notifications, and require a second back press within 1400 ms to quit.
 */
package com.briratro.lzn.core.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.main.fragment.HomeFragment;
import com.briratro.lzn.core.main.fragment.InfoFragment;
import com.briratro.lzn.core.main.fragment.JkjFragment;
import com.briratro.lzn.core.main.fragment.RecommendFragment;
import com.briratro.lzn.core.main.model.BarResModel;
import com.briratro.lzn.core.main.model.HomeCampaingModel;
import com.briratro.lzn.core.main.model.ProfileModel;
import com.briratro.lzn.core.main.model.UpdateModel;
import com.briratro.lzn.core.main.ui.CampaignDialog;
import com.briratro.lzn.core.main.ui.NotificationGuideDialog;
import com.briratro.lzn.core.main.utils.StorageUtils;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.model.BaseModel2;
import com.briratro.lzn.core.search.fragment.SqtFragment;
import com.briratro.lzn.event.HomeReselectEvent;
import com.briratro.lzn.event.JkjReselectEvent;
import com.briratro.lzn.event.LoginStateEvent;
import com.briratro.lzn.event.RecommendReselectEvent;
import com.briratro.lzn.event.RefreshEvent;
import com.briratro.lzn.event.TabChangedEvent;
import com.briratro.lzn.third.stats.EventClickListener;
import com.briratro.lzn.util.AppSettings;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.DeviceUtils;
import com.briratro.lzn.util.IntentUtils;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.TimeFormatter;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.cache.CachePaths;
import com.briratro.lzn.cache.FileDeleter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 主页：切换底部Tab页面，更新红点状态，拦截后退键
 */
public class MainActivity extends BaseFragActivity implements ActivityCallback {
	
	/**
	 * 上次按下后退键的时间
	 * 用于判断是否该退出应用
	 */
	private long lastBackPressTime;
	/**
	 * 首页、某值的点、刚刚、上新、图省、底部栏、工具、中间
	 */
	private TextView tab1Text, tab2Text, middleText, tab3Text, tab4Text;
	/**
	 * 首页、某值的点、刚刚、上新、图省、底部栏、工具、中间的ICON
	 */
	private ImageView tab1Icon, tab2Icon, middleIcon, tab3Icon, tab4Icon;
	/**
	 * 首页、某值的点、刚刚、上新、图省、底部栏、工具、中间的容器
	 */
	private ViewGroup tab1Container, tab2Container, middleContainer, tab3Container, tab4Container;
	private FragmentTransaction transaction;
	private Bundle savedState;
	private Context context;
	/**
	 * Set from the topTabIndex launch extra in initView.
	 */
	public int initialTopTab = 0;
	/**
	 * Value of the cid launch extra, sent as a parameter of the red dot request.
	 */
	private String cid;

	/**
	 * 屏幕宽 与 红点
	 */
	private int screenWidth;
	/**
	 * redDot and tab4RedDot follow the profile's unread count; tab3RedDot is the once-a-day dot
	 * managed by updateDailyRedDot and markRedDotShown.
	 */
	private ImageView redDot, tab3RedDot, tab4RedDot;

	/**
	 * 五个fragment
	 */
	private HomeFragment homeFragment;
	private RecommendFragment recommendFragment;
	private JkjFragment jkjFragment;
	private SqtFragment sqtFragment;
	private InfoFragment infoFragment;
	private ConnectivityReceiver connectivityReceiver;
	private LinearLayout bottomBar, bottomBar2;
	/**
	 * Target value from the bar resources reply, replaced on each successful reply.
	 */
	private String target;

	/**
	 * 当前显示页
	 */
	private FrameLayout fragmentContainer;

	/**
	 * Last attached fragment that implements ActivityMarker, set in onAttachFragment.
	 */
	@Deprecated
	private ActivityMarker listener;
	/**
	 * Index of the page on screen, 0 to 4 as in the tab mapping; every select method compares
	 * against it to tell a switch from a reselect, and onSaveInstanceState persists it.
	 */
	private int currentTab = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

	private TranslateAnimation slideInAnim = null;
	private AlphaAnimation fadeInAnim = null;
	private TranslateAnimation slideOutAnim = null;
	private AlphaAnimation fadeOutAnim = null;
	private AnimationSet showSet = null;
	private AnimationSet hideSet = null;

	// 控制tab栏动画的时长
	private int animDuration = 500;

	/**
	 * True when the icon pack version from the server equals the one stored under res_version; a
	 * mismatch leads to a fresh download.
	 */
	private boolean versionMatched = false;

	/**
	 * All page fragments in creation order; showFragment hides every entry but the target, so a
	 * page missing from this list would never be hidden.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * Whether downloaded icons are in use, as last passed to loadTabIcons.
	 */
	private boolean bottomIconsLoaded = false;

	/**
	 * 
	 * @param context
	 * @param bottomTabIndex 显示第几个底部Tab
	 * @param topTabIndex 显示第几个顶部Tab
	 */
	public static void start(Context context, int bottomTabIndex, int topTabIndex) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("btmTabIndex", bottomTabIndex);
		intent.putExtra("topTabIndex", topTabIndex);
		context.startActivity(intent);

	}

	/**
	 * A Handler built without a Looper binds to the thread creating the activity, the main thread,
	 * so runnables posted to it, including the one posted from the download thread, run on the UI
	 * thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			}
		}
	};

	@Override
	public void onAttachFragment(Fragment fragment) {

		try {
			if (fragment instanceof ActivityMarker) {
				listener = (ActivityMarker) fragment;
			}

		} catch (Exception e) {
			throw new ClassCastException(toString() + " must implementOnMainListener");
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preLaunch();
		Logger.d("onCreate");
		context = this;
		savedState = savedInstanceState;
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(null);
		IntentFilter myIntentFilter = new IntentFilter();
		// 添加一个网络连接状态更新的action
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册一个监听连网状态的Receiver
		connectivityReceiver = new ConnectivityReceiver();
		// Unregistered in onDestroy.
		registerReceiver(connectivityReceiver, myIntentFilter);

		initData();
		initAnimations();
		initView();
		initListener();
		initState();

		LoginState.isFirstLaunch(this);

		checkNotificationPermission();
		// Needs tab3RedDot, so it must run after initData.
		updateDailyRedDot();
	}

	private void preLaunch() {
	}

	/**
	 * 检测通知设置权限，没开启过？
	 */
	private void checkNotificationPermission() {
		if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			return;
		}

		long lastSettingTime = AppSettings.getNotificationSettingTime(this);
		if (lastSettingTime <= 0) {
			AppSettings.setNotificationSettingTime(this, System.currentTimeMillis()/1000);
			return;
		}

		TimeFormatter.TimeSpan span = TimeFormatter.spanSince(lastSettingTime);
		LogUtils.debug("Base2Activity", "showOpenNotificationDialogIfNeed: " + span.days + ", " + span.minutes + ", " + span.seconds);
		// Example: a time stored eleven days ago gives days 11, which passes; ten days or fewer
		// returns without a dialog.
		if (span.days <= 10) {
			return;
		}

		// The 5 second delay means showOpenNotificationDialog may find the activity paused by
		// then, in which case it shows nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOpenNotificationDialog();
			}
		}, 5000);
	}

	/**
	 * Shows tab3RedDot from 9:00 on any day whose month-date key differs from the one stored by
	 * markRedDotShown. Calendar.MONTH counts from 0 on both sides, so 5 March is keyed 2-5; at
	 * 08:59 the dot stays hidden even on a new day, and once tab 3 is opened it stays hidden until
	 * 9:00 the next day.
	 */
	private void updateDailyRedDot() {
		String dateString = AppSettings.getLastShowRedDotTime(this);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int amPm = calendar.get(Calendar.AM_PM);
		boolean redDotShown = hour >= 9 && !(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE)).equals
				(dateString);
		if (redDotShown) {
			tab3RedDot.setVisibility(View.VISIBLE);
		} else {
			tab3RedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores today's key in the same month-date format that updateDailyRedDot compares against.
	 */
	private void markRedDotShown() {
		Calendar calendar = Calendar.getInstance();
		AppSettings.setLastShowRedDotTime(this, calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar
		        .DATE));
	}

	/**
	 * The show set slides in from one view height above while fading in, the hide set slides down
	 * one height while fading out, both over 500 ms; passing true makes each set share one
	 * interpolator across its two parts.
	 */
	private void initAnimations() {
		// 创建进入动画
		slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
		        Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		fadeInAnim = new AlphaAnimation(0, 1);
		// 创建隐藏动画
		slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
		        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		fadeOutAnim = new AlphaAnimation(1, 0);

		showSet = new AnimationSet(true);
		hideSet = new AnimationSet(true);

		showSet.addAnimation(slideInAnim);
		showSet.addAnimation(fadeInAnim);
		hideSet.addAnimation(slideOutAnim);
		hideSet.addAnimation(fadeOutAnim);

		// 设置属性
		showSet.setDuration(animDuration);
		hideSet.setDuration(animDuration);
	}

	/**
	 * Each null check stops a fragment from being created and listed twice; the list is filled in
	 * the order home, recommend, jkj, info, sqt.
	 */
	private void initFragments() {
		if (homeFragment == null) {
			homeFragment = HomeFragment.newInstance();
			fragments.add(homeFragment);
		}
		if (recommendFragment == null) {
			recommendFragment = RecommendFragment.newInstance(true);
			fragments.add(recommendFragment);
		}
		if (jkjFragment == null) {
			jkjFragment = JkjFragment.newInstance(true);
			fragments.add(jkjFragment);
		}
		if (infoFragment == null) {
			infoFragment = new InfoFragment();
			fragments.add(infoFragment);
		}
		if (sqtFragment == null) {
			sqtFragment = SqtFragment.newInstance();
			fragments.add(sqtFragment);
		}
	}

	@Override
	protected void initView() {
		// Defaults to page 0 when the extras are absent.
		initialBottomTab = getIntent().getIntExtra("btmTabIndex", 0);
		initialTopTab = getIntent().getIntExtra("topTabIndex", 0);
		cid = getIntent().getStringExtra("cid");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		initFragments();

		// The three startup requests do not wait on each other; their replies arrive later through
		// the Volley listeners.
		requestBarResources();
		requestHomeCampaign();
		requestRedDot();

	}

	@Override
	protected void initData() {
		// Only looks up views; it must run before any method that touches the tab widgets or red
		// dots.
		bottomBar = (LinearLayout) findViewById(R.id.index_bottom);
		tab1Text = (TextView) findViewById(R.id.tab_main_1);
		tab2Text = (TextView) findViewById(R.id.tab_main_2);
		tab3Text = (TextView) findViewById(R.id.tab_main_3);
		tab4Text = (TextView) findViewById(R.id.tab_main_4);
		middleText = (TextView) findViewById(R.id.tab_main_middle);

		bottomBar2 = (LinearLayout) findViewById(R.id.index_bottom2);
		tab1Icon = (ImageView) findViewById(R.id.tab_image_1);
		tab2Icon = (ImageView) findViewById(R.id.tab_image_2);
		tab3Icon = (ImageView) findViewById(R.id.tab_image_3);
		tab4Icon = (ImageView) findViewById(R.id.tab_image_4);
		middleIcon = (ImageView) findViewById(R.id.tab_image_middle);
		tab1Container = (ViewGroup) findViewById(R.id.tab1);
		tab2Container = (ViewGroup) findViewById(R.id.tab2);
		tab3Container = (ViewGroup) findViewById(R.id.tab3);
		tab4Container = (ViewGroup) findViewById(R.id.tab4);
		middleContainer = (ViewGroup) findViewById(R.id.tab_middle);
		fragmentContainer = (FrameLayout) findViewById(R.id.container_fragment);

		redDot = (ImageView) findViewById(R.id.red_dot_iv);
		tab3RedDot = (ImageView) findViewById(R.id.iv_tab3_red_dot);
		tab4RedDot = (ImageView) findViewById(R.id.iv_tab4_red_dot);

	}

	@Override
	protected void initListener() {
		// 根据初始标签显示不同的底部Tab，默认HOME
		pushClientIdIfLoggedIn();

		int colmunTab = initialBottomTab;
		transaction = getSupportFragmentManager().beginTransaction();
		// On recreation the index saved by onSaveInstanceState under state overrides the launch
		// extra.
		if (savedState != null) {
			colmunTab = savedState.getInt("state");
		}

		currentTab = colmunTab;
		BaseFragment baseFragment = null;
		// Each case puts the chosen page into the container with replace and marks both top and
		// bottom tabs; a value outside 0 to 4 matches no case, so no page is placed and no tab is
		// selected.
		switch (colmunTab) {
		case 0:
			baseFragment = homeFragment;
			transaction.replace(R.id.container_fragment, baseFragment);
			updateTopTabs(0);

			refreshTabs(0);
			break;
		case 1:
			baseFragment = recommendFragment;
			transaction.replace(R.id.container_fragment, baseFragment);
			updateTopTabs(1);

			refreshTabs(1);
			break;

		case 2:
			baseFragment = jkjFragment;
			transaction.replace(R.id.container_fragment, baseFragment);
			updateTopTabs(2);

			refreshTabs(2);
			break;
		case 4:
			baseFragment = sqtFragment;
			transaction.replace(R.id.container_fragment, baseFragment);
			updateTopTabs(4);
			refreshTabs(4);
			break;
		case 3:
			baseFragment = infoFragment;
			transaction.replace(R.id.container_fragment, baseFragment);
			updateTopTabs(3);
			refreshTabs(3);
			break;
		}
		// The first page goes on the back stack; later switches in showFragment only show and
		// hide, without back stack entries.
		transaction.addToBackStack(null);
		transaction.commit();
		// The profile request that drives the unread dots is sent only for a logged-in user.
		if (LoginState.isLoggedIn(this)) {
			requestProfile();
		}
	}

	@Override
	protected void initState() {
		// Text tabs and containers for the same slot carry the same stats key, but clicks on a
		// text reach the top select methods while clicks on a container reach the bottom ones.
		bindTabEvents();
		tab1Text.setOnClickListener(topTabClickListener);
		tab2Text.setOnClickListener(topTabClickListener);
		tab3Text.setOnClickListener(topTabClickListener);
		tab4Text.setOnClickListener(topTabClickListener);
		middleText.setOnClickListener(topTabClickListener);

		tab1Container.setOnClickListener(bottomTabClickListener);
		tab2Container.setOnClickListener(bottomTabClickListener);
		tab3Container.setOnClickListener(bottomTabClickListener);
		tab4Container.setOnClickListener(bottomTabClickListener);
		middleContainer.setOnClickListener(bottomTabClickListener);
	}

	// 为各个Tab绑定统计事件
	protected void bindTabEvents() {
		EventClickListener.setEventKeyAndParam(tab1Text, "maintab", "detail");
		EventClickListener.setEventKeyAndParam(tab2Text, "maintab", "broke");
		EventClickListener.setEventKeyAndParam(tab3Text, "maintab", "qingdan");
		EventClickListener.setEventKeyAndParam(tab4Text, "maintab", "my");
		EventClickListener.setEventKeyAndParam(tab1Container, "maintab", "detail");
		EventClickListener.setEventKeyAndParam(tab2Container, "maintab", "broke");
		EventClickListener.setEventKeyAndParam(tab3Container, "maintab", "qingdan");
		EventClickListener.setEventKeyAndParam(tab4Container, "maintab", "my");
		EventClickListener.setEventKey(middleContainer, "hdrk");
	}

	/**
	 * Opening info hides tab4RedDot; reselecting info does nothing, unlike the other bottom tabs.
	 */
	private void selectInfoBottomTab() {
		if (currentTab != 3) {
			currentTab = 3;
			tab4RedDot.setVisibility(View.GONE);
			refreshTabs(3);
			showFragment(infoFragment);
		}
	}

	private void selectInfoTopTab() {
		if (currentTab != 3) {
			currentTab = 3;
			updateTopTabs(3);
			showFragment(infoFragment);
		}
	}

	/**
	 * Reselecting the middle tab posts RefreshEvent rather than a reselect event.
	 */
	private void selectSqtBottomTab() {
		if (currentTab != 4) {
			currentTab = 4;

			refreshTabs(4);
			showFragment(sqtFragment);
		} else {
			EventBus.getDefault().post(new RefreshEvent());
		}
	}

	/**
	 * Reselecting from the top text does nothing here, while the bottom handler posts
	 * RefreshEvent.
	 */
	private void selectSqtTopTab() {
		if (currentTab != 4) {
			currentTab = 4;
			updateTopTabs(4);
			showFragment(sqtFragment);
		}
	}

	/**
	 * Opening tab 3 clears the daily dot and stores today's key, so updateDailyRedDot keeps it
	 * hidden until the next day.
	 */
	private void selectJkjBottomTab() {

		if (currentTab != 2) {
			currentTab = 2;
			tab3RedDot.setVisibility(View.GONE);
			markRedDotShown();

			refreshTabs(2);
			showFragment(jkjFragment);
		} else {
			EventBus.getDefault().post(new JkjReselectEvent());
		}
	}

	private void selectJkjTopTab() {
		if (currentTab != 2) {
			currentTab = 2;
			updateTopTabs(2);
			showFragment(jkjFragment);
		} else {
			EventBus.getDefault().post(new JkjReselectEvent());
		}
	}

	/**
	 * Same pattern as the other selectors: a new tab updates currentTab, the tab states and the
	 * visible page, while the current tab posts a reselect event for the page to handle.
	 */
	private void selectRecommendBottomTab() {

		if (currentTab != 1) {
			currentTab = 1;

			refreshTabs(1);
			showFragment(recommendFragment);
		} else {
			EventBus.getDefault().post(new RecommendReselectEvent());
		}
	}

	private void selectRecommendTopTab() {

		if (currentTab != 1) {
			currentTab = 1;
			updateTopTabs(1);
			showFragment(recommendFragment);
		} else {
			EventBus.getDefault().post(new RecommendReselectEvent());
		}
	}

	private void selectHomeBottomTab() {
		if (currentTab != 0) {
			currentTab = 0;

			refreshTabs(0);
			showFragment(homeFragment);
		} else {
			EventBus.getDefault().post(new HomeReselectEvent());

		}
	}

	private void selectHomeTopTab() {
		if (currentTab != 0) {
			currentTab = 0;
			updateTopTabs(0);
			showFragment(homeFragment);
		} else {
			EventBus.getDefault().post(new HomeReselectEvent());

		}
	}

	/**
	 * Launch extra btmTabIndex, the page initListener shows when there is no saved state.
	 */
	private int initialBottomTab = 0;
	/**
	 * Starts true; isHomePageShowing returns false whenever it is false.
	 */
	private boolean firstLaunch = true;

	/**
	 * Pending retry from showCampaign, kept so onDestroy can remove it.
	 */
	private Runnable pendingCampaign;

	private void requestBarResources() {

		// Width over 700 dp sends spe=l, anything else spe=i.
		boolean isPad = DensityUtils.getWidthDp(this) > 700;
		final String spec = isPad ? "l" : "i";

		GsonTypeRequest<BaseModel<BarResModel>> barResModelGsonRequest = new GsonTypeRequest<BaseModel<BarResModel>>(Request
		        .Method.POST, UrlConfig.POST_RESOURCES, new TypeToken<BaseModel<BarResModel>>() {
		}.getType(), barResponseListener(), barErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new ApiParams().with("spe", spec + "");

				return params;
			}
		};
		executeRequest(barResModelGsonRequest, false);

	}

	private Response.Listener<BaseModel<BarResModel>> barResponseListener() {
		return new Response.Listener<BaseModel<BarResModel>>() {

			@Override
			public void onResponse(final BaseModel<BarResModel> response) {

				if (response == null) {
					return;
				}

				// Replies that land after the activity is destroyed are dropped.
				if (MainActivity.this.isDestroyed) {
					return;
				}

				final BarResModel data = response.getData();
				// Only ret 0 carries usable data; any other code falls back to the built-in icons.
				if (response.getRet() == 0) {

					MainActivity.this.target = data.getTarget();
					// Example: stored 3 and reply 3 sets versionMatched; reply 4 clears it and
					// leads to a download.
					if (data.getVersion() == PrefsHelper.getIntIn(MainActivity.this, "res_version", "userConfig")) {
						versionMatched = true;
					}
					else {
						versionMatched = false;
					}
					// A new version or missing icon files starts a download on a separate thread,
					// keeping file deletion and network work off the main thread.
					if (!versionMatched || !StorageUtils.hasMainBarIcons()) {

						new Thread() {
							@Override
							public void run() {
								String resDirPath = CachePaths.getStoragePath() + "/res/mainbar";
								File resDir = new File(resDirPath);
								// The folder is emptied before the download, so files from the
								// previous pack are gone before the new one is written there.
								if (new File(resDirPath).exists()){
									FileDeleter.clearDir(resDir);
								}
								boolean result = StorageUtils
								        .downloadResource(data.getUrl(), resDirPath,
								                MainActivity.this);
								// Icons are applied only if the download succeeded, the server
								// wants them shown and the files are present; the 2 second post
								// goes through the handler so loadTabIcons touches views on the UI
								// thread.
								if (result && data.isshow() && StorageUtils.hasMainBarIcons()) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (MainActivity.this.isDestroyed) {
												return;
											}
											loadTabIcons(true);
										}
									}, 2000);
								}
							}
						}.start();

					} else if (versionMatched && data.isshow() && StorageUtils.hasMainBarIcons()) {
						// A matching version with icons already on disk applies them at once
						// without downloading.
						loadTabIcons(true);
					}
					else {
						// Reached when isshow is false; the built-in icons stay.
						loadTabIcons(false);
					}

					// The version is stored even while a download is still running; if those files
					// end up missing, the hasMainBarIcons check above starts a download again next
					// time.
					PrefsHelper.putIntIn(MainActivity.this, "res_version", data.getVersion(), "userConfig");

				} else {
					loadTabIcons(false);
				}
			}
		};
	}

	private Response.ErrorListener barErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request keeps the built-in icons; an HTTP 401 also clears the login
				// flag and userInfo prefs and opens the login screen. networkResponse is null when
				// no HTTP reply arrived, such as on a timeout, so the 401 branch is skipped then.
				MainActivity.this.loadingDialog.dismissLoading();
				loadTabIcons(false);
				if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(MainActivity.this, "is_login", false);
					PrefsHelper.clearPrefs(MainActivity.this, "userInfo");
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivity(intent);
				}
			}
		};

	}

	private void loadTabIcons(boolean replace) {

		this.bottomIconsLoaded = replace;
		if (replace) {
			String tab1NormalIconPath = CachePaths.getStoragePath() + "/res/mainbar/pick_nor.png";
			String tab1PressedIconPath = CachePaths.getStoragePath() + "/res/mainbar/pick_pre.png";
			String tab2NormalIconPath = CachePaths.getStoragePath() + "/res/mainbar/news_nor.png";
			String tab2PressedIconPath = CachePaths.getStoragePath() + "/res/mainbar/news_pre.png";
			String tab3NormalIconPath = CachePaths.getStoragePath() + "/res/mainbar/cheap_nor.png";
			String tab3PressedIconPath = CachePaths.getStoragePath() + "/res/mainbar/cheap_pre.png";
			String tab4NormalIconPath = CachePaths.getStoragePath() + "/res/mainbar/info_nor.png";
			String tab4PressedIconPath = CachePaths.getStoragePath() + "/res/mainbar/info_pre.png";
			String middleNormalIconPath = CachePaths.getStoragePath() + "/res/mainbar/sqt_nor.png";
			String middlePressedIconPath = CachePaths.getStoragePath() + "/res/mainbar/sqt_pre.png";

			final String[] normalIconPahts = { tab1NormalIconPath, tab2NormalIconPath, tab3NormalIconPath,
			        tab4NormalIconPath, middleNormalIconPath };
			final String[] pressedIconPaths = { tab1PressedIconPath, tab2PressedIconPath, tab3PressedIconPath,
			        tab4PressedIconPath, middlePressedIconPath };
			final ImageView[] imageViews = { tab1Icon, tab2Icon, tab3Icon, tab4Icon, middleIcon };
			for (int i = 0; i < normalIconPahts.length; i++) {
				final String normalIconPath = normalIconPahts[i];
				final String pressedIconPath = pressedIconPaths[i];
				final ImageView imageView = imageViews[i];
				BitmapDrawable normalIcon = new BitmapDrawable(getResources(), StorageUtils.loadBitmap(normalIconPath));
				BitmapDrawable pressedIcon = new BitmapDrawable(getResources(), StorageUtils.loadBitmap(pressedIconPath));
				StateListDrawable stateListDrawable = new StateListDrawable();
				// Order matters: the empty state set matches everything and StateListDrawable uses
				// the first match, so the selected state must be added first.
				stateListDrawable.addState(new int[] { android.R.attr.state_selected }, pressedIcon);
				stateListDrawable.addState(new int[0], normalIcon);
				imageView.setImageDrawable(stateListDrawable);
			}
			// Re-applies the selected flag to the containers after the drawables change.
			refreshTabs(currentTab);
		}
	}

	@Deprecated
	private void refreshTabs(int index) {
		updateBottomTabs(index);
	}

	private View.OnClickListener bottomTabClickListener = new EventClickListener() {
		@Override
		public void onClickView(View v) {

			switch (v.getId()) {
			case R.id.tab1:
				selectHomeBottomTab();

				break;
			case R.id.tab2:
				selectRecommendBottomTab();

				break;

			case R.id.tab3:
				selectJkjBottomTab();

				break;
			case R.id.tab4:
				selectInfoBottomTab();

				break;

			case R.id.tab_middle:
				selectSqtBottomTab();
				break;
			}
		}
	};

	/**
	 * Adds the page to the container the first time, then shows it and hides every other listed
	 * page, so pages keep their state when the user switches back. commitNow applies the change
	 * before the click handler returns.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();// 初始化Fragment管理器fm
		FragmentTransaction transaction = fm.beginTransaction();// 开始事物交易

		if (!fragment.isAdded()) {
			transaction.add(R.id.container_fragment,fragment);
		}

		for(Fragment frg:fragments){
			if(frg == fragment){
				transaction.show(fragment);
			}else{
				transaction.hide(frg);
			}
		}

		transaction.commitNow();

	}

	private View.OnClickListener topTabClickListener = new EventClickListener() {
		@Override
		public void onClickView(View v) {

			switch (v.getId()) {
			case R.id.tab_main_1:
				selectHomeTopTab();

				break;
			case R.id.tab_main_2:
				selectRecommendTopTab();

				break;
			case R.id.tab_main_3:
				selectJkjTopTab();
				break;
			case R.id.tab_main_4:
				selectInfoTopTab();
				break;

			case R.id.tab_main_middle:
				selectSqtTopTab();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One GET returns both a campaign in data and an update prompt in dataver.
	 */
	private void requestHomeCampaign() {
		GsonTypeRequest myBaseRequest = new GsonTypeRequest(Request.Method.GET,
		        UrlConfig.GET_HOME_CAMPAIGN, new TypeToken<BaseModel2<HomeCampaingModel, UpdateModel>>() {
		}.getType(), homeCampaignListener(), homeCampaignErrorListener());
		executeRequest(myBaseRequest, false);
	}

	private Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>> homeCampaignListener() {
		return new Response.Listener<BaseModel2<HomeCampaingModel, UpdateModel>>() {
			@Override
			public void onResponse(BaseModel2<HomeCampaingModel, UpdateModel> response) {
				if (response == null) {
					return;
				}
				if (response.getRet() == 0) {
					HomeCampaingModel data = response.getData();
					final UpdateModel update = response.getDataver();
					// The campaign is shown only with a link and an image and no update link, so
					// an update prompt takes priority over it.
					if (!TextUtils.isEmpty(data.getUrl()) && !TextUtils.isEmpty(data.getImg()) && (TextUtils.isEmpty(update.getUrl()))) {
						showCampaign(response.getData());
					}

					// The update prompt waits 3 seconds and is skipped if the activity was
					// destroyed, the link is empty or activity is null.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (MainActivity.this.isDestroyed) {
								return;
							}

							String url = update.getUrl();
							if (!TextUtils.isEmpty(url)) {
								if (activity != null) {
									CampaignDialog dialog = new CampaignDialog(activity);
									dialog.setUrl(url);
									dialog.setTitleText(update.getTitle());
									dialog.setContent(update.getCon());
									dialog.show();
								}

							}

						}
					}, 3000);
				}
			}
		};
	}

	/**
	 * Sends the push client id with machine 1 for a tablet and 0 otherwise; a ret 0 reply sets
	 * isSendclientId in userInfo.
	 */
	protected void pushClientId(final String clientId) {
		GsonRequest<BaseModel> pushIdRequest = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.PUSH_CLIENT_ID, BaseModel.class,
		        pushIdListener(), createErrorListener(false)) {
			@Override
			protected Map<String, String> getParams() {

				String machine = DeviceUtils.isTablet() ? "1" : "0";

				Map<String, String> params = new ApiParams().with("id", clientId).with("machine", machine);
				return params;
			}
		};

		executeRequest(pushIdRequest, false);
	}

	private Response.Listener<BaseModel> pushIdListener() {
		return new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel data) {
				if (data == null) {
					return;
				}
				if (MainActivity.this.isDestroyed) {
					return;
				}
				if (data.getRet() == 0) {

					PrefsHelper.putBooleanIn(MainActivity.this, "isSendclientId", true, "userInfo");

				}
			}
		};
	}

	/**
	 * Called from initListener; skipped when logged out or when no client id is stored under
	 * clientId.
	 */
	protected void pushClientIdIfLoggedIn() {

		if (!LoginState.isLoggedIn(MainActivity.this)) {
			return;
		}
		String clientId = PrefsHelper.getStringIn(this, "clientId", "", "userConfig");

		if ("".equals(clientId)) {
			return;
		}
		pushClientId(clientId);

	}

	/**
	 * On the home page the campaign activity opens right away; otherwise it retries every 2
	 * seconds, each attempt storing a fresh runnable, until home is on screen or the activity is
	 * destroyed.
	 */
	private void showCampaign(final HomeCampaingModel data) {
		if (isHomePageShowing()) {
			MyCamPaignActivity.start(this, data.getUrl(), data.getImg());
		}
		else {
			pendingCampaign = new Runnable() {
				@Override
				public void run() {
					// Clears the field before retrying, so onDestroy only removes an attempt that
					// is still waiting.
					handler.removeCallbacks(this);
					MainActivity.this.pendingCampaign = null;
					if (MainActivity.this.isDestroyed) {
						return;
					}
					showCampaign(data);
				}
			};
			handler.postDelayed(pendingCampaign, 2000);
		}
	}

	private boolean isHomePageShowing() {
		if (!firstLaunch) {
			return false;
		}
		return currentTab == 0;
	}

	private Response.ErrorListener homeCampaignErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Same 401 handling as the bar request; other errors are ignored.
				if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(MainActivity.this, "is_login", false);
					PrefsHelper.clearPrefs(MainActivity.this, "userInfo");
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivity(intent);

				}

			}
		};

	}

	/**
	 * Two presses within 1400 ms send the drop request and end the app; otherwise a toast appears
	 * and the time is stored. Example: presses at 0 and 1000 ms exit; presses at 0 and 2000 ms
	 * show the toast twice. lastBackPressTime starts at 0, so the first press always shows the
	 * toast.
	 */
	private void handleBackPress() {
		// 判断离上一次按键时间间隔
		if (System.currentTimeMillis() - lastBackPressTime < 1400) {
			requestDropSession();

			AppManager.getInstance().killApp((Context) this);

		}
		else {
			ToastUtil.showToast(this, getResources().getString(R.string.back_to_exit));
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Each connectivity broadcast posts a LoginStateEvent for subscribers; nothing here checks
	 * whether the network came up or went down.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.this.isDestroyed) {
				return;
			}
			LoginStateEvent loginStateEvent = new LoginStateEvent();
			EventBus.getDefault().post(loginStateEvent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to handleBackPress and is reported as handled. Other keys reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键

			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in initListener under the same key to restore the page after recreation.
		outState.putInt("state", currentTab);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(connectivityReceiver);
		if (this.pendingCampaign != null) {
			handler.removeCallbacks(this.pendingCampaign);
		}
		super.onDestroy();
	}

	public void showOpenNotificationDialog() {
		// A dialog is not shown over a paused screen, and no time is stored, so the next check
		// tries again.
		if (isPaused) {
			return;
		}
		Runnable openSettingsAction = new Runnable() {
			@Override
			public void run() {
				openNotificationSettings();
			}
		};
		// Restarts the ten-day wait from now, in seconds like checkNotificationPermission.
		Runnable remindLaterAction = new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis() / 1000;
				AppSettings.setNotificationSettingTime(MainActivity.this, now);
			}
		};
		new NotificationGuideDialog(this, openSettingsAction, remindLaterAction).display();
	}

	/**
	 * Tries the per-app notification settings screen first, then the app details screen; if
	 * neither resolves, or a call throws, nothing happens.
	 */
	public void openNotificationSettings() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", getPackageName());
			intent.putExtra("app_uid", getApplicationInfo().uid);
			if (IntentUtils.canResolve(this, intent)) {
				startActivity(intent);
				return;
			}

			intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + getPackageName()));
			if (IntentUtils.canResolve(this, intent)) {
				startActivity(intent);
				return;
			}
		} catch (Exception e) {
		}

	}

	@Override
	@Deprecated
	public void onRefresh() {
		redDot.setVisibility(View.VISIBLE);
		tab4RedDot.setVisibility(View.VISIBLE);
	}

	@Override
	@Deprecated
	public void onCancel() {
		redDot.setVisibility(View.GONE);
		tab4RedDot.setVisibility(View.GONE);
	}

	private Response.Listener<BaseModel<ProfileModel>> profileListener() {
		return new Response.Listener<BaseModel<ProfileModel>>() {
			@Override
			public void onResponse(BaseModel<ProfileModel> data) {
				if (data == null) {
					return;
				}
				if (MainActivity.this.isDestroyed) {
					return;
				}
				if (data.getRet() == 0) {
					if (data.getData() != null) {
						ProfileModel m = data.getData();

						// Example: 3 unread shows the dots, 0 hides them.
						if (m.getUnreadNum() > 0) {
							onRefresh();

						} else {
							onCancel();

						}

						// Profile figures are cached in userInfo as display strings, for example
						// grade 5 stored as Lv.5.
						PrefsHelper.putStringIn(MainActivity.this, "level", "Lv." + m.getGrade(), "userInfo");
						PrefsHelper.putStringIn(MainActivity.this, "points",
						        "积分 " + m.getJifen() + " / " + "金币 " + m.getLzb(), "userInfo");

						PrefsHelper.putStringIn(MainActivity.this, "sign_days", m.getSign(), "userInfo");
						PrefsHelper.putIntIn(MainActivity.this, "retroactive", m.getRetroactive(), "userInfo");

					}
				}

			}
		};
	}

	private void requestProfile() {

		GsonTypeRequest<BaseModel<ProfileModel>> aroundItemGsonRequest = new GsonTypeRequest<BaseModel<ProfileModel>>(Request.Method.GET,
		        UrlConfig.GET_PROFILE, new TypeToken<BaseModel<ProfileModel>>() {
		}.getType(), profileListener(), createDefaultErrorListener()) {
		};
		executeRequest(aroundItemGsonRequest, false);
	}

	private void requestDropSession() {
		// POST with action=drop using the shared default listeners, tagged drop.
		GsonRequest<BaseModel> dropRequest = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.DropUrls.url,
		        BaseModel.class, DefaultListeners.getSuccessListener(), DefaultListeners.getErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return ApiParams.create("action", "drop");
			}
		};

		dropRequest.setTag("drop");

		executeRequest(dropRequest, false);
	}

	private void requestRedDot() {

		GsonTypeRequest<BaseModel<String>> redDotRequest = new GsonTypeRequest<BaseModel<String>>(Request.Method.POST,
		        UrlConfig.GET_QINGDAN_REDDOT, new TypeToken<BaseModel<String>>() {
		}.getType(), redDotListener(), createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {

				// Sends the cid extra together with the stored push client id.
				ApiParams apiParams = new ApiParams().with("cid", cid + "");
				String clientId = PrefsHelper.getStringIn(activity, "clientId", "", "userConfig");
				return apiParams.with("clientid", clientId);
			}
		};

		executeRequest(redDotRequest, false);

	}

	private Response.Listener<BaseModel<String>> redDotListener() {
		return new Response.Listener<BaseModel<String>>() {
			@Override
			public void onResponse(BaseModel<String> data) {
			}
		};

	}

	/**
	 * Marks only the container at position as selected, which switches the state drawables built
	 * by loadTabIcons, and posts TabChangedEvent with true only for position 3.
	 */
	private void updateBottomTabs(int position) {

		tab1Container.setSelected(position == 0);
		tab2Container.setSelected(1 == position);
		tab3Container.setSelected(2 == position);
		tab4Container.setSelected(3 == position);
		middleContainer.setSelected(4 == position);

		EventBus.getDefault().post(new TabChangedEvent(position == 3));
	}

	@Deprecated
	private void updateTopTabs(int position) {

		tab1Text.setSelected(0 == position);
		tab2Text.setSelected(1 == position);
		tab3Text.setSelected(2 == position);
		tab4Text.setSelected(3 == position);
		middleText.setSelected(4 == position);
		EventBus.getDefault().post(new TabChangedEvent(position == 3));

	}

}
