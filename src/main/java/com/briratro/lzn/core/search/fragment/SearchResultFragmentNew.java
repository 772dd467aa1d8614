package com.briratro.lzn.core.search.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.main.ui.PagerSlidingTabStrip;
import com.briratro.lzn.core.search.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results in three tabs: 精选 (coupon deals), 推荐 (picks) and 爆料 (news). Every tab gets
 * this fragment's arguments ("hotkey", "mallid", "sortid", ...); "tagIndex" picks the tab shown
 * first, the same index the search was opened with (0 home, 1 recommend, 2 news).
 */
public class SearchResultFragmentNew extends BaseFragment {

	private static final String[] TITLES = {"精选", "推荐", "爆料"};

	private PagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	public static SearchResultFragmentNew newInstance() {
		return new SearchResultFragmentNew();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_new, container, false);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(SearchCouponFragment1.newInstance());
		fragments.add(new SearchIndexFragment());
		fragments.add(new SearchBrokeFragment());
		for (Fragment fragment : fragments) {
			fragment.setArguments(new Bundle(args));
		}

		// After recreation the pager adapter finds the restored pages in the child manager, and the
		// new instances above stay unused.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments) {
			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});

		int tagIndex = args.getInt("tagIndex", 0);
		if (tagIndex < 0 || tagIndex >= fragments.size()) {
			tagIndex = 0;
		}
		if (savedInstanceState == null) {
			viewPager.setCurrentItem(tagIndex, false);
		}

		tabStrip.setTextSize(15);
		tabStrip.setTextColorResource(R.color.textcolor_46454d);
		tabStrip.setTextPreColorResource(R.color.key);
		tabStrip.setIndicatorColorResource(R.color.key);
		tabStrip.setViewPager(viewPager);
	}
}
