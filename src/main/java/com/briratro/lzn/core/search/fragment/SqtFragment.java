package com.briratro.lzn.core.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.search.Model.SqtTypeModel;
import com.briratro.lzn.core.search.SqtFilterResultActivity;
import com.briratro.lzn.core.search.SqtSearchActivity;
import com.briratro.lzn.core.select.ui.CleanableEditText;
import com.briratro.lzn.event.RefreshEvent;
import com.briratro.lzn.util.StringUtils;
import com.briratro.lzn.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 搜券: the coupon-search tab of the main screen. A search box that opens the results for the typed
 * keyword, the entry to the user's remote search records and the category tiles.
 */
public class SqtFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Keywords of these formats are not searched: web links and Taobao pass codes (text between two
	 * ￥ signs), which the coupon search cannot match.
	 */
	private static final Pattern UNSUPPORTED_KEY = Pattern.compile("(https?://)|(￥[^￥]+￥)",
			Pattern.CASE_INSENSITIVE);

	private ScrollView scrollView;

	private CleanableEditText searchEditText;

	private TextView searchButton;

	private ImageView historyIcon;

	private GridView typeGrid;

	private List<SqtTypeModel.Item> types;

	public static SqtFragment newInstance() {
		return new SqtFragment();
	}

	/**
	 * @return true when the keyword has a format that the coupon search rejects
	 */
	public static boolean filterKey(String keyword) {
		return keyword != null && UNSUPPORTED_KEY.matcher(keyword).find();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		types = SqtTypeModel.getData();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sqt, container, false);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		searchEditText = (CleanableEditText) view.findViewById(R.id.search_et);
		searchButton = (TextView) view.findViewById(R.id.title_right_tv);
		historyIcon = (ImageView) view.findViewById(R.id.iv_sqt_history);
		typeGrid = (GridView) view.findViewById(R.id.gv_type);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchButton.setOnClickListener(this);
		historyIcon.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchFromInput();
					return true;
				}
				return false;
			}
		});

		typeGrid.setAdapter(new TypeAdapter());
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A category opens the result list with its title as the keyword.
				SqtFilterResultActivity.start(getActivity(), types.get(position).getTitle());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_tv:
				searchFromInput();
				break;
			case R.id.iv_sqt_history:
				SqtRemoteHistoryFragment.attach(getActivity());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onFragmentPause() {
		super.onFragmentPause();
		// Leaving the tab takes the keyboard with it.
		if (searchEditText != null) {
			hideKeyboard();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The tab was tapped again while showing: back to the top with an empty search box.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshEvent event) {
		if (getView() == null) {
			return;
		}
		hideKeyboard();
		searchEditText.setText("");
		searchEditText.clearFocus();
		scrollView.smoothScrollTo(0, 0);
	}

	private void searchFromInput() {
		Editable editable = searchEditText.getText();
		if (TextUtils.isEmpty(editable)) {
			return;
		}
		String keyword = editable.toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		// The same limits as the search page (SqtHistoryFragment.search).
		if (StringUtils.getByteLength(keyword) > 64) {
			ToastUtil.showUpdatingToast(getActivity(), "不能超过32个字");
			return;
		}
		if (filterKey(keyword)) {
			ToastUtil.showUpdatingToast(getActivity(), "不支持该格式搜索");
			return;
		}
		hideKeyboard();
		// Records the keyword in the history and opens its results.
		SqtSearchActivity.startWithKey(getActivity(), null, keyword);
	}

	private void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) searchEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The category tiles: icon, title and subtitle of each SqtTypeModel item.
	 */
	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public SqtTypeModel.Item getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sqt_type, parent, false);
			}
			SqtTypeModel.Item item = getItem(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.getDrawableId());
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(item.getSubTitle());
			return convertView;
		}
	}
}
