/*
 * Base scroll listener whose subclasses override onIdle to act when a RecyclerView stops
 * scrolling. Any exception from onIdle is logged and reported through AnalyticsHelper instead of
 * leaving the scroll callback.
 */
package com.briratro.lzn.ui.loadmore;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.briratro.lzn.third.stats.AnalyticsHelper;

public class ScrollIdleListener extends RecyclerView.OnScrollListener {

    protected void onIdle(RecyclerView recyclerView) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state calls onIdle; the dragging and settling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            try {
                onIdle(recyclerView);
            } catch (Exception e) {
                Log.e("test", "onScrollStateChanged Exception", e);

                AnalyticsHelper.reportError(recyclerView.getContext(), e);
            }
        }
    }
}
