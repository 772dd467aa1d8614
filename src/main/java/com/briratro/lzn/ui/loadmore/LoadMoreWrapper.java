/*
 * Wraps another RecyclerView adapter and adds at most one extra row after its rows. That row is a
 * loading, failed, no-more or blank footer chosen by state, or it is a single empty-view row that
 * replaces everything when the wrapped list is empty and empty display is enabled. Attaching to a
 * RecyclerView installs a scroll listener that calls the LoadMoreCallback near the end of the
 * list, plus an observer that relays the wrapped adapter's changes. Callers report the outcome
 * through showLoadFailed, setLoadMoreEnabled or showEmpty, which update the state and notify the
 * extra row.
 */
package com.briratro.lzn.ui.loadmore;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.util.LogUtils;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The state constants double as view types for the footer row, so the wrapped adapter must not
     * use these values near Integer.MAX_VALUE for its own view types.
     */
    private static final int STATE_EMPTY = Integer.MAX_VALUE - 5;
    private static final int STATE_LOADING = Integer.MAX_VALUE - 3;
    private static final int STATE_LOAD_FAILED = Integer.MAX_VALUE - 1;
    private static final int STATE_NO_MORE = Integer.MAX_VALUE - 2; // 没有更多数据状态
    private static final int STATE_NONE = Integer.MAX_VALUE - 4; // 不显示
    private static final int VIEW_TYPE_EMPTY = Integer.MAX_VALUE - 6; // 空数据view

    /**
     * 包装好的LoadMoreAdapter
     */
    private final RecyclerView.Adapter wrappedAdapter;
    private final LoadMoreCallback loadMoreCallback;
    /**
     * STATE_NONE means there is no footer row; any other state adds exactly one row after the
     * wrapped rows.
     */
    private int state = STATE_NONE;
    /**
     * 是否开启加载更多（加载失败之后可以重试）
     */
    private boolean loadMoreEnabled = true;
    /**
     * 是否开启空状态展现，如果展现则优先级大于现又的Adapter
     */
    private boolean emptyEnabled = false;

    /**
     * When this is null or empty, the no-more footer keeps the text from its layout; failedText
     * works the same way for the failed footer.
     */
    private String noMoreText;
    private String failedText;

    public LoadMoreWrapper(LoadMoreCallback loadMoreCallback, RecyclerView.Adapter adapter) {
        this.loadMoreCallback = loadMoreCallback;
        this.wrappedAdapter = adapter;
    }

    /**
     * Starts a load when the list is scrolled downward close to its end, checking the callback and
     * the wrapper's own state first.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // loadMoreEnabled is false from startLoadMore until the caller reports a result, so
            // only one load is pending at a time.
            if (!loadMoreEnabled || !loadMoreCallback.canLoadMore()) return;

            if (dy < 0) return; // 上滑不监听
            if (state == STATE_EMPTY) return; // 空状态
            if (isEmptyState()) return; // 空数据

            int childCount = recyclerView.getChildCount();
            int itemCount = getItemCount();
            int firstVisibleItem = RecyclerViewUtils.
                    findFirstVisiblePosition(recyclerView);

            if (itemCount == 0) return; // 空数据时

            // A load starts when at most two rows lie beyond the visible ones. With 20 rows, 8
            // children and first visible 10, 20 - 8 = 12 <= 12, so it loads. Layout managers that
            // are not linear report 0 as the first visible position.
            if (itemCount - childCount <= firstVisibleItem + 2) {
                // During a layout pass nothing is posted, and a later scroll event checks again.
                // Posting defers startLoadMore and its adapter notification until after this
                // scroll callback.
                if (!recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            startLoadMore();
                        }
                    });
                }
            }
        }
    };

    /**
     * Forwards the wrapped adapter's changes unchanged. Positions stay valid because the extra row
     * always comes after the wrapped rows. Rows that replace or become the single empty-view row
     * refresh the whole list.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // The wrapped count equals the inserted count only when the list held no rows before,
            // for example 5 rows inserted into 0.
            if (emptyEnabled && state != STATE_EMPTY && wrappedAdapter.getItemCount() == itemCount) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // This is checked after the removal, so it is true when the last wrapped rows were
            // just removed.
            if (isEmptyState()) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    /**
     * 开始加载更多，回调LoadMore回调触发
     */
    private void startLoadMore() {
        // 设置加载更多不可用，请求结束后再改为true
        loadMoreEnabled = false;

        // 更改状态
        showLoadingState();

        // 开始加载更多
        loadMoreCallback.loadMore();
    }

    private void showLoadingState() {
        if (state == STATE_LOADING) return; // 避免重复刷新
        // 如果上一个状态是没有数据的
        boolean preIsNoneView = state == STATE_NONE;
        state = STATE_LOADING;

        // Coming from STATE_NONE the footer row is new. From any other state an existing footer
        // row changes. Either way it is the last row.
        if (preIsNoneView) {
            // getItemCount already counts the new footer because state changed first: 10 wrapped
            // rows give 11, so row 10 is inserted.
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Uses the same insert-or-change step as showLoadingState and ends on the failed footer, whose
     * text comes from failedText.
     */
    private void showLoadFailedState() {
        if (state == STATE_LOAD_FAILED) return; // 避免重复刷新

        boolean preIsNoneView = state == STATE_NONE;
        state = STATE_LOAD_FAILED;

        if (preIsNoneView) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Reached from setLoadMoreEnabled(false); uses the same insert-or-change step as
     * showLoadingState.
     */
    private void showNoMoreState() {
        if (state == STATE_NO_MORE) return; // 避免重复刷新

        boolean preIsNoneView = state == STATE_NONE;
        state = STATE_NO_MORE;

        // 如果上一个状态是没有数据的
        if (preIsNoneView) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * 是否为空数据状态
     */
    private boolean isEmptyState() {
        // Once showEmpty has set STATE_EMPTY this returns false, so the list shows a STATE_EMPTY
        // footer row instead of the empty view.
        return wrappedAdapter.getItemCount() == 0
                && emptyEnabled && state != STATE_EMPTY;
    }

    /**
     * Switching to STATE_EMPTY also stops scroll-triggered loading, because onScrolled returns
     * early in that state.
     */
    public void showEmpty() {
        if (state == STATE_EMPTY) return; // 避免重复刷新
        if (wrappedAdapter.getItemCount() > 0) return; // 如果包装的Adapter有数据则不显示

        state = STATE_EMPTY;
        notifyDataSetChanged();
    }

    /**
     * 展现加载失败的状态
     */
    public void showLoadFailed(String failedText) {
        loadMoreEnabled = true; // 加载失败之后才允许再次加载更多
        this.failedText = failedText;
        showLoadFailedState();
    }

    /**
     * 是否允许加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // Passing true only allows scroll-triggered loading again; the current footer row stays as
        // it is.
        loadMoreEnabled = enabled;

        // 手动加载完成，显示没有更多状态
        if (!enabled) {
            showNoMoreState();
        }
    }

    public void setNoMoreText(String text) {
        noMoreText = text;
    }

    /**
     * Turns the STATE_EMPTY footer into the loading footer. When notify is false the caller must
     * refresh the list; in any other state nothing happens.
     */
    public void finishEmptyState(boolean notify) {
        if (state == STATE_EMPTY) {
            state = STATE_LOADING;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * No notification is sent here, so the change shows on the next refresh.
     */
    public void setEmptyEnabled(boolean emptyEnabled) {
        this.emptyEnabled = emptyEnabled;
    }

    @Override
    public int getItemCount() {
        // For example, an empty view gives 1, STATE_NONE gives the wrapped count, and 10 wrapped
        // rows with any footer give 11.
        int itemCount = wrappedAdapter.getItemCount();

        // 数据为空，优先展现空状态
        if (isEmptyState()) {
            return 1;
        } else if (state == STATE_NONE) {
            return itemCount;
        } else
            return itemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.log("LoadMoreWrapper", "getItemViewType: " + isEmptyState());
        // 空数据时返回空view
        if (isEmptyState()) {
            return VIEW_TYPE_EMPTY;
        }
        // The footer is always the last position and uses the state value as its view type; every
        // earlier position maps one-to-one to the wrapped adapter.
        if (state != STATE_NONE && position == getItemCount() - 1) {
            return state;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener and observer are added here and removed in onDetachedFromRecyclerView, so
        // the wrapper only reacts to scrolling and data changes while attached.
        recyclerView.addOnScrollListener(scrollListener);
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class; any other holder came from the wrapped adapter and is
        // bound at the same position.
        if (holder instanceof LoadMoreViewHolder) {
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder);
        } else if (holder instanceof LoadFailedViewHolder) {
            bindLoadFailedViewHolder((LoadFailedViewHolder) holder);
        } else if (holder instanceof NoMoreViewHolder) {
            bindNoMoreViewHolder((NoMoreViewHolder) holder);
        } else if (holder instanceof BlankViewHolder) {
            bindBlankViewHolder((BlankViewHolder) holder);
        } else if (holder instanceof EmptyViewHolder) {
            bindEmptyViewHolder((EmptyViewHolder) holder);
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LoadMoreWrapper.STATE_LOADING) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_load_more, parent, false);
            return new LoadMoreViewHolder(itemView);
        } else if (viewType == LoadMoreWrapper.STATE_LOAD_FAILED) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_load_failed, parent, false);
            return new LoadFailedViewHolder(itemView);
        } else if (viewType == LoadMoreWrapper.STATE_NO_MORE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_no_more_view, parent, false);
            return new NoMoreViewHolder(itemView);
        } else if (viewType == LoadMoreWrapper.STATE_EMPTY) {
            // The STATE_EMPTY footer reuses the load-more layout inside a BlankViewHolder, which
            // binds nothing.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_load_more, parent, false);
            return new BlankViewHolder(itemView);
        } else if (viewType == LoadMoreWrapper.VIEW_TYPE_EMPTY) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_view, parent, false);
            return new EmptyViewHolder(itemView);
        } else
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder) {
    }

    private void bindLoadFailedViewHolder(LoadFailedViewHolder holder) {
        if (!TextUtils.isEmpty(failedText))
            holder.textView.setText(failedText);
    }

    private void bindNoMoreViewHolder(NoMoreViewHolder holder) {
        if (!TextUtils.isEmpty(noMoreText))
            holder.textView.setText(noMoreText);
    }

    private void bindBlankViewHolder(BlankViewHolder holder) {
    }

    private void bindEmptyViewHolder(EmptyViewHolder holder) {
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class LoadFailedViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public LoadFailedViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    static class NoMoreViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public NoMoreViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    static class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }
}
