package com.briratro.lzn.ui.viewpagetab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by a pager adapter that draws its own tabs for {@link TabPageIndicator}. The
 * indicator creates each tab once and binds it again whenever the selection or the data changes;
 * the tab view is already in its selected state when bound.
 * <p>
 * Adapters name the pair either createTabView/bindTabView or createView/bindView; each default
 * forwards to the other name, so an adapter implements one of the two pairs.
 */
public interface TabViewProvider {

	default View createTabView(int position, LayoutInflater inflater, ViewGroup parent) {
		return createView(position, inflater, parent);
	}

	default void bindTabView(View view, int position) {
		bindView(view, position);
	}

	default View createView(int position, LayoutInflater inflater, ViewGroup parent) {
		return createTabView(position, inflater, parent);
	}

	default void bindView(View view, int position) {
		bindTabView(view, position);
	}
}
