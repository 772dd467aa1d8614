/*
 * Shows results for a typed hot key or for a mall, with the keyword in a search box that cannot be
 * edited. The launch extras are read in initView and passed to one SearchResultFragmentNew, with
 * sortid set to empty. Tapping the box posts a FocusSearchEvent and closes this screen, so the
 * search screen that listens for it can take focus again. The right text opens a router URL built
 * from the box text. For a logged-in user, a POST asks the server whether the hot key is
 * subscribed, and the answer goes to setSubscribed.
 */
package com.briratro.lzn.core.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.search.Model.SubscribeStatus;
import com.briratro.lzn.core.search.fragment.SearchResultFragmentNew;
import com.briratro.lzn.core.select.ui.CleanableEditText;
import com.briratro.lzn.event.FocusSearchEvent;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonTypeRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 商品列表Activity
 */
public class SearchResultActivity extends BaseFragActivity {
    private int tagIndex = 0;
    private SearchResultFragmentNew resultFragment;
    private FragmentTransaction transaction;
    public String hotkey = "";
    public String mallId = "";
    public String mallName = "";
    private ImageView backView;
    private CleanableEditText searchEdit;
    private TextView rightText;
    private String defaultKey = "";
    private String keyword;

    /**
     * The extra keys must match the keys read in initView.
     */
    public static void start(Context context, int tagIndex, String hotKey, String mallId, String mallName) {
        Intent intent = new Intent();
        intent.putExtra("tagIndex", tagIndex);
        intent.putExtra("hotkey", hotKey);
        intent.putExtra("mallid", mallId);
        intent.putExtra("mallname", mallName);
        intent.setClass(context, SearchResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // initData binds the views and initView reads the extras. Both must run before
        // setupContent, which uses them.
        initData();
        initView();
        setupContent(savedInstanceState);
        initState();
    }

    protected void setupContent(Bundle savedInstanceState) {
        // For example, hotkey null and mallName "Store" give "Store", because TextUtils.isEmpty
        // treats null as empty.
        keyword = !TextUtils.isEmpty(hotkey) ? hotkey : mallName;
        searchEdit.setText(keyword);
        // Without focus the box never opens a keyboard here, and a tap goes to the click listener
        // set in initState.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        // Only first creation builds and adds the fragment. Recreation looks up the tagged copy
        // that the fragment manager has already restored.
        if (savedInstanceState == null) {
            // 不存在则初始化
            resultFragment = SearchResultFragmentNew.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("tagIndex", tagIndex);
            bundle.putString("hotkey", hotkey);
            bundle.putString("mallid", mallId);
            bundle.putString("mallname", mallName);
            // a typed search has no sort; the result lists send sortid with every request
            bundle.putString("sortid", "");
            resultFragment.setArguments(bundle);
            // 不存在则初始化
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_fragment, resultFragment, "SearchResultFragment");
            transaction.commit();
        } else {
            resultFragment = (SearchResultFragmentNew) getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
        }

        // The check sends the hot key, even when the title shows the mall name. Users who are not
        // logged in go straight to false.
        if (LoginState.isLoggedIn(this)) {
            checkSubscribed(hotkey);
        } else {
            setSubscribed(false);
        }
    }

    @Override
    protected void initView() {
        tagIndex = getIntent().getIntExtra("tagIndex", tagIndex);
        hotkey = getIntent().getStringExtra("hotkey");
        mallId = getIntent().getStringExtra("mallid");
        mallName = getIntent().getStringExtra("mallname");

    }

    @Override
    protected void initData() {
        rightText = (TextView) findViewById(R.id.title_right_tv);
        backView = (ImageView) findViewById(R.id.title_left);
        searchEdit = (CleanableEditText) findViewById(R.id.search_et);
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void initState() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromInput();
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finish, so the subscriber can react while this screen
                // closes.
                EventBus.getDefault().post(new FocusSearchEvent());
                finish();
            }
        });
    }

    /**
     * 按输入内容打开搜索结果页
     */
    private void searchFromInput() {
        // Trimming means a box holding only spaces does nothing.
        String searchString = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(searchString)) {
            return;
        }
        // Uri.encode keeps spaces and characters such as & from breaking the query. For example,
        // "a b" becomes key=a%20b.
        UrlRouter.open(this, "huim://sqtresult?key=" + Uri.encode(searchString));
    }

    private void setSubscribed(boolean subscribed) {
    }

    /** 检查是否已订阅 */
    private void checkSubscribed(final String key) {
        // The anonymous TypeToken subclass carries the full generic type
        // BaseModel<SubscribeStatus>, so Gson can parse the nested data.
        GsonTypeRequest<BaseModel<SubscribeStatus>> request = new GsonTypeRequest<BaseModel<SubscribeStatus>>(
                Request.Method.POST, UrlConfig.POST_IS_SUBSCRIBED,
                new TypeToken<BaseModel<SubscribeStatus>>() {
                }.getType(),
                new Response.Listener<BaseModel<SubscribeStatus>>() {
                    @Override
                    public void onResponse(BaseModel<SubscribeStatus> response) {
                        // A null response returns early, without calling setSubscribed.
                        if (response == null) {
                            return;
                        }
                        // A ret of 0 means success and uses the returned flag. Any other code
                        // resets the state to false and shows the server message.
                        if (response.getRet() == 0) {
                            setSubscribed(response.getData().subscribe);
                        } else {
                            setSubscribed(false);
                            ToastUtil.showUpdatingToast(SearchResultActivity.this, response.getMes());
                        }
                    }
                }, DefaultListeners.getErrorListener()) {
            // Volley calls getParams to build the form body of the POST, here holding a single
            // "key" parameter.
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("key", key);
            }
        };
        executeRequest(request, false);
    }

}
