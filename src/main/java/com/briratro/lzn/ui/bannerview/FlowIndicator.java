package com.briratro.lzn.ui.bannerview;

import android.view.View;

/**
 * A page indicator driven by a {@link ViewFlow}: it is told about every horizontal scroll of the
 * flow and about every page the flow settles on.
 */
public interface FlowIndicator {

	/** Called by {@link ViewFlow#setFlowIndicator(FlowIndicator)}. */
	void setViewFlow(ViewFlow view);

	/** The flow's scroll position changed, with the arguments of View.onScrollChanged. */
	void onScrolled(int h, int v, int oldh, int oldv);

	/** The flow settled on the page at position, shown by view. */
	void onSwitched(View view, int position);
}
