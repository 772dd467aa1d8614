/*
 * Search screen with two panels, a history or suggestion fragment and a result fragment, both
 * added to one container. Hide and show keep only one of them visible at a time. showResult and
 * showHistory switch between the panels and record the choice in showHistory, and showResult also
 * records key. onSaveInstanceState stores both values, and onCreate uses them after recreation to
 * show the same panel again. The start methods turn off the opening animation, and startWithKey
 * also saves a non-empty key to history.
 */
package com.briratro.lzn.core.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.search.fragment.SqtHistoryFragment;
import com.briratro.lzn.core.search.fragment.SqtResultFragment;
import com.briratro.lzn.third.history.HistoryRepository;

/**
 * @Description: 搜索界面
 */
public class SqtSearchActivity extends SimpleFragActivity {
	private SqtHistoryFragment historyFragment;
	private SqtResultFragment resultFragment;
	/**
	 * True while the history panel is the visible one. It is saved across recreation.
	 */
	private boolean showHistory = true;

	private String suggestUrl;
	private String defaultSuggestUrl = UrlConfig.SUGGEST_URL;
	private String keyword;
	/**
	 * keyword is the key from the intent, used to build the fragments. key is the last value given
	 * to showResult, and it is the one saved.
	 */
	private String key;

	public static void start(Activity activity, String suggestUrl) {
		Intent intent = new Intent(activity, SqtSearchActivity.class);
		intent.putExtra("suggestUrl", suggestUrl);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	public static void startWithKey(Activity activity, String suggestUrl, String key) {
		Intent intent = new Intent(activity, SqtSearchActivity.class);
		intent.putExtra("suggestUrl", suggestUrl);
		intent.putExtra("key", key);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
		// Only a non-empty key is saved to history, and only after the screen has been started.
		if (!TextUtils.isEmpty(key)) {
			HistoryRepository.addHistory(key);
		}
	}

	/**
	 * An empty or null key leaves the result fragment's current key as it is but still shows the
	 * panel. Both fragment fields must already be set by onCreate.
	 */
	public void showResult(String key) {
		this.key = key;
		FragmentTransaction tra = getSupportFragmentManager().beginTransaction();
		tra.hide(historyFragment);
		if (!TextUtils.isEmpty(key)) {
			resultFragment.setKey(key);
		}
		tra.show(resultFragment);
		tra.commit();
		showHistory = false;
	}

	public void showHistory() {
		FragmentTransaction tra = getSupportFragmentManager().beginTransaction();
		tra.hide(resultFragment);
		tra.show(historyFragment);
		tra.commit();
		// commit runs later, so focus is requested before the panel is actually shown.
		historyFragment.requestFocus();
		showHistory = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_fragment);
		suggestUrl = getIntent().getStringExtra("suggestUrl");
		keyword = getIntent().getStringExtra("key");
		// A null or empty URL falls back to the default.
		if (TextUtils.isEmpty(suggestUrl)) {
			suggestUrl = defaultSuggestUrl;
		}
		if (savedInstanceState == null) {
			// 不存在则初始化
			historyFragment = SqtHistoryFragment.newInstance(suggestUrl, keyword);
			resultFragment = SqtResultFragment.newInstance(keyword);

			FragmentTransaction tra = getSupportFragmentManager().beginTransaction();
			tra.add(R.id.container_fragment, historyFragment, SqtHistoryFragment.class.getSimpleName());
			tra.add(R.id.container_fragment, resultFragment, SqtResultFragment.class.getSimpleName());
			// With no starting keyword the history panel is shown, otherwise the results are
			// shown.
			if (TextUtils.isEmpty(keyword)) {
				// 隐藏结果
				tra.hide(resultFragment);
				showHistory = true;
			} else {
				showHistory = false;
				// 隐藏历史
				tra.hide(historyFragment);
			}
			tra.commit();
		} else {
			// 已存在则获取
			historyFragment = (SqtHistoryFragment) getSupportFragmentManager().findFragmentByTag(SqtHistoryFragment.class.getSimpleName());
			resultFragment =(SqtResultFragment) getSupportFragmentManager().findFragmentByTag(SqtResultFragment.class.getSimpleName());
			// getBoolean returns false if the flag is missing. For example, a saved false with key
			// "abc" calls showResult("abc"). A null key, as when the results came from the intent
			// keyword, just shows the restored result fragment.
			showHistory = savedInstanceState.getBoolean("showHistory");
			key = savedInstanceState.getString("key");
			if (showHistory) { // 显示历史
				showHistory();
			} else { // 显示结果
				showResult(key);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back finishes without animation and bypasses the panels. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two values are what onCreate reads back to restore the visible panel.
		outState.putBoolean("showHistory", showHistory);
		outState.putString("key", key);
	}
}
