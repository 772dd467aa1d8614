/*
 * Builds on CouponAdapter's coupon rows. A constructor flag picks either the with-divider layout
 * or the plain one, and after the base binding, the first comma-separated part of the coupon's tag
 * decides whether topText or newTag is shown.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.util.ViewUtil;
import com.briratro.lzn.core.main.model.MCouponModel;

import java.util.List;

public class MCouponAdapter extends CouponAdapter {
    /**
     * Fixed at construction and read only when a row is inflated, so every row of one adapter uses
     * the same layout.
     */
    private boolean showDivider;

    public MCouponAdapter(Context context, List<MCouponModel> models, ImageLoader imageLoader, boolean showDivider) {
        super(context, models, imageLoader);
        this.showDivider = showDivider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;
        View rowView;
        if (convertView == null) {
            if (showDivider) {
                rowView = LayoutInflater.from(context).inflate(R.layout.item_mcoupon_with_divider, null);
            } else {
                rowView = LayoutInflater.from(context).inflate(R.layout.item_mcoupon, null);
            }
            holder = CouponHolder.create(rowView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (CouponHolder) rowView.getTag();
        }

        // coupons comes from CouponAdapter, and the position indexes it directly.
        bindCoupon(position, holder, coupons.get(position));

        return rowView;
    }

    @Override
    protected void bindCoupon(int position, CouponHolder holder, MCouponModel coupon) {
        super.bindCoupon(position, holder, coupon);
        String tag = coupon.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // Tag "今日热卖,x" gives subTag "今日热卖", which shows topText and hides newTag. A tag
            // without commas is used whole.
            String subTag = tag.split(",")[0];
            if ("今日热卖".equals(subTag)) {
                ViewUtil.setVisibilityIfChanged(holder.topText, View.VISIBLE);
            } else {
                ViewUtil.setVisibilityIfChanged(holder.topText, View.GONE);
            }

            if ("今日上新".equals(subTag)) {
                ViewUtil.setVisibilityIfChanged(holder.newTag, View.VISIBLE);
            } else {
                ViewUtil.setVisibilityIfChanged(holder.newTag, View.GONE);
            }
        } else {
            // TextUtils.isEmpty is true for null and for "", and both hide the two views. Every
            // branch sets both views because a recycled row keeps its old visibility.
            ViewUtil.setVisibilityIfChanged(holder.topText, View.GONE);
            ViewUtil.setVisibilityIfChanged(holder.newTag, View.GONE);
        }
    }
}
