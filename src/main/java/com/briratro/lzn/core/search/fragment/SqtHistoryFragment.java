/*
 * Lets the user type a coupon search term, showing saved history while the box is empty and server
 * suggestions while it has text, then hands the chosen term to the hosting activity. newInstance
 * stores a suggestion URL and an initial key, onCreate reads them back and builds both adapters,
 * onCreateView binds the views, and onViewCreated calls setupViews to attach the text watcher and
 * the click and editor-action listeners. The text watcher swaps the one ListView between the two
 * adapters through showHistoryList and sends requestSuggestions on each non-empty change. Taps on
 * history rows, taps on suggestion rows, the right button and the keyboard's search action all end
 * in search, which checks the term, records it in HistoryRepository and calls
 * SqtSearchActivity.showResult.
 */
package com.briratro.lzn.core.search.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.ClickAdapter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.util.StringUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.core.search.Model.SearchSuggestModel;
import com.briratro.lzn.core.search.SqtSearchActivity;
import com.briratro.lzn.core.search.adapter.SearchHistoryAdapter;
import com.briratro.lzn.core.search.adapter.SearchSuggestAdapter;
import com.briratro.lzn.core.select.ui.CleanableEditText;
import com.briratro.lzn.third.history.HistoryItem;
import com.briratro.lzn.third.history.HistoryRepository;
import com.briratro.lzn.volley.DefaultListeners;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 搜券搜索记录页
 */
public class SqtHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fallback that onCreate uses when the "suggestUrl" argument is null or empty.
     */
    private final String defaultSuggestUrl = UrlConfig.SUGGEST_URL;

    private ImageView leftButton;

    private TextView rightButton;

    private CleanableEditText searchEditText;

    private ListView listView;

    private SearchSuggestAdapter suggestAdapter;

    private SearchHistoryAdapter historyAdapter;

    /**
     * True while suggestAdapter is on the list. Only showHistoryList writes it, and
     * afterTextChanged reads it so that each further character does not set the adapter again.
     */
    private boolean suggesting;

    /**
     * Prefix to which requestSuggestions appends the encoded keyword, so it has to end where the
     * query value begins.
     */
    private String suggestUrl;

    /**
     * Text that setupViews puts into the search box; when it is empty, setupViews instead focuses
     * the box and opens the keyboard, but only on a fresh start.
     */
    private String initialKey;

    /**
     * 创建实例，传入建议地址和初始关键字
     */
    public static SqtHistoryFragment newInstance(String suggestUrl, String key) {
        // Both values travel in the arguments bundle under "suggestUrl" and "key", which onCreate
        // reads back; either may be null.
        SqtHistoryFragment fragment = new SqtHistoryFragment();
        Bundle args = new Bundle();
        args.putString("suggestUrl", suggestUrl);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // The keyboard is hidden first and the finish is posted 100 ms later;
                // overridePendingTransition(0, 0) then drops the exit animation.
                hideKeyboard();

                // 延迟后finish
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }
                }, 100);

                break;

            case R.id.title_right_tv:
                searchFromInput();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传入的参数
        suggestUrl = getArguments().getString("suggestUrl");
        initialKey = getArguments().getString("key");

        // A missing or empty argument falls back to defaultSuggestUrl, so requestSuggestions
        // always has a prefix to append to.
        if (TextUtils.isEmpty(suggestUrl)) {
            suggestUrl = defaultSuggestUrl;
        }

        // Both adapters start with no items; history is filled in onFragmentResume and suggestions
        // by the responses to requestSuggestions.
        historyAdapter = new SearchHistoryAdapter(getActivity(), null,
                VolleyManager.getImageLoader());

        suggestAdapter = new SearchSuggestAdapter(getActivity(), null, VolleyManager.getImageLoader());
        historyAdapter.setOnItemClickListener(historyClickListener);
        suggestAdapter.setOnItemClickListener(suggestClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sqt_history, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onFragmentResume(boolean firstResume) {
        super.onFragmentResume(firstResume);
        // History is read again on every resume, so a keyword that search stored shows up when the
        // user comes back to this page.
        List<HistoryItem> histories = HistoryRepository.getHistory();
        historyAdapter.setItems(histories);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(savedInstanceState);
    }

    private void bindViews(View view) {
        leftButton = (ImageView) view.findViewById(R.id.title_left);
        rightButton = (TextView) view.findViewById(R.id.title_right_tv);
        searchEditText = (CleanableEditText) view.findViewById(R.id.search_et);
        listView = (ListView) view.findViewById(R.id.listview);
    }

    /**
     * 获取搜索建议
     */
    private void requestSuggestions(final String keyword) {
        // Uri.encode escapes the keyword before it is appended, so "a b" is sent as "a%20b".
        String realUrl = suggestUrl + Uri.encode(keyword);

        // The listener captures keyword, so each response goes to updateSuggestions together with
        // the text it was requested for.
        Response.Listener<SearchSuggestModel> genuineListener = new Response.Listener<SearchSuggestModel>() {
            @Override
            public void onResponse(SearchSuggestModel model) {
                suggestAdapter.updateSuggestions(model, keyword);
            }
        };

        GsonTypeRequest<SearchSuggestModel> typeRequest = new GsonTypeRequest<SearchSuggestModel>(
                Request.Method.GET, realUrl, new TypeToken<SearchSuggestModel>() {
        }.getType(), genuineListener, DefaultListeners.getErrorListener()) {
            // Overriding getHeaders with an empty map sends this GET with no headers from the
            // request class.
            @Override
            public Map<String, String> getHeaders() {
                return Collections.emptyMap();
            }
        };

        executeRequest(typeRequest, false);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) searchEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) searchEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchEditText, 0);
    }

    private ClickAdapter.OnItemClickListener historyClickListener = new ClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Rows of the history adapter are HistoryItem objects; a null item is ignored, and any
            // other item searches its stored keyword at once.
            HistoryItem item = (HistoryItem) historyAdapter.getItem(position);
            if (item != null) {
                // 执行搜索
                search(item.getKeyword());

            }
        }
    };

    private ClickAdapter.OnItemClickListener suggestClickListener = new ClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // 获取选中的建议
            List<String> suggestion = (List<String>) suggestAdapter.getItem(position);
            // Each suggestion item is a list of strings whose first element is the text; null or
            // empty items are ignored.
            if (suggestion != null && suggestion.size() > 0) {
                String content = suggestion.get(0);
                // A tap on the view with id image only copies the text into the box and puts the
                // cursor at its end, so the user can keep editing. A tap on any other view in the
                // row searches at once.
                if (v.getId() == R.id.image) {
                    // 填充到搜索框
                    searchEditText.setText(content);
                    searchEditText.setSelection(searchEditText.length());
                } else {
                    // 执行搜索
                    search(content);
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the box empties the suggestions and puts history back on the list.
            if (TextUtils.isEmpty(s)) {
                suggestAdapter.setItems(null);
                showHistoryList(true);
            } else {
                // The adapter is switched only when history is showing, but a suggestion request
                // is still sent for every non-empty change, one per edit.
                if (!suggesting) {
                    showHistoryList(false);
                }
                // 查询搜索建议
                requestSuggestions(s.toString());
            }
        }
    };

    /**
     * 搜索
     *
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // A keyword longer than 64 bytes by StringUtils.getByteLength is refused with a toast
        // before anything is stored.
        if (StringUtils.getByteLength(keyword) > 64) {
            ToastUtil.showUpdatingToast(getActivity(), "不能超过32个字");
            return;
        }

        // Terms that SqtFragment.filterKey flags are also refused with a toast and never reach the
        // history.
        if (SqtFragment.filterKey(keyword)) {
            ToastUtil.showUpdatingToast(getActivity(), "不支持该格式搜索");
            return;
        }

        // Writing the accepted keyword back into the box, with the cursor at its end, keeps the
        // box in step when the search came from a history or suggestion tap.
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
        // The keyword is stored before the hand-off, so the next onFragmentResume lists it.
        HistoryRepository.addHistory(keyword);
        hideKeyboard();

        FragmentActivity activity = getActivity();
        // The result page is shown only when the host is SqtSearchActivity; under any other host
        // the keyword is still stored, but nothing else happens.
        if (activity instanceof SqtSearchActivity) {
            ((SqtSearchActivity) activity).showResult(keyword);
        }
    }

    /**
     * true shows historyAdapter (the SearchHistoryAdapter). false shows suggestAdapter (the
     * SearchSuggestAdapter). The suggesting flag records which one is current.
     */
    private void showHistoryList(boolean b) {
        if (b) {
            suggesting = false;
            listView.setAdapter(historyAdapter);
        } else {
            suggesting = true;
            listView.setAdapter(suggestAdapter);
        }
    }

    /**
     * Serves the right button and the keyboard's search action. The text is trimmed, so a box
     * holding only spaces stops here and " shoes " searches for "shoes".
     */
    private void searchFromInput() {
        Editable editable = searchEditText.getText();
        if (TextUtils.isEmpty(editable)) {
            return;
        }

        String keyword = editable.toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        search(keyword);
    }

    private void setupViews(Bundle savedInstanceState) {
        // The history adapter is set before the watcher is added, so the list has an adapter even
        // if nothing is ever typed.
        showHistoryList(true);
        searchEditText.addTextWatcher(textWatcher);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A non-empty initialKey fills the box with the cursor at its end. Otherwise the keyboard
        // opens only on a fresh creation, not when the fragment is restored from saved state.
        if (!TextUtils.isEmpty(initialKey)) {
            searchEditText.setText(initialKey);
            searchEditText.setSelection(initialKey.length());
        } else if (savedInstanceState == null) {
            requestFocus();
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, but only IME_ACTION_SEARCH starts a
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput();
                }

                return true;
            }

        });
    }

    public void requestFocus() {
        // After 250 ms the box is made focusable and takes focus before showKeyboard calls
        // showSoftInput on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                showKeyboard();
            }
        }, 250);
    }
}
