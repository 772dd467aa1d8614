/*
 * Position helpers for a RecyclerView. They find the first and last visible positions, list the
 * rows that are fully visible inside the padding and fall within an adapter's item count, and
 * scroll back to the top. The last-position and visible-row helpers both build on
 * findFirstVisiblePosition.
 */
package com.briratro.lzn.ui.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briratro.lzn.core.main.adapter.BaseRecyclerAdapter;
import com.briratro.lzn.util.LogUtils;

public class RecyclerViewUtils {

    /**
     * 找出第一个可见的Item的position，非LinearLayoutManager时返回0
     */
    public static int findFirstVisiblePosition(RecyclerView recyclerView) {
        int position = 0;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // GridLayoutManager extends LinearLayoutManager, so grids are covered too. The call
            // returns RecyclerView.NO_POSITION (-1) when no children are laid out.
            position = manager.findFirstVisibleItemPosition();
        }

        return position;
    }


    /**
     * 获取RecyclerView可见的数据Item的position。
     * getVisibleItemPositions(recyclerView)[0]即为第一个数据Item的position。
     */
    public static int[] getVisibleItemPositions(RecyclerView recyclerView, BaseRecyclerAdapter adapter) {
        if (recyclerView.getChildCount() == 0) {
            return null;
        }

        // Positions at or beyond this count, such as a footer row, do not count as data rows.
        final int itemCount = adapter.getItemCount();

        if (itemCount == 0) {
            return null;
        }

        int startPosition = findFirstVisiblePosition(recyclerView);
        int endPosition = findLastVisiblePosition(recyclerView);
        LogUtils.log("test", "visible item: " + startPosition + ", " + endPosition);

        // 跳过最上面不完整的item
        View itemView = recyclerView.findViewHolderForAdapterPosition(startPosition).itemView;
        if (itemView.getTop() < recyclerView.getPaddingTop()) {
            startPosition++;
        }

        // startPosition超出数据范围时没有可见的数据Item
        if (startPosition >= itemCount) {
            return null;
        }


        // 跳过底部不完整的item
        itemView = recyclerView.findViewHolderForAdapterPosition(endPosition).itemView;
        if (itemView.getBottom() > recyclerView.getHeight() - recyclerView.getPaddingBottom()) {
            endPosition--;
        }

        // endPosition不超出数据范围
        if (endPosition >= itemCount) {
            endPosition--;
        }

        // 没有可见的数据Item
        if (startPosition > endPosition) {
            return null;
        }

        // For example, visible positions 4 to 9, with row 4 cut off at the top and row 9 at the
        // bottom, give [5, 6, 7, 8].
        final int[] positions = new int[endPosition - startPosition + 1];

        for (int i = 0; i < positions.length; ++i) {
            positions[i] = startPosition + i;
        }

        return positions;
    }

    /**
     * 找出最后一个可见的Item的position
     */
    public static int findLastVisiblePosition(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        // This assumes the children hold consecutive positions: a first position of 3 with 5
        // children gives 7.
        return findFirstVisiblePosition(recyclerView) + childCount - 1;
    }


    /**
     * 快速移动到顶部
     */
    public static void scrollToTop(RecyclerView recyclerView) {
        int firstVisiblePosition = RecyclerViewUtils.findFirstVisiblePosition(recyclerView);
        // 先跳到靠近顶部的位置再平滑滚动
        recyclerView.scrollToPosition(Math.min(firstVisiblePosition, 5));
        recyclerView.smoothScrollToPosition(0);
    }
}
