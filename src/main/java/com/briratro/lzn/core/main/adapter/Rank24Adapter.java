/*
 * Fills a list view with ranked entries from a Rank24Model list that the caller owns, inflating
 * one rank24_item_new row per entry. getView reuses recycled rows through a holder kept in the
 * view tag, then bindView writes the entry's text, counts, image and rank badge into that holder.
 * The list is read on every call, so changes the caller makes to it appear after
 * notifyDataSetChanged. Row images load through the given Volley ImageLoader, with a placeholder
 * chosen from the network type and the show_img preference.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.Rank24Model;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;

/**
 * Rank24Item的适配器
 */
public class Rank24Adapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so getCount and getModel always see the caller's current
     * contents.
     */
    private List<Rank24Model> models;
    private ImageLoader imageLoader;
    private Context context;
    private Typeface typeface;
    private AssetManager assets;

    public Rank24Adapter(Context context, List<Rank24Model> models,
                         ImageLoader imageLoader) {
        this.models = models;
        this.imageLoader = imageLoader;
        this.context = context;
        assets = this.context.getAssets();
        typeface = Typeface.createFromAsset(assets, "fonts/impact.ttf");
    }

    /**
     * 绑定view
     *
     */
    private void bindView(int position, Rank24Model model,
                          Rank24ViewHolder holder) {
        holder.time.setText(model.getTime());
        holder.mall.setText(model.getMall());
        holder.title.setText(model.getTitle());
        holder.price.setText(model.getTitle1());
        // Counts of zero or below show as blank text instead of "0": read 15 shows "15", read 0
        // shows nothing. Every field is set on each bind so a recycled row never keeps an earlier
        // entry's values.
        holder.read.setText(model.getRead() > 0 ? model.getRead() + "" : "");
        holder.review.setText(model.getReview() > 0 ? model.getReview() + ""
                : "");
        holder.mall.setText(model.getMall());
        //根据网络类型和 show_img 设置选择默认图
        int showImage = PrefsHelper.getIntIn(context, "show_img", "userConfig");
        // On WiFi, or when show_img is 0, the loading placeholder shows while the image loads;
        // otherwise the error square is shown from the start.
        if (NetworkUtils.getNetworkType(context).equals("WIFI") || showImage == 0) {
            holder.image.setDefaultImageResId(R.drawable.publish_preload_ic);
        } else {
            holder.image.setDefaultImageResId(R.drawable.img_error_square);
        }
        holder.quantity.setText(model.getQuantity());
        holder.image.setErrorImageResId(R.drawable.img_error_square);
        // Setting a new URL on a recycled NetworkImageView replaces the request for whatever entry
        // the row showed before.
        holder.image.setImageUrl(model.getPic(), imageLoader);
        // Reward visibility depends on the comment text, not a separate flag: a null or empty
        // comment hides the label.
        holder.reward.setVisibility(TextUtils.isEmpty(model.getComment()) ? View.GONE : View.VISIBLE);
        holder.quantity.setVisibility(TextUtils.isEmpty(model.getQuantity()) ? View.GONE : View.VISIBLE);

        //前三名设置icon
        if (position == 0) {
            // Rows 0, 1 and 2 get the top1 to top3 badges by adapter position, not by any rank
            // value in the model.
            ViewUtil.setVisibilityIfChanged(holder.topNum, View.VISIBLE);
            holder.topNum.setImageResource(R.drawable.top1);
        } else if (position == 1) {
            ViewUtil.setVisibilityIfChanged(holder.topNum, View.VISIBLE);
            holder.topNum.setImageResource(R.drawable.top2);
        } else if (position == 2) {
            ViewUtil.setVisibilityIfChanged(holder.topNum, View.VISIBLE);
            holder.topNum.setImageResource(R.drawable.top3);
        } else {
            // Later rows must hide the badge explicitly, or a recycled view that last showed row 0
            // would keep its top1 icon.
            ViewUtil.setVisibilityIfChanged(holder.topNum, View.GONE);
        }
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public Rank24Model getModel(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rank24ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it; the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.rank24_item_new,
                    parent, false);
            // Child lookups run once per inflated row; later binds of the same view read the
            // holder back from the tag.
            holder = Rank24ViewHolder.createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Rank24ViewHolder) convertView.getTag();
        }
        bindView(position, getModel(position), holder);
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class Rank24ViewHolder {

        NetworkImageView image;
        TextView time;
        TextView mall;
        TextView title;
        TextView price;
        TextView read;
        TextView review;
        ImageView expired;
        TextView quantity;
        TextView reward;
        ImageView topNum;


        static Rank24ViewHolder createHolder(View view) {
            Rank24ViewHolder holder = new Rank24ViewHolder();
            holder.image = (NetworkImageView) view
                    .findViewById(R.id.index_item_img);
            holder.time = (TextView) view.findViewById(R.id.index_item_time);
            holder.mall = (TextView) view.findViewById(R.id.index_item_mall);
            holder.title = (TextView) view.findViewById(R.id.index_item_title);
            holder.price = (TextView) view.findViewById(R.id.index_item_price);
            holder.read = (TextView) view.findViewById(R.id.index_item_read);
            holder.review = (TextView) view.findViewById(R.id.index_item_review);
            holder.expired = (ImageView) view
                    .findViewById(R.id.index_item_expired);
            holder.reward = (TextView) view.findViewById(R.id.reward_tv);
            holder.quantity = (TextView) view.findViewById(R.id.index_item_quantity);
            holder.topNum = (ImageView) view.findViewById(R.id.iv_top_num);
            return holder;
        }
    }

}
