/*
 * Shows JkjModel items two per row in a list. getCount reports rows, not items, and getView binds
 * items 2p and 2p+1 into the two halves of row p, using a JkjRowHolder cached in the row's tag.
 * bindItem fills one half (image, "今日"/"今天" tag icon, title, price, sales, shop badge) and hides
 * it when its item is missing. The click listener gets the item index, not the row index.
 */
package com.briratro.lzn.core.main.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.core.main.model.JkjModel.DataBean;
import com.briratro.lzn.ui.SquareNetworkImageView;
import com.briratro.lzn.util.ImageHelper;

import java.util.List;

public class JkjAdapter extends BaseListAdapter<DataBean> {

    public JkjAdapter(Context context, List<DataBean> models, ImageLoader imageLoader) {
        super(context, models, imageLoader);
    }

    // 每行显示两个商品，所以行数为商品数的一半（向上取整）
    @Override
    public int getCount() {
        // With 5 items, mod is 1 and count becomes 2, so 3 rows are returned. With 4 items it
        // returns 2, and with 0 it returns 0.
        int count = super.getCount();
        int mod = count % 2;
        count /= 2;
        return mod == 0 ? count : count + 1;
    }

    /**
     * Gives callers the real item count, since getCount returns rows.
     */
    public int getBaseCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JkjRowHolder rowHolder;
        View rowView;
        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_jkj, parent, false);
            rowHolder = JkjRowHolder.create(rowView);
            rowView.setTag(rowHolder);
        } else {
            rowView = convertView;
            rowHolder = (JkjRowHolder) rowView.getTag();
        }

        // On the last row of an odd count, position2 is one past the end, and bindItem hides that
        // half when getItem gives null.
        int position1 = position * 2;
        DataBean data1 = getItem(position1);
        int position2 = position1 + 1;
        DataBean data2 = getItem(position2);
        JkjItemHolder holder1 = rowHolder.items[0];
        bindItem(position1, rowView, parent, data1, holder1);
        JkjItemHolder holder2 = rowHolder.items[1];
        bindItem(position2, rowView, parent, data2, holder2);

        return rowView;
    }

    private void bindItem(int position, View rowView, ViewGroup parent, DataBean data, JkjItemHolder holder) {
        if (data == null) {
            // INVISIBLE keeps the half's space in the row, so a lone last item keeps its place.
            holder.container.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

        ImageHelper.setPlaceholder(context, holder.image);
        holder.image.setImage(data.getImg(), imageLoader);
        String tag = data.getTag();
        if ("今日".equals(tag) || "今天".equals(tag)) {
            holder.tagIcon.setImageResource(R.drawable.home_tab_today);
            holder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tagIcon.setVisibility(View.GONE);
        }
        holder.title.setText(data.getTitle());

        // The base class writes the price prefix first, and the amounts below are appended after
        // it.
        setPriceText(holder.price, 12);
        // The single price string is used when it is non-empty and p1 or p2 is empty; otherwise p1
        // is appended, then p2 at 14dp. For example, price "9.9" with p2 empty shows "9.9"; p1 "9"
        // and p2 ".9" show "9" followed by a larger ".9".
        if (!TextUtils.isEmpty(data.getPrice()) && (TextUtils.isEmpty(data.getP1()) || TextUtils.isEmpty(data.getP2()))) {
            holder.price.append(data.getPrice());
        } else {
            holder.price.append(data.getP1());
            SpannableString content = new SpannableString(data.getP2());
            content.setSpan(new AbsoluteSizeSpan(14, true), 0, data.getP2().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.price.append(content);
        }

        holder.sales.setText(data.getSales());

        // Only shoptype "1" gets the jkj_ic_tm badge, and every other value gets jkj_ic_tb.
        if ("1".equals(data.getShoptype())) {
            holder.shopBadge.setImageResource(R.drawable.jkj_ic_tm);
        } else {
            holder.shopBadge.setImageResource(R.drawable.jkj_ic_tb);
        }

        setClickListeners(position, holder.container);
    }


    /**
     * Holds the two halves of one row: index 0 uses the ids item1, iv_tag and so on, and index 1
     * uses item2, iv_tag2 and so on. It is built once per inflated row.
     */
    static class JkjRowHolder {
        JkjItemHolder[] items = new JkjItemHolder[2];

        static JkjRowHolder create(View view) {
            JkjRowHolder rowHolder = new JkjRowHolder();

            JkjItemHolder holder1 = new JkjItemHolder();
            JkjItemHolder holder2 = new JkjItemHolder();
            rowHolder.items[0] = holder1;
            rowHolder.items[1] = holder2;

            holder1.container = (ViewGroup) view.findViewById(R.id.item1);
            holder1.tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
            holder1.image = (SquareNetworkImageView) view.findViewById(R.id.iv_image);
            holder1.title = (TextView) view.findViewById(R.id.tv_title);
            holder1.price = (TextView) view.findViewById(R.id.tv_price);
            holder1.shopBadge = (ImageView) view.findViewById(R.id.iv_tm);
            holder1.sales = (TextView) view.findViewById(R.id.tv_bottom_right);

            holder2.container = (ViewGroup) view.findViewById(R.id.item2);
            holder2.tagIcon = (ImageView) view.findViewById(R.id.iv_tag2);
            holder2.image = (SquareNetworkImageView) view.findViewById(R.id.iv_image2);
            holder2.title = (TextView) view.findViewById(R.id.tv_title2);
            holder2.price = (TextView) view.findViewById(R.id.tv_price2);
            holder2.shopBadge = (ImageView) view.findViewById(R.id.iv_tm2);
            holder2.sales = (TextView) view.findViewById(R.id.tv_bottom_right2);

            return rowHolder;
        }
    }

    static class JkjItemHolder {
        ViewGroup container;
        ImageView tagIcon;
        ImageView shopBadge;
        TextView title;
        TextView price;
        TextView sales;
        SquareNetworkImageView image;
    }
}
