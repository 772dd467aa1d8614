/*
 * Fills news rows for a ViewHolderAdapter base. createView inflates item_news, createViewHolder
 * looks up the row's views, and bindView casts the raw item and holder before handing them to
 * bindItem. bindItem shows the poster's avatar and name, the product image, the title, the price
 * line and a "mall | time" footer. It also dims the title for read items and makes the whole row
 * the click target. createHolder and bindItem are protected so subclasses can swap the holder or
 * the binding.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.briratro.lzn.R;
import com.briratro.lzn.base.ViewHolderAdapter;
import com.briratro.lzn.core.main.model.NewsModel;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.util.ImageHelper;

import java.util.List;

public class NewsAdapter extends ViewHolderAdapter {


    /**
     * Caches a row's views so binding skips repeated lookups.
     */
    public static class NewsViewHolder {

        CircleImageView avatar;
        TextView nameText;
        NetworkImageView productImage;
        TextView titleText;
        TextView priceText;
        TextView bottomText;
        ImageView cartIcon;

        public static NewsViewHolder create(View view) {
            NewsViewHolder holder = new NewsViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.tv_user_name);
            holder.productImage = (NetworkImageView) view.findViewById(R.id.iv_product);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.bottomText = (TextView) view.findViewById(R.id.tv_bottom_left);
            holder.cartIcon = (ImageView) view.findViewById(R.id.iv_shopping_cart);
            return holder;
        }
    }

    /**
     * The list is raw, but every item must be a NewsModel because bindView casts each one.
     */
    public NewsAdapter(Context context, List items, ImageLoader imageLoader) {
        super(context, items, imageLoader);
    }

    @Override
    protected View createView(int position, LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // item_news.
        return inflater.inflate(R.layout.item_news, parent, false);
    }

    @Override
    protected Object createViewHolder(int position, View view) {
        return createHolder(position, view);
    }

    @Override
    protected void bindView(int position, View view, ViewGroup parent, Object item, Object holder) {
        // Throws ClassCastException if an item is not a NewsModel or the holder did not come from
        // createHolder.
        bindItem(position, view, parent, (NewsModel) item, (NewsViewHolder) holder);
    }

    protected void bindItem(int position, View view, ViewGroup parent, NewsModel item, NewsViewHolder holder) {
        loadImage(holder.avatar, item.getUserpic());
        holder.nameText.setText(item.getName());

        ImageHelper.setupImage(context, holder.productImage);

        holder.productImage.setImageUrl(item.getPic(), imageLoader);

        holder.titleText.setText(item.getTitle());
        // The price text shows the item's title1 value.
        holder.priceText.setText(item.getTitle1());
        // For example, mall "A" and time "B" give "A | B"; a null part is printed as "null" by
        // string concatenation.
        String bottomLeft = item.getMall() + " | " + item.getTime();
        holder.bottomText.setText(bottomLeft);

        // Both branches set a colour, so a recycled row does not keep the previous item's title
        // colour.
        if (item.hasRead()) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_a6a4b2));
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_333333));
        }

        // The whole row is the only view passed to setClickListeners.
        setClickListeners(position, new View[]{view});
    }

    protected NewsViewHolder createHolder(int position, View view) {
        return NewsViewHolder.create(view);
    }
}
