/*
 * Generic RecyclerView adapter base that holds an item list, a context and an image loader for
 * subclasses. Subclasses call bindClickListeners to send clicks on chosen views to one
 * OnItemClickListener, together with the bound position. setItems, appendItems and refresh change
 * the list and notify the LoadMoreWrapper when one is given, otherwise this adapter. refresh also
 * turns load-more on or off depending on the size of the incoming batch.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.ui.loadmore.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected List<T> items;
    protected ImageLoader imageLoader;

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> items, ImageLoader imageLoader) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
    }

    /**
     * One handler is shared by all views bound for a position. It reads clickListener at click
     * time, so a listener set after binding still receives the click.
     */
    class ClickHandler implements View.OnClickListener {
        private int position;

        private ClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Replaces the text with a lone ￥ sized in dp (the true flag); callers append the amount after
     * it.
     */
    public static void setPriceSpan(TextView priceText, final int size) {
        SpannableString span = new SpannableString("￥");
        span.setSpan(new AbsoluteSizeSpan(size, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(span);
    }

    @Deprecated
    public int size() {
        return getItemCount();
    }

    /**
     * Returns null for a null list or an out-of-range index instead of throwing.
     */
    public T getItem(int i) {
        if (this.items == null || i < 0 || i >= this.items.size())
            return null;
        return items.get(i);
    }

    protected void bindClickListeners(int position, View... views) {
        if (views == null)
            return;

        // Each call creates a new handler, so rebinding a recycled view updates the position it
        // reports.
        ClickHandler handler = new ClickHandler(position);
        for (View view : views) {
            view.setOnClickListener(handler);
        }
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<T> items, LoadMoreWrapper wrapper) {
        this.items = items;
        if (wrapper != null) {
            // With a wrapper, its empty state is ended before it is notified, so the new items are
            // shown.
            wrapper.finishEmptyState(false);
            wrapper.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     *
     * @param isRefresh 是否刷新
     * @param items     刷新时的数据
     */
    public void refresh(boolean isRefresh, List<T> items, LoadMoreWrapper wrapper) {
        // Delegates with pageSize 0, the mode in which any non-empty batch keeps load-more
        // enabled.
        refresh(isRefresh, items, wrapper, 0);
    }

    /**
     * The wrapper must be non-null here, because load-more is set on it in every branch. With
     * pageSize 20, a batch of exactly 20 keeps load-more on, while 19 or a null batch turns it off
     * as the last page. With pageSize 0, any non-empty batch keeps it on.
     */
    public void refresh(boolean isRefresh, List<T> items, LoadMoreWrapper wrapper, int pageSize) {
        if (isRefresh) {
            setItems(items, wrapper);
        } else {
            appendItems(items, wrapper);
        }

        /** check if contains more data or not */

        if (pageSize > 0 && items != null && items.size() == pageSize) {
            wrapper.setLoadMoreEnabled(true);
        } else if (pageSize == 0 && items != null && items.size() > 0){//默认pageSize时
            wrapper.setLoadMoreEnabled(true);
        } else {
            wrapper.setLoadMoreEnabled(false);
        }
    }

    public void appendItems(List<T> items, LoadMoreWrapper wrapper) {
        // A null batch is ignored. A null list is created before the first append.
        if (items == null)
            return;

        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.items.addAll(items);
        if (wrapper != null)
            wrapper.notifyDataSetChanged();
        else
            notifyDataSetChanged();
    }

    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }
}
