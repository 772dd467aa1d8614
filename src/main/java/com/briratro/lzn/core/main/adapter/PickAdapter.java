/*
 * Fills a ListView of picks with two row layouts chosen by each item's type: 0 is a goods row and
 * 1 is a full-width inventory banner. getView inflates a layout only when no recycled view is
 * supplied, stores a holder as the view's tag and reads it back on reuse, then binds fields for
 * that type. Goods rows also get a tag icon from bindTag and an image placeholder that depends on
 * the network type and a saved show_img preference. Both kinds of row end by passing the position
 * and row view to setClickListeners.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;

import java.util.List;

/**
 * 精选适配器
 * 
 */
public class PickAdapter extends BaseListAdapter<PickModel> {
    /**
     * ListView requires getItemViewType to return values from 0 up to this count minus one, so
     * item types are expected to be 0 or 1.
     */
    private final int viewTypeCount = 2;

    public PickAdapter(Context context, List<PickModel> items,
            ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is used directly as the view type.
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickModel item = getItem(position);
        int itemViewType = getItemViewType(position);
        PickViewHolder viewHolder = null;
        PickInventoryHolder invenoryHolder = null;
        // Only a null convertView gets a fresh inflate; a recycled view already carries the holder
        // for its type in its tag.
        if (convertView == null) {
            if (itemViewType == 0) {//首页Item
                convertView = LayoutInflater.from(context).inflate(R.layout.index_good_item,
                        null);
                viewHolder = PickViewHolder.create(convertView);
                convertView.setTag(viewHolder);
            } else if (itemViewType == 1) {//首页库存
                convertView = LayoutInflater.from(context).inflate(R.layout.item_index_inventory,
                        null);
                invenoryHolder = new PickInventoryHolder();
                invenoryHolder.image = (NetworkImageView) convertView
                        .findViewById(R.id.content_iv);
                invenoryHolder.title1 = (TextView) convertView.findViewById(R.id.title_tv1);
                invenoryHolder.title2 = (TextView) convertView.findViewById(R.id.title_tv2);
                invenoryHolder.readCount = (TextView) convertView
                        .findViewById(R.id.read_tv);
                invenoryHolder.newTag = (ImageView) convertView
                        .findViewById(R.id.img_new);
                convertView.setTag(invenoryHolder);
            }
        } else {
            // The cast relies on ListView recycling views only between rows of the same view type.
            if (itemViewType == 0) {
                viewHolder = (PickViewHolder) convertView.getTag();
            } else if (itemViewType == 1) {
                invenoryHolder = (PickInventoryHolder) convertView.getTag();
            }
        }

        if (itemViewType == 0) {
            // Sticky items hide the time with INVISIBLE rather than GONE, so the view still takes
            // up its space in the layout.
            if (items.get(position).issticky()) {
                viewHolder.time.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.time.setVisibility(View.VISIBLE);
            }
            viewHolder.time.setText(items.get(position).getTime());
            viewHolder.mall.setText(items.get(position).getMall());
            viewHolder.title.setText(items.get(position).getTitle());
            viewHolder.price.setText(items.get(position).getTitle1());
            // Read and review counts of 0 or less show as empty text instead of a number.
            viewHolder.readNum.setText(items.get(position).getRead() > 0 ? "" + items.get(position)
                    .getRead() : "");
            viewHolder.reviewNum.setText(items.get(position).getReview() > 0 ? "" + items
                    .get(position).getReview() : "");
            viewHolder.mall.setText(items.get(position).getMall());
            // The show_img preference is read from userConfig on every bind.
            int showImg = PrefsHelper.getIntIn(context, "show_img",
                    "userConfig");

            // With WIFI, or with show_img equal to 0, the placeholder is the preload icon;
            // otherwise the error square also serves as the placeholder.
            if (NetworkUtils.getNetworkType(context).equals("WIFI") || showImg == 0) {
                viewHolder.image.setDefaultImageResId(R.drawable.publish_preload_ic);
            } else {
                viewHolder.image.setDefaultImageResId(R.drawable.img_error_square);
            }
            viewHolder.quantity.setText(items.get(position).getQuantity());
            viewHolder.image.setErrorImageResId(R.drawable.img_error_square);
            viewHolder.image.setImageUrl(items.get(position).getPic(), imageLoader);
            viewHolder.expiredIcon
                    .setVisibility(items.get(position).isExpired() ? View.VISIBLE : View.GONE);
            // The reward text shows only when the item has a comment, and the quantity only when
            // its text is non-empty.
            viewHolder.rewardText
                    .setVisibility(TextUtils.isEmpty(items.get(position).getComment()) ? View.GONE
                            : View.VISIBLE);
            viewHolder.quantity.setVisibility(TextUtils
                    .isEmpty(items.get(position).getQuantity()) ? View.GONE : View.VISIBLE);

            bindTag(position, viewHolder, items.get(position));

            // Read items get the lighter title colour, and unread items the darker one.
            if (items.get(position).hasRead()) {
                viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_a6a4b2));
            } else {
                viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_222222));
            }
        } else if (itemViewType == 1) {
            // Placeholder and error states both use the inventory background colour, so an empty
            // or failed load shows a plain block.
            invenoryHolder.image.setDefaultImageResId(R.color.inventory_item_bg_color);
            invenoryHolder.image.setImageUrl(
                    item.getPic(),
                    imageLoader);
            invenoryHolder.image.setErrorImageResId(R.color.inventory_item_bg_color);
            //设置图片半透明蒙版
            invenoryHolder.image.setColorFilter(Color.parseColor("#33000000"));
            // The image spans the screen width and is two fifths of that width tall; a 1080px-wide
            // screen, for example, gives a 1080 by 432 image.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DensityUtils.getScreenWidth(context),
                    DensityUtils
                            .getScreenWidth(context) * 2 / 5);
            invenoryHolder.image.setLayoutParams(layoutParams);
            invenoryHolder.title1.setText(item.getTitle());
            invenoryHolder.title2.setText(item.getTitle1());
            // The read count is followed by a fixed suffix text.
            invenoryHolder.readCount.setText(item.getRead() + "人浏览");
            // The new tag appears when the item's time is empty and is hidden otherwise.
            invenoryHolder.newTag.setVisibility(TextUtils.isEmpty(item.getTime()) ? View.VISIBLE : View.GONE);
        }

        // Runs for both layouts, after all binding is done.
        setClickListeners(position, convertView);
        return convertView;
    }

    /**
     * Shows a single tag icon for the first check that holds, in the order isShoumanwu, isShenjia,
     * isBaicai, isQuanqiugou, then issticky; when none holds, the icon is hidden. A sticky item
     * that also passes isBaicai, for example, gets the Baicai icon.
     */
    private void bindTag(int position, PickViewHolder viewHolder, PickModel pickModel) {
        int iconId = 0;
        if (pickModel.isShoumanwu()) {
            iconId = R.drawable.pick_tab_slow;
        } else if (pickModel.isShenjia()) {
            iconId = R.drawable.pick_tab_price;
        } else if (pickModel.isBaicai()) {
            iconId = R.drawable.pick_tab_baicai;
        } else if (pickModel.isQuanqiugou()) {
            iconId = R.drawable.pick_tab_global;
        } else if (pickModel.issticky()) {
            iconId = R.drawable.home_tab_top;
        }
        // 0 means no check matched, since Android resource ids are never 0.
        if (iconId != 0) {
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
            viewHolder.tagIcon.setImageResource(iconId);
        } else {
            viewHolder.tagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Subviews of a goods row, resolved once in create and reused through the row's tag.
     */
    static class PickViewHolder {
        NetworkImageView image;
        TextView time;
        TextView mall;
        TextView title;
        TextView price;
        TextView readNum;
        TextView reviewNum;
        ImageView expiredIcon;
        TextView rewardText;
        TextView quantity;
        ImageView tagIcon;

        static PickViewHolder create(View convertView) {
            PickViewHolder holder = new PickViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(R.id.index_item_img);
            holder.time = (TextView) convertView.findViewById(R.id.index_item_time);
            holder.mall = (TextView) convertView.findViewById(R.id.index_item_mall);
            holder.title = (TextView) convertView.findViewById(R.id.index_item_title);
            holder.price = (TextView) convertView.findViewById(R.id.index_item_price);
            holder.readNum = (TextView) convertView.findViewById(R.id.index_item_read);
            holder.reviewNum = (TextView) convertView.findViewById(R.id.index_item_review);
            holder.expiredIcon = (ImageView) convertView.findViewById(R.id.index_item_expired);
            holder.rewardText = (TextView) convertView.findViewById(R.id.reward_tv);
            holder.quantity = (TextView) convertView.findViewById(R.id.index_item_quantity);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            return holder;
        }

    }

    /**
     * Subviews of an inventory row; getView fills these fields itself when it inflates the layout.
     */
    static class PickInventoryHolder {
        NetworkImageView image;
        TextView title1;
        TextView title2;
        TextView readCount;
        ImageView newTag;
    }
}
