/*
 * Search entry screen: a search box above a SearchFilterFragment. The text from the IME search
 * action or the search button is trimmed and opened in SearchResultActivity together with the tag
 * index. Here initView reads the extra, initData injects the annotated views with xUtils, and
 * initListener puts the fragment in the container. initState runs last because it needs the
 * injected searchEdit. The screen stays registered with EventBus between onCreate and onDestroy,
 * so a FocusSearchEvent focuses the box and opens the keyboard again.
 */
package com.briratro.lzn.core.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.search.fragment.SearchFilterFragment;
import com.briratro.lzn.core.select.ui.CleanableEditText;
import com.briratro.lzn.event.FocusSearchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseFragActivity {
    public int tagIndex = 0;
    @ViewInject(R.id.search_et)
    private CleanableEditText searchEdit;
    /**
     * Created on the thread that builds the activity, so the delayed focus task runs on the UI
     * thread.
     */
    public Handler handler = new Handler();
    private FragmentTransaction transaction;
    private SearchFilterFragment filterFragment;

    /**
     * 启动搜索页
     * @param tagIndex 标签位置
     */
    public static void start(Context context, int tagIndex) {
        Intent intent = new Intent();
        intent.putExtra("tagIndex", tagIndex);
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Registration comes first, so a FocusSearchEvent can reach this screen as soon as it
        // exists. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListener();
        initState();
    }

    /**
     * 弹出键盘
     */
    private void showKeyboard() {
        // showSoftInput only works if searchEdit already has focus, which is why the event handler
        // calls requestFocus first.
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    /**
     * 搜索
     */
    private void doSearch() {
        // The keyboard is hidden before the text is checked, so it closes even when the search
        // then does nothing.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            getInputMethodManager().hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String text = searchEdit.getText().toString();
        // The raw check returns on an empty box, and the trimmed check returns on spaces only. For
        // example, "  " trims to "" and stops, while " shoes " becomes "shoes".
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String searchString = text.trim();
        if (TextUtils.isEmpty(searchString))
            return;
        // A typed search passes empty strings for the mall id and mall name.
        SearchResultActivity.start(this, tagIndex, searchString, "", "");
    }

    @Override
    protected void initView() {
        filterFragment = new SearchFilterFragment();
        tagIndex = getIntent().getIntExtra("tagIndex", tagIndex);
    }

    @Override
    protected void initData() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        // This runs on every onCreate, recreation included. replace keeps a single filter fragment
        // in the container instead of stacking one on top of the restored copy.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_fragment, filterFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void initState() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returns true for every action, so actions other than search are consumed as
                // well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return true;
            }
        });

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }


    @Subscribe
    public void onEventMainThread(FocusSearchEvent id) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed during the 100 ms delay, and then its views
                // must not be touched.
                if (isDestroyed) {
                    return;
                }
                searchEdit.requestFocus();
                showKeyboard();
            }
        },100);

    }

    @OnClick(R.id.back_r_1)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.search_r)
    public void search(View v) {
        doSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus no longer keeps a reference to
        // this screen after it is destroyed.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back closes the screen directly instead of popping the fragment back stack. Other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
}
