package com.briratro.lzn.core.buylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.buylist.model.BuyListModel;
import com.briratro.lzn.volley.VolleyManager;

import java.util.List;

/**
 * Rows of the subscription list (BuyActivity): image, title, price and time, with a check box that
 * shows while the list is in multiple-choice (edit) mode. Positions handed in by the list's
 * listeners count its header rows; getItemModel and updateCheckState take such positions.
 */
public class BuyListAdapter extends BaseListAdapter<BuyListModel> {

	static class ViewHolder {
		ImageView check;
		NetworkImageView image;
		TextView title;
		TextView price;
		TextView time;
	}

	private ListView listView;

	public BuyListAdapter(Context context, ListView listView, List<BuyListModel> items) {
		super(context, items, VolleyManager.getImageLoader());
		this.listView = listView;
	}

	public List<BuyListModel> getItems() {
		return items;
	}

	/**
	 * The item at a list position (header rows counted); null for a header or footer row.
	 */
	public BuyListModel getItemModel(int listPosition) {
		int index = listPosition - listView.getHeaderViewsCount();
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	/**
	 * Shows the check state of the row view at a list position (header rows counted).
	 */
	public void updateCheckState(int listPosition, View view, boolean checked) {
		if (view == null || !(view.getTag() instanceof ViewHolder)) {
			return;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		bindCheck(holder, checked);
	}

	private void bindCheck(ViewHolder holder, boolean checked) {
		if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setImageResource(checked ? R.drawable.display_ic_checkbox_s : R.drawable.display_ic_checkbox_n);
		} else {
			holder.check.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_list, parent, false);
			holder = new ViewHolder();
			holder.check = (ImageView) convertView.findViewById(R.id.buy_check_iv);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.buy_img_iv);
			holder.title = (TextView) convertView.findViewById(R.id.buy_title_tv);
			holder.price = (TextView) convertView.findViewById(R.id.buy_price_tv);
			holder.time = (TextView) convertView.findViewById(R.id.buy_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BuyListModel item = items.get(position);
		holder.image.setDefaultImageResId(R.drawable.display_preload);
		holder.image.setImageUrl(item.getImg(), imageLoader);
		holder.title.setText(item.getTitle());
		holder.price.setText(item.getPrice());
		holder.time.setText(item.getTime());
		bindCheck(holder, listView.isItemChecked(position + listView.getHeaderViewsCount()));
		return convertView;
	}
}
