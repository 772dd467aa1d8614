/*
 * Deprecated list adapter that reuses CouponAdapter's coupon binding and adds a ranking badge to
 * the first three rows. getView inflates its own row layout and fills a PopularCouponHolder with
 * both the inherited and the extra views. It then binds the item through bindCoupon and returns
 * the base getView's result for the same row. The overridden bindCoupon runs the base binding
 * first and then sets or hides the badge.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;

@Deprecated
public class PopularCouponAdapter extends CouponAdapter {

    public PopularCouponAdapter(Context context, List<MCouponModel> list, ImageLoader imageLoader) {

        super(context, list, imageLoader);
    }

    /**
     * Needs the holder to be a PopularCouponHolder, which getView in this class always passes.
     * Positions 0 to 2 show the top1 to top3 badges, and later positions hide the badge.
     */
    @Override
    protected void bindCoupon(int position, CouponHolder holder, MCouponModel model) {
        super.bindCoupon(position, holder, model);

        PopularCouponHolder pHolder = (PopularCouponHolder)holder;
        if (position == 0) {
            ViewUtil.setVisibilityIfChanged(pHolder.topImage, View.VISIBLE);
            pHolder.topImage.setImageResource(R.drawable.top1);
        } else if (position == 1) {
            ViewUtil.setVisibilityIfChanged(pHolder.topImage, View.VISIBLE);
            pHolder.topImage.setImageResource(R.drawable.top2);
        } else if (position == 2) {
            ViewUtil.setVisibilityIfChanged(pHolder.topImage, View.VISIBLE);
            pHolder.topImage.setImageResource(R.drawable.top3);
        } else {
            ViewUtil.setVisibilityIfChanged(pHolder.topImage, View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopularCouponHolder holder;
        // A new row has its holder built and stored as the tag; a recycled row reads the holder
        // back, since every row uses this one layout.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_popular_mcoupon, null);
            holder = new PopularCouponHolder();
            holder.newTag = (TextView)convertView.findViewById(R.id.new_tv);
            holder.image = (NetworkImageView)convertView.findViewById(R.id.img_nv);
            holder.expiredIcon = (ImageView)convertView.findViewById(R.id.expired_iv);
            holder.titleText = (TextView)convertView.findViewById(R.id.title_tv);
            holder.priceText = (TextView)convertView.findViewById(R.id.price_tv);
            holder.couponLayout = (LinearLayout)convertView.findViewById(R.id.coupon_layout);
            holder.couponText = (TextView)convertView.findViewById(R.id.coupon2_tv);
            holder.buyButton = (TextView)convertView.findViewById(R.id.buy_tv);
            holder.receiveText = (TextView)convertView.findViewById(R.id.receive_tv);
            holder.topText = (TextView)convertView.findViewById(R.id.top_tv);
            holder.topNumText = (TextView)convertView.findViewById(R.id.tv_top_num);
            holder.topLayout = (LinearLayout)convertView.findViewById(R.id.layout_top);
            holder.topImage = (ImageView)convertView.findViewById(R.id.iv_top_num);
            convertView.setTag(holder);
        } else {
            holder = (PopularCouponHolder)convertView.getTag();
        }

        bindCoupon(position, holder, coupons.get(position));
        // convertView is non-null at this point, so the base getView receives the row that was
        // already bound above.
        return super.getView(position, convertView, parent);
    }

    /**
     * Adds ranking views to the base holder; bindCoupon in this class sets only topImage.
     */
    static class PopularCouponHolder extends CouponHolder {
        TextView topNumText;
        LinearLayout topLayout;
        ImageView topImage;
    }

}
