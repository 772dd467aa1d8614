/*
 * Shows each PublishTypeModel's typename in an item_publish_type row. Only the name is shown here;
 * the type id is not read.
 */
package com.briratro.lzn.core.personInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.R;
import com.briratro.lzn.core.personInfo.model.PublishTypeModel;

import java.util.List;

/**
 * Rows of PublishTypeDialog: one product category name each.
 */
public class PublishTypeAdapter extends BaseListAdapter<PublishTypeModel> {

	public PublishTypeAdapter(Context context, List<PublishTypeModel> types) {
		super(context, types, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when the list offers one and inflated only when it does not.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_type, parent, false);
		}
		// No holder is kept, so the name view is looked up on every call.
		TextView name = (TextView) convertView.findViewById(R.id.type_name_tv);
		name.setText(items.get(position).getTypename());
		return convertView;
	}
}
