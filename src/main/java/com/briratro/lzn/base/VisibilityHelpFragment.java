/*
 * Fragment base that merges resumed state, the user-visible hint, the hidden state and the
 * parent's visibility into one flag. It calls onFragmentResume or onFragmentPause only when that
 * flag changes. Lifecycle callbacks, setUserVisibleHint and onHiddenChanged all feed
 * updateVisibility, and visibility and hidden changes are passed on to child fragments of the same
 * base.
 */
package com.briratro.lzn.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briratro.lzn.util.LogUtils;

import java.util.List;

/**
 * Fragment相关的操作
 */
public class VisibilityHelpFragment extends EasyLifeCycleFragment {

	private boolean fragmentVisible = false;
	private boolean hidden = false;
	/**
	 * True until the first resume after create or after the view is destroyed, so subclasses can
	 * tell a fresh view from a return.
	 */
	private boolean pendingFirstResume = true;

	/**
	 * 更新自身的可见状态并传递给子Fragment
	 */
	private void dispatchVisibility(boolean visible) {
		updateVisibility(visible);

		// Errors from reaching the child fragment manager are swallowed, so they do not undo the
		// fragment's own update.
		try {
			if (isAdded()) {
				List<Fragment> fragments = getChildFragmentManager().getFragments();
				if (fragments != null) {
					for (Fragment fragment : fragments) {
						if (fragment instanceof VisibilityHelpFragment) {
							((VisibilityHelpFragment) fragment).dispatchVisibility(visible);
						}
					}
				}
			}
		} catch (Exception e) { }
	}

	/**
	 * Whether the parent fragment is visible or not
	 */
	private boolean isParentVisible() {
		Fragment parent = getParentFragment();
		if (parent != null) {
			if (parent instanceof VisibilityHelpFragment)
				return ((VisibilityHelpFragment) parent).checkCurrentVisible();
		}
		// Without a parent of this base type, only the fragment's own state counts.
		return true;
	}

	/**
	 * The argument only picks which change to test for, and the real state comes from
	 * checkCurrentVisible: a hint of true set before onResume does nothing, and the later onResume
	 * then fires onFragmentResume(true).
	 */
	private void updateVisibility(boolean visible) {
		if (fragmentVisible) {
			if (visible) return;
			if (!checkCurrentVisible()) {
				fragmentVisible = false;
				onFragmentPause();
			}
		} else {
			if (!visible) return;
			if (checkCurrentVisible()) {
				fragmentVisible = true;
				onFragmentResume(pendingFirstResume);
				pendingFirstResume = false;
			}
		}
	}

	/**
	 * Whether current fragment is visible to the user (i.e. in foreground)
	 */
	public boolean checkCurrentVisible() {
		return isFragmentResumed() && getUserVisibleHint() && !hidden && isParentVisible();
	}

	protected void onFragmentPause() {
		LogUtils.debug("VisibilityHelpFragment", "onFragmentPause: " + this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentVisible = false;
		hidden = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingFirstResume = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view counts as a first resume again.
		pendingFirstResume = true;
	}

	protected void onFragmentResume(boolean firstResume) {
		LogUtils.debug("VisibilityHelpFragment", "onFragmentResume: " + firstResume + ", " + this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onHiddenChangedClient(hidden);
	}

	public void onHiddenChangedClient(boolean hidden) {
		this.hidden = hidden;
		// Children are updated after the parent, so their isParentVisible check sees the parent's
		// new state.
		updateVisibility(!hidden);

		try {
			if (isAdded()) {
				List<Fragment> fragments = getChildFragmentManager().getFragments();
				if (fragments != null) {
					for (Fragment fragment : fragments) {
						if (fragment instanceof VisibilityHelpFragment) {
							((VisibilityHelpFragment) fragment).onHiddenChangedClient(hidden);
						}
					}
				}
			}
		} catch (Exception e) { }
	}

	@Override
	public void onPause() {
		super.onPause();
		// super.onPause has already cleared the resumed flag, so checkCurrentVisible fails and the
		// pause event fires.
		updateVisibility(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// super.onResume has already set the resumed flag, so checkCurrentVisible can pass here.
		updateVisibility(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		dispatchVisibility(isVisibleToUser);
	}
}
