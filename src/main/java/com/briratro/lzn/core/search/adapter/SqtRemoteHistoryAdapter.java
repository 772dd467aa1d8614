/*
 * Renders SqtResultModel rows from item_sqt_remote_history and keeps a HistoryViewHolder in each
 * row's tag. getView inflates or recycles the row, then bindView fills the image, title, badge,
 * price, coupon label and volume text. bindHeader then decides whether the row starts a new group
 * by comparing its data string with the previous item's. Because the check looks only at position
 * - 1, the order of the list decides the grouping, and equal data values merge only when they are
 * adjacent.
 */
package com.briratro.lzn.core.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.search.Model.SqtResultModel;
import com.briratro.lzn.ui.MyNetworkImageView;
import com.briratro.lzn.util.ImageHelper;
import com.briratro.lzn.util.ViewUtil;

import java.util.List;

public class SqtRemoteHistoryAdapter extends BaseListAdapter<SqtResultModel> {
    public SqtRemoteHistoryAdapter(Context context, List<SqtResultModel> list, ImageLoader imageLoader) {
        super(context, list, imageLoader);
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class HistoryViewHolder {
        FrameLayout rootLayout;
        Space headerSpace;
        MyNetworkImageView image;
        TextView title, byText, leftBottomText, priceText, price2Text, rightBottomText, headerText;
        ImageView tmIcon;
        View divider;

        static HistoryViewHolder fromView(View view) {
            HistoryViewHolder holder = new HistoryViewHolder();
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
            holder.headerText = (TextView) view.findViewById(R.id.tv_header);
            return holder;
        }
    }

    /**
     * Returns the data string unchanged, so the header shows the value exactly as stored.
     */
    private String formatTitle(String data) {
        return data;
    }

    // Shows the header only when the item's data differs from the previous item's
    private void bindHeader(int position, SqtResultModel item, HistoryViewHolder holder) {
        // Example: data values A, A, B at positions 0 to 2 show headers above rows 0 and 2 only.
        // An item with null or empty data never shows a header.
        boolean showHead = true;
        if (TextUtils.isEmpty(item.getData())) {
            showHead = false;
        } else {
            SqtResultModel last = getItem(position - 1);
            if (last != null && item.getData().equals(last.getData())) {
                showHead = false;
            }
        }

        TextView headerText = holder.headerText;
        if (showHead) {
            headerText.setText(formatTitle(item.getData()));
            // Visibility is set in both branches because a recycled row keeps whatever header
            // state its previous item left.
            ViewUtil.setVisibilityIfChanged(holder.headerText, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(headerText, View.GONE);
        }
    }

    protected void bindView(int position, View view, ViewGroup parent, SqtResultModel item, HistoryViewHolder holder) {
        // The default image is applied before loadImage, so a recycled row is reset before the new
        // item's image is requested.
        ImageHelper.setDefaultImage(context, holder.image);
        holder.image.loadImage(item.getImg(), imageLoader);

        holder.title.setText(item.getTitle());
        // Both branches set the icon, text color and background together, so a recycled row never
        // mixes styling from two items.
        if (item.getUsertype() == 1) {
            holder.tmIcon.setImageResource(R.drawable.sqt_ic_tm);
            holder.byText.setTextColor(ContextCompat.getColor(context, R.color.textcolor_e3113e));
            holder.byText.setBackgroundResource(R.drawable.shape_e3113e_corners_1dp);
        } else {
            holder.tmIcon.setImageResource(R.drawable.sqt_ic_tb);
            holder.byText.setTextColor(ContextCompat.getColor(context, R.color.textcolor_fd7200));
            holder.byText.setBackgroundResource(R.drawable.shape_fe8000_corners_1dp);
        }
        // The price string is appended after whatever setPriceText wrote, so this order matters. A
        // later setText on priceText would discard that content.
        setPriceText(holder.priceText, 14);
        holder.priceText.append(item.getPrice());
        holder.leftBottomText.setText("领" + item.getQuota() + "元券");
        // The sqt_volume resource serves as a format string with the int volume as its one
        // argument.
        holder.rightBottomText.setText(String.format(context.getString(R.string.sqt_volume), item.getVolume()));

        bindHeader(position, item, holder);

        // Clicks are registered on the root layout of the row for this position.
        setClickListeners(position, new View[]{holder.rootLayout});
    }

    @Override
    public void setItems(List<SqtResultModel> items) {
        // Only delegates to the base setItems, so no header or grouping data is precomputed.
        // Grouping is worked out per row when each row is bound.
        super.setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        // New rows are inflated and tagged with a fresh holder, and recycled rows reuse the holder
        // from their tag. Every row this adapter hands out must therefore carry a
        // HistoryViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sqt_remote_history, parent, false);
            holder = HistoryViewHolder.fromView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled rows, so bindView must reset every view it
        // touches.
        bindView(position, convertView, parent, getItem(position), holder);
        return convertView;
    }
}
