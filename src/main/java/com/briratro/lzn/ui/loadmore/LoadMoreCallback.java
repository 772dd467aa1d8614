package com.briratro.lzn.ui.loadmore;

/**
 * 用于加载更多的数据的回调
 */
public interface LoadMoreCallback {
    /**
     * 开始加载更多数据
     */
    void loadMore();

    /**
     * 是否能够加载更多数据
     *
     * @return true 能，否则不能
     */
    boolean canLoadMore();
}
