package com.briratro.lzn.ui.viewpagetab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by a pager adapter whose {@link TabPageIndicator} tabs are custom views:
 * getCustomTabView creates a tab once, updateTabView fills it again whenever the selection or the
 * data changes.
 */
public interface CustomTabProvider {

	View getCustomTabView(int position, LayoutInflater inflater, ViewGroup parent);

	void updateTabView(View view, int position);
}
