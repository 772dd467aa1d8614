/*
 * Binds each CouponModel of the adapter's list to an item_my_coupon row and fills the row's four
 * text views from the model's strings. Rows are recycled, and a ViewHolder kept in each row's tag
 * saves looking the views up again.
 */
package com.briratro.lzn.core.personInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.R;
import com.briratro.lzn.core.personInfo.model.CouponModel;

import java.util.List;

/**
 * Rows of the user's coupons (CouponActivity, MyCouponBaseFragment): value, title, condition and
 * validity. The list is shared with the caller, which changes it in place.
 */
public class CouponAdapter extends BaseListAdapter<CouponModel> {

	/**
	 * Holds the four text views found when a row is inflated, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView price;
		TextView title;
		TextView desc;
		TextView time;
	}

	public CouponAdapter(Context context, List<CouponModel> coupons) {
		// No image loader is passed, since coupon rows show only text.
		super(context, coupons, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated against the parent for its layout params but not attached,
			// because the list attaches it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, parent, false);
			holder = new ViewHolder();
			holder.price = (TextView) convertView.findViewById(R.id.coupon_price_tv);
			holder.title = (TextView) convertView.findViewById(R.id.coupon_title_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.coupon_desc_tv);
			holder.time = (TextView) convertView.findViewById(R.id.coupon_time_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row was built by the branch above, so its tag holds the holder.
			holder = (ViewHolder) convertView.getTag();
		}
		CouponModel coupon = items.get(position);
		// All four fields are set on every call, so nothing from a recycled row's earlier coupon
		// is left on screen.
		holder.price.setText(coupon.getPrice());
		holder.title.setText(coupon.getTitle());
		holder.desc.setText(coupon.getDesc());
		holder.time.setText(coupon.getTime());
		return convertView;
	}
}
