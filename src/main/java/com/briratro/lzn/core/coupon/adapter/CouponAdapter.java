/*
 * Binds coupon rows for the coupon list: each row shows a coupon's name, description and mall
 * image, grays out its text by state, and opens CouponDetailActivity when tapped. Rows reuse a
 * ViewHolder kept in the view's tag, while the items, context and image loader come from
 * BaseListAdapter.
 */
package com.briratro.lzn.core.coupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.coupon.CouponDetailActivity;
import com.briratro.lzn.core.coupon.model.CouponSimpleModel;

import java.util.List;

public class CouponAdapter extends BaseListAdapter<CouponSimpleModel> {
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        NetworkImageView image;
        TextView title;
        TextView sub;
        RelativeLayout container;
    }

    public CouponAdapter(Context context, List<CouponSimpleModel> items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_get_item, null);
            holder = new ViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(R.id.coupon_item_nv);
            holder.title = (TextView) convertView.findViewById(R.id.coupon_item_title);
            holder.sub = (TextView) convertView.findViewById(R.id.coupon_item_sub);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.coupon_get_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getCouponName());
        holder.sub.setText(items.get(position).getCouponDesc1());
        holder.image.setImageUrl(items.get(position).getMallImg(), imageLoader);
        // State 0 gets the dark title and lighter subtitle colors; any other state paints both
        // gray. Both branches set colors, so a recycled row never keeps the previous coupon's
        // colors.
        if (items.get(position).getState() == 0) {
            holder.title.setTextColor(context.getResources().getColor(R.color.textcolor_222222));
            holder.sub.setTextColor(context.getResources().getColor(R.color.textcolor_a6a4b2));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.sub.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        // A new listener is set on every bind, so a recycled row opens the coupon now at its
        // position, not the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponAdapter.this.context, CouponDetailActivity.class);
                Bundle bundle = new Bundle();
                // The id travels as a string extra under "id", e.g. couponId 15 becomes "15".
                bundle.putString("id", items.get(position).getCouponId() + "");
                intent.putExtras(bundle);
                CouponAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }
}
