/*
 * Fills a RecyclerView with bare item_jkj rows and binds no data, so each row shows only the
 * layout's defaults. It uses raw BaseRecyclerAdapter types, and the row count comes from the base
 * class and the list passed to the constructor.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;

import java.util.List;

/**
 * 只加载布局、不绑定数据的适配器
 */
public class JkjPlaceholderAdapter extends BaseRecyclerAdapter {

    public JkjPlaceholderAdapter(Context context, List models, ImageLoader imageLoader) {
        super(context, models, imageLoader);
    }

    /**
     * viewType is ignored, so every row gets the same layout.
     */
    public JkjPlaceholderHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jkj, parent, false);
        return new JkjPlaceholderHolder(root);
    }

    /**
     * Empty on purpose here: rows are never filled, so a recycled row looks the same as a new one.
     */
    public void bindHolder(JkjPlaceholderHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((JkjPlaceholderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class JkjPlaceholderHolder extends RecyclerView.ViewHolder {

        public JkjPlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
