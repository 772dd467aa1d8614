/*
 * List adapter that renders filter options as text rows, setting each row's text colour and
 * background from its selected flag. Rows are recycled through a FilterHolder tag. The list is
 * kept without copying, so selection changes made on the same FilterModel objects show once the
 * adapter is notified.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.FilterModel;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private List<FilterModel> filters;
    private Context context;

    public FilterAdapter(List<FilterModel> filters, Context context) {
        this.filters = filters;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout attributes on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder = new FilterHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.filter_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }
        holder.nameText.setText(filters.get(position).getTheName());
        // Colour and background are both set on every bind, so a recycled row never keeps the
        // previous option's selected look.
        holder.nameText.setTextColor(filters.get(position).isSelected() ? context.getResources().getColor(R.color.key)
                : context.getResources().getColor(R.color.filter_text));
        holder.nameText.setBackgroundDrawable(filters.get(position).isSelected() ? context.getResources().getDrawable(R.drawable.filter_selected) :
                context.getResources().getDrawable(R.drawable.filter_unselect));

        return convertView;
    }

    static class FilterHolder {
        TextView nameText;
    }
}
