/*
 * Binds each PublishModel to an item_my_publish row: a network image loaded through the
 * ImageLoader handed to the base adapter, then title, price, submit time and review state as text.
 * Rows are recycled, and a ViewHolder in each row's tag caches the five views.
 */
package com.briratro.lzn.core.personInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.R;
import com.briratro.lzn.core.personInfo.model.PublishModel;

import java.util.List;

/**
 * Rows of "my publish": the submitted product's image, title, price, submit time and review state.
 */
public class PublishAdapter extends BaseListAdapter<PublishModel> {

	/**
	 * Caches the image view and the four text views of one row, found once when the row is
	 * inflated.
	 */
	static class ViewHolder {
		NetworkImageView image;
		TextView title;
		TextView price;
		TextView time;
		TextView state;
	}

	/**
	 * The image loader goes to the base adapter, which keeps it in the imageLoader field used for
	 * the row images.
	 */
	public PublishAdapter(Context context, List<PublishModel> items, ImageLoader imageLoader) {
		super(context, items, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_publish, parent, false);
			holder = new ViewHolder();
			holder.image = (NetworkImageView) convertView.findViewById(R.id.publish_img_iv);
			holder.title = (TextView) convertView.findViewById(R.id.publish_title_tv);
			holder.price = (TextView) convertView.findViewById(R.id.publish_price_tv);
			holder.time = (TextView) convertView.findViewById(R.id.publish_time_tv);
			holder.state = (TextView) convertView.findViewById(R.id.publish_state_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PublishModel item = items.get(position);
		// The placeholder is set before the URL, so a recycled row shows the preload drawable
		// while the new image loads, not the previous product's picture.
		holder.image.setDefaultImageResId(R.drawable.display_preload);
		holder.image.setImageUrl(item.getImg(), imageLoader);
		// The texts are set on every call, so a recycled row keeps none of its earlier values.
		holder.title.setText(item.getTitle());
		holder.price.setText(item.getPrice());
		holder.time.setText(item.getTime());
		holder.state.setText(item.getState());
		return convertView;
	}
}
