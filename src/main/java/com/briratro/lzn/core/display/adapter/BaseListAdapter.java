/*
 * Generic list adapter over a List<T> with one item layout: getView gets a recycled or newly
 * inflated ViewHolder for that layout, hands it to the subclass's convert along with the item, and
 * returns the holder's root view. Counts and items are read straight from the list, so changes to
 * the list show after notifyDataSetChanged.
 */
package com.briratro.lzn.core.display.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> data;
    protected final int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an item when the list changes.
        return position;
    }

    private ViewHolder getHolder(int position, View convertView, ViewGroup parent) {

        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = getHolder(position, convertView, parent);
        convert(holder, getItem(position), position);
        return holder.getConvertView();

    }

    public abstract void convert(ViewHolder holder, T item, int position);

}
