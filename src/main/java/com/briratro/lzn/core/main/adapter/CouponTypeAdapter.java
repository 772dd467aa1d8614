/*
 * Shows MCouponTypeModel entries as one-TextView rows for a list widget, reusing each row's views
 * through a CouponTypeHolder kept in the view tag. Each row shows the model's title; a chosen
 * entry gets the textcolor_f54e54 colour and the shape_bottom_line background, and any other entry
 * gets textcolor_46454d and no background.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.MCouponTypeModel;

import java.util.List;

public class CouponTypeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private List<MCouponTypeModel> coupons;
    private Context context;

    public CouponTypeAdapter(List<MCouponTypeModel> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
    }

    public MCouponTypeModel getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return getCoupon(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponTypeHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_popwindow_mcoupon, null);
            holder = new CouponTypeHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title_tv);
            view.setTag(holder);
        } else {
            holder = (CouponTypeHolder) view.getTag();
        }

        holder.titleView.setText(coupons.get(i).getTitle());
        // Colour and background are set in both branches because a recycled row keeps the state of
        // the entry it showed before; the null background clears a previous chosen look.
        holder.titleView.setTextColor(coupons.get(i).isChosed() ? context.getResources().getColor(R.color.textcolor_f54e54) : context.getResources().getColor(R.color.textcolor_46454d));
        holder.titleView.setBackgroundDrawable(coupons.get(i).isChosed() ? context.getResources().getDrawable(R.drawable.shape_bottom_line) : null);

        return view;
    }

    static class CouponTypeHolder {
        TextView titleView;
    }
}
