/*
 * Renders search results as rows from item_sqt_result through the ViewHolderAdapter overrides.
 * createView inflates the row, createViewHolder builds a ResultViewHolder, and bindItem casts the
 * untyped item and holder before bindView fills them. Items in the list must be SqtResultModel
 * instances, or the cast in bindItem throws ClassCastException. The row content is the same as in
 * SqtRemoteHistoryAdapter, except that only the first row shows the header space and no data-based
 * header is used.
 */
package com.briratro.lzn.core.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.ViewHolderAdapter;
import com.briratro.lzn.core.search.Model.SqtResultModel;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;

public class SqtResultAdapter extends ViewHolderAdapter {
    public SqtResultAdapter(Context context, List list, ImageLoader imageLoader) {
        super(context, list, imageLoader);
    }

    /**
     * Caches the row's child views when the row is created, so each rebind reuses them instead of
     * searching the view tree.
     */
    static class ResultViewHolder {
        FrameLayout rootLayout;
        Space headerSpace;
        MyNetworkImageView image;
        TextView title, byText, leftBottomText, priceText, price2Text, rightBottomText;
        ImageView tmIcon;
        View divider;

        static ResultViewHolder fromView(View view) {
            ResultViewHolder holder = new ResultViewHolder();
            holder.rootLayout = (FrameLayout) view.findViewById(R.id.item_root);
            holder.headerSpace = (Space) view.findViewById(R.id.space_header);
            holder.image = (MyNetworkImageView) view.findViewById(R.id.iv_image);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.tmIcon = (ImageView) view.findViewById(R.id.iv_tm);
            holder.byText = (TextView) view.findViewById(R.id.tv_by);
            holder.leftBottomText = (TextView) view.findViewById(R.id.tv_left_bottom);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.price2Text = (TextView) view.findViewById(R.id.tv_price2);
            holder.rightBottomText = (TextView) view.findViewById(R.id.tv_right_bottom);
            holder.divider = view.findViewById(R.id.divider);
            return holder;
        }
    }


    protected void bindView(int position, View convertView, ViewGroup parent, SqtResultModel item, ResultViewHolder holder) {
        // The default image is applied before loadImage, so a recycled row is reset before the new
        // item's image is requested.
        ImageHelper.setDefaultImage(context, holder.image);
        holder.image.loadImage(item.getImg(), imageLoader);

        holder.title.setText(item.getTitle());
        // usertype 1 selects the tm icon and red badge styling, and every other value selects the
        // tb icon and orange styling. Both branches set all three properties, so recycled rows
        // carry no stale look.
        if (item.getUsertype() == 1) {
            holder.tmIcon.setImageResource(R.drawable.sqt_ic_tm);
            holder.byText.setTextColor(ContextCompat.getColor(context, R.color.textcolor_e3113e));
            holder.byText.setBackgroundResource(R.drawable.shape_e3113e_corners_1dp);
        } else {
            holder.tmIcon.setImageResource(R.drawable.sqt_ic_tb);
            holder.byText.setTextColor(ContextCompat.getColor(context, R.color.textcolor_fd7200));
            holder.byText.setBackgroundResource(R.drawable.shape_fe8000_corners_1dp);
        }
        // The price string is appended after whatever setPriceText wrote, so setPriceText must run
        // first.
        setPriceText(holder.priceText, 14);
        holder.priceText.append(item.getPrice());
        holder.leftBottomText.setText("领" + item.getQuota() + "元券");
        holder.rightBottomText.setText(String.format(context.getString(R.string.sqt_volume), item.getVolume()));

        Space headerSpace = holder.headerSpace;
        // Only position 0 shows headerSpace. Other positions set it to GONE explicitly, because a
        // recycled view may have been the first row before.
        if (position == 0) {
            ViewUtil.setVisibilityIfChanged(headerSpace, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(headerSpace, View.GONE);
        }

        // Unlike SqtRemoteHistoryAdapter, the click target here is the whole convertView rather
        // than the root layout.
        setClickListeners(position, new View[]{convertView});
    }

    @Override
    protected View createView(int position, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_sqt_result, parent, false);
    }

    @Override
    protected Object createViewHolder(int position, View view) {
        return createHolder(position, view);
    }

    @Override
    protected void bindItem(int position, View convertView, ViewGroup parent, Object item, Object holder) {
        // Both casts trust the base adapter to pass a list element and the holder made by
        // createViewHolder for this same row.
        bindView(position, convertView, parent, (SqtResultModel) item, (ResultViewHolder) holder);
    }

    protected ResultViewHolder createHolder(int position, View view) {
        return ResultViewHolder.fromView(view);
    }
}
